package net.quaritor.mobicontrol.lockdown.speed;

/**
 * Creates a new {@link SpeedLbsClient} for each start of speed tracking.
 */
public class SpeedLbsClientFactory {
    public SpeedLbsClient create() {
        return new SpeedLbsClient();
    }
}
