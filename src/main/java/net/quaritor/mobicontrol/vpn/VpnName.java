package net.quaritor.mobicontrol.vpn;

/**
 * Name used to identify a VPN.
 */
public class VpnName {
    private final  String name;

    public VpnName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
