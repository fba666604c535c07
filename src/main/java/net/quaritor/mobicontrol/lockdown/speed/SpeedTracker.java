package net.quaritor.mobicontrol.lockdown.speed;

import com.google.inject.Singleton;

/**
 * Tracks the device's speed through one client at a time: start replaces the client, stop drops it.
 */
@Singleton
public class SpeedTracker {
    private SpeedLbsClient client;

    public synchronized void start(SpeedLbsClient client) {
        this.client = client;
    }

    public synchronized void stop() {
        client = null;
    }
}
