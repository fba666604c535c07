/*
 * Starts reading a queued Wi-Fi parameter list. It takes the SSID and a security code, and for WEP
 * and both WPA types also the password. It then returns a builder for that type, which consumes
 * the rest of the same queue during build(), so the remaining order must match what that builder
 * polls.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import com.google.inject.Singleton;

import java.util.Queue;

import net.quaritor.mobicontrol.common.config.prompt.CredentialsPrompter;
import net.quaritor.mobicontrol.common.config.wifi.util.NumberParser;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiSecurityType;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

@Singleton
public class SettingsBuilderFactory {

    public SettingsBuilder create(final CredentialsPrompter prompter, final Queue<String> params, final Logger logger) {
        final WifiSettingsBuilder builder = new WifiSettingsBuilder();
        builder.setSsid(params.poll());
        // NONE's code is passed alongside the raw value, and any code from() does not recognise
        // also yields NONE, so such input reaches the open builder.
        final SecurityType securityType = SecurityType.from(NumberParser.parseInt(params.poll(), SecurityType.NONE.getCode()));
        final SettingsBuilder settingsBuilder;
        switch (securityType) {
            // No password is read here; EapSettingsBuilder reads credentials later in its own
            // order.
            case EAP:
                builder.setSecurityType(WifiSecurityType.EAP);
                settingsBuilder = new EapSettingsBuilder(builder, prompter, params, logger);
                break;
            case WEP:
                builder.setPassword(params.poll());
                builder.setSecurityType(WifiSecurityType.WEP);
                settingsBuilder = new WepSettingsBuilder(builder, params, logger);
                break;
            case WPA2_PSK:
            // Both WPA variants share one security type and one builder.
            case WPA_PSK:
                builder.setPassword(params.poll());
                builder.setSecurityType(WifiSecurityType.WPA);
                settingsBuilder = new WpaSettingsBuilder(builder, params, logger);
                break;
            case NONE:
            default:
                builder.setSecurityType(WifiSecurityType.NONE);
                settingsBuilder = new OpenSettingsBuilder(builder, params, logger);
                break;
        }
        return settingsBuilder;
    }

}
