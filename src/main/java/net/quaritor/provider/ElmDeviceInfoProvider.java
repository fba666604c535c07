/*
 * Serves the same queries, inserts and deletes, but matches URIs under its own authority.
 */
package net.quaritor.provider;

public class ElmDeviceInfoProvider extends DeviceInfoProvider {

    private static final String ELM_AUTHORITY = "net.quaritor.mobicontrol.elm.deviceInfo";

    @Override
    String getAuthority() {
        return ELM_AUTHORITY;
    }
}
