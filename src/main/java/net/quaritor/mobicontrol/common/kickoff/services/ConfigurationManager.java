package net.quaritor.mobicontrol.common.kickoff.services;

import net.quaritor.mobicontrol.startup.SplashStartupController;

/**
 * The agent is configured once its start (the splash's kickoff) has run in this process.
 */
public class ConfigurationManager {
    public boolean isConfigured() {
        return SplashStartupController.isStarted();
    }
}
