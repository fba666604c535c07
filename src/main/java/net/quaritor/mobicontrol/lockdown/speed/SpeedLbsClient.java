package net.quaritor.mobicontrol.lockdown.speed;

/**
 * Stand-in for the client of the location service that reports the device's speed to its listener. That service
 * is not part of this agent, so nothing reports to it here.
 */
public class SpeedLbsClient {
    public void setListener(SpeedListener listener) {
    }
}
