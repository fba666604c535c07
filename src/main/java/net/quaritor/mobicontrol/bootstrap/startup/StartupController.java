package net.quaritor.mobicontrol.bootstrap.startup;

/**
 * Starts the agent from a screen and stops what the start left running there.
 */
public interface StartupController {
    void start();

    void stop();
}
