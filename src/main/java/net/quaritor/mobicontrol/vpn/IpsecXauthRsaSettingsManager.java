/*
 * Configures IPSec XAUTH RSA VPN profiles on top of the base VPN manager. It adds certificate
 * settings both when building a VpnAdminProfile and when applying settings to an existing
 * connection by name.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.SettingsContext;

import org.jetbrains.annotations.NotNull;

public class IpsecXauthRsaSettingsManager extends BaseVpnSettingsManager {


    @Inject
    public IpsecXauthRsaSettingsManager(
            @NotNull final VpnPolicy vpnPolicySettings,
            @NotNull final SettingsContext context) {
        super(vpnPolicySettings, context);
    }


    @Override
    protected void apply(VpnProfileContext params) {
        // Base settings go first, then the certificate is applied using the connection name.
        super.apply(params);
        applyCertificate(params.getConnectionName(), params.getCertificate());
    }


    @Override
    public VpnAdminProfile createProfile(VpnProfileContext params) {
        VpnAdminProfile profile = super.createProfile(params);
        // Set after super.createProfile so this type replaces any type the base assigned.
        profile.vpnType = "IPSEC_XAUTH_RSA";
        applyCertificate(profile, params.getCertificate());

        return profile;
    }
}
