package net.quaritor.mobicontrol.logging;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * Records each device setting that the agent changes in the agent's log.
 */
public class CommandDispatcher {
    public static void dispatch(DeviceSettingCommand command) {
        BaseApplication.getInjector().getInstance(Logger.class).info("[CommandDispatcher][dispatch] %s", command);
    }
}
