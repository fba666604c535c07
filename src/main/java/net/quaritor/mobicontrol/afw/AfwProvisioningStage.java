package net.quaritor.mobicontrol.afw;

/**
 * Work-profile (AfW) provisioning stages, as the stored stage number.
 */
public enum AfwProvisioningStage {
    OUTSIDE_PROVISION(1);

    private final int stage;

    AfwProvisioningStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }
}
