package net.quaritor.mobicontrol.lockdown.speed;

/**
 * Is told by a {@link SpeedLbsClient} about the device's speed: the lockdown processor, which
 * switches profiles.
 */
public interface SpeedListener {
}
