/*
 * Builder for networks without security. It adds nothing to the base, so build() reads only the
 * anonymous identity parameters after the SSID set by the factory.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import java.util.Queue;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

class OpenSettingsBuilder extends BaseSettingsBuilder {

    public OpenSettingsBuilder(final WifiSettingsBuilder builder, final Queue<String> params, final Logger logger) {
        super(builder, params, logger);
    }
}
