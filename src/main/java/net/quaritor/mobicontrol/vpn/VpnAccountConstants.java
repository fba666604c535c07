/*
 * Holds the intent extra key and the broadcast action string used for VPN account creation. It
 * cannot be instantiated.
 */
package net.quaritor.mobicontrol.vpn;

public final class VpnAccountConstants {

    public static final String accountNameExtra = "account_name";
    public static final String accountCreatedAction = "net.quaritor.mobicontrol.vpn-account-created";

    private VpnAccountConstants() {
    }
}
