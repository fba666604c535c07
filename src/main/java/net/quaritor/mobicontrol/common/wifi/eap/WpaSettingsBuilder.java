/*
 * Builder for WPA networks. The factory has already read the password, so build() reads only the
 * base anonymous identity parameters.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import java.util.Queue;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

class WpaSettingsBuilder extends BaseSettingsBuilder {

    public WpaSettingsBuilder(final WifiSettingsBuilder builder, final Queue<String> params, final Logger logger) {
        super(builder, params, logger);
    }
}
