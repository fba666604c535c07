package net.quaritor.mobicontrol.lockdown.speed;

/**
 * Stand-in: tracks the device's speed through a {@link SpeedLbsClient}. The location service behind the
 * client is not part of this agent, so there is nothing to track here.
 */
public class SpeedTracker {
    public void start(SpeedLbsClient client) {
    }

    public void stop() {
    }
}
