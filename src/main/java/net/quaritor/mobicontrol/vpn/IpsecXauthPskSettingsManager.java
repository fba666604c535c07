/*
 * Builds IPSec XAUTH PSK VPN profiles by taking the base VpnAdminProfile and filling in the type,
 * the pre-shared key and the IPSec identifier from the credentials.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.SettingsContext;

import org.jetbrains.annotations.NotNull;

public class IpsecXauthPskSettingsManager extends BaseVpnSettingsManager {

    @Inject
    public IpsecXauthPskSettingsManager(
            @NotNull final VpnPolicy vpnPolicySettings,
            @NotNull final SettingsContext context) {
        super(vpnPolicySettings, context);
    }


    @Override
    public VpnAdminProfile createProfile(VpnProfileContext params) {
        VpnAdminProfile profile = super.createProfile(params);
        profile.vpnType = "IPSEC_XAUTH_PSK";

        // Assumes the credentials are PreSharedKeySettings. Any other credentials type fails here
        // with a ClassCastException.
        PreSharedKeySettings settings = (PreSharedKeySettings) params.getCredentials();
        profile.IPSecPreSharedKey = settings.getPreSharedKey();
        profile.ipsecIdentifier = settings.getIdentifier();

        return profile;
    }
}
