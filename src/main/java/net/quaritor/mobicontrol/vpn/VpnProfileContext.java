/*
 * Bundles the server settings, VPN name, credentials and certificate settings that the settings
 * managers read while building a profile. getProfileName comes from the VpnName, while
 * getConnectionName comes from the server settings name, and the two may differ.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

/**
 * Holds all necessary parameters for creating VPN profile.
 */
public class VpnProfileContext {

    private final ProfileSettings server;
    private final VpnName profile;
    private final Credentials credentials;
    private final CertificateSettings certificate;


    public VpnProfileContext(ProfileSettings profileSettings, VpnName profile, Credentials credentials, CertificateSettings certificate) {
        this.server = profileSettings;
        this.profile = profile;
        this.credentials = credentials;
        this.certificate = certificate;
    }


    public String getKey() {
        // Joins the VPN name and the server settings name with a pipe, e.g. "Corp" and "Office"
        // give "Corp|Office".
        return profile.getName() + "|" + server.getName();
    }


    public ProfileSettings getServer() {
        return server;
    }


    public VpnName getProfile() {
        return profile;
    }


    public Credentials getCredentials() {
        return credentials;
    }


    public CertificateSettings getCertificate() {
        return certificate;
    }


    public String getProfileName() {
        return profile.getName();
    }


    public String getQualifiedUsername() {
        // With domain "CORP" and user "alice" this returns CORP\alice. With an empty or null
        // domain it returns just the username.
        return TextUtils.isEmpty(server.getDomain()) ? server.getUsername() : String.format("%s\\%s", server.getDomain(), server.getUsername());
    }


    public String getConnectionName() {
        return server.getName();
    }

    public String getUsername() {
        return credentials.getUsername();
    }
}
