/*
 * Contract for building Wi-Fi settings. build() may wait for a user answer, which arrives through
 * updateWith() or reject().
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import net.quaritor.mobicontrol.common.config.errors.ConfigurationException;
import net.quaritor.mobicontrol.wifi.WifiSettings;

public interface SettingsBuilder {
    void updateWith(Object... args);

    WifiSettings build() throws ConfigurationException;

    void reject();
}
