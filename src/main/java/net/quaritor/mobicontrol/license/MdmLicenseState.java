package net.quaritor.mobicontrol.license;

/**
 * The state of the device's MDM licence. Nothing in this agent activates an MDM licence, so it is
 * never activated.
 */
public class MdmLicenseState {

    public boolean isLicenseActivated() {
        return false;
    }
}
