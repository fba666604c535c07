/*
 * Creates, updates, removes and lists AnyConnect VPN connections through an EnterpriseVpnPolicy
 * that is resolved once and may be absent. setProfile turns a VpnProfileContext into an
 * EnterpriseVpnConnection in buildConnection. If a certificate is enabled, buildConnection looks
 * it up, installs its data under the "anyconnect" type unless byte-identical encoded data is
 * already registered, and records the subject common name and a digest. When no common name
 * results, certificate authentication is switched to "Disabled". An absent policy makes setProfile
 * throw, makes removeProfile log and return, and makes getProfileNames return an empty list.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnConnection;
import android.app.enterprise.EnterpriseVpnPolicy;
import android.app.enterprise.VpnPolicy;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateStore;
import net.quaritor.mobicontrol.cert.CertificateUtils;
import net.quaritor.mobicontrol.cert.KeyStoreType;
import net.quaritor.mobicontrol.cert.ManagedCertificate;
import net.quaritor.mobicontrol.cert.SettingsContext;
import net.quaritor.mobicontrol.payload.PayloadException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class for managing AnyConnect VPN profile settings by Samsung V4 API.
 * If client certification authentication is used, the installed client certification digest is required.
 * In order to find it, every time when create/update VPN profile, query all installed certifications at first.
 */
public class AnyConnectSettingsManager extends BaseVpnSettingsManager {
    private final Logger logger;
    private final CertificateStore certificateStore;
    /**
     * Absent when the provider offers no enterprise policy. Private helpers call get() on it, so
     * they must only run after a presence check, which setProfile performs.
     */
    private final Optional<EnterpriseVpnPolicy> enterpriseVpnPolicy;


    @Inject
    public AnyConnectSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                     @NotNull final CertificateStore certificateStore,
                                     @NotNull final SettingsContext context,
                                     @NotNull final EnterpriseVpnPolicyProvider enterpriseVpnPolicyProvider,
                                     @NotNull final Logger logger) {
        super(vpnPolicy, context);
        this.logger = logger;
        this.certificateStore = certificateStore;
        // Read once at construction, so a policy that becomes available later is not seen by this
        // instance.
        this.enterpriseVpnPolicy = enterpriseVpnPolicyProvider.getPolicy();
    }

    @Override
    public boolean setProfile(final VpnProfileContext params) throws PayloadException {
        Assert.notNull(params);

        // A missing policy is a payload failure here, while removeProfile only logs it.
        if (!enterpriseVpnPolicy.isPresent()) {
            throw new PayloadException("vpn", "Cannot get EnterpriseVpnPolicy");
        }

        final String profileName = params.getConnectionName();
        if (TextUtils.isEmpty(profileName)) {
            throw new PayloadException("vpn", "Profile name is null or empty.");
        }

        boolean result;
        // Passing the existing name as the second argument targets that connection, and null
        // creates a new one. Both branches build the connection first, so a certificate may be
        // installed even if the policy call then fails.
        if (profileExists(profileName)) {
            result = enterpriseVpnPolicy.get().setEnterpriseVpnConnection(buildConnection(params), profileName);
        } else {
            result = enterpriseVpnPolicy.get().setEnterpriseVpnConnection(buildConnection(params), null);
        }

        logger.info("[SamsungMdmV4AnyConnectSettingsManager][setProfile] %s create/update AnyConnect VPN profile:%s", result ? "Succeeded" : "Failed", profileName);
        return result;
    }


    @Override
    public void removeProfile(String profileName) {
        if (!enterpriseVpnPolicy.isPresent()) {
            logger.error("[SamsungMdmV4AnyConnectSettingsManager][removeProfile] Cannot get EnterpriseVpnPolicy");
            return;
        }
        // The connection is identified by the fixed "anyconnect" type plus the name, and the
        // call's outcome is not checked.
        enterpriseVpnPolicy.get().removeEnterpriseVpnConnection("anyconnect", profileName);
    }


    @Override
    public Collection<String> getProfileNames() {
        // With no EnterpriseVpnPolicy there are no profiles to list.
        List<EnterpriseVpnConnection> profiles = enterpriseVpnPolicy.isPresent() ? enterpriseVpnPolicy.get().getAllEnterpriseVpnConnections() : null;
        // Lists.transform returns a lazy view, so names are read from the connection list each
        // time an element is accessed rather than copied.
        return (profiles == null) ? new ArrayList<String>() : Lists.transform(profiles, connectionNameFunction());
    }


    private static com.google.common.base.Function<EnterpriseVpnConnection, String> connectionNameFunction() {
        return new com.google.common.base.Function<EnterpriseVpnConnection, String>() {
            @Override
            public String apply(EnterpriseVpnConnection connection) {
                return nameOf(connection);
            }

            private String nameOf(EnterpriseVpnConnection connection) {
                // A null entry is reported as an empty name instead of failing the listing.
                return (connection == null) ? "" : connection.name;
            }
        };

    }


    /**
     * Linear scan that stops at the first connection whose name equals the given one. A null list
     * from the policy counts as no match.
     */
    private boolean profileExists(@NotNull String name) {
        final List<EnterpriseVpnConnection> profiles = enterpriseVpnPolicy.get().getAllEnterpriseVpnConnections();
        if (profiles == null) {
            return false;
        }
        for (EnterpriseVpnConnection profile : profiles) {
            if (name.equals(profile.name)) {
                logger.error("[SamsungMdmV4AnyConnectSettingsManager][isExistProfile] Profile exists. " +
                                "name:%s, host:%s, type:%s, certMode:%s",
                        profile.name, profile.host, profile.type, profile.getCertAuthMode());

                return true;
            }
        }

        return false;
    }


    /**
     * Absent both when the certificate is disabled and when the lookup by alias and store name
     * finds nothing.
     */
    private Optional<ManagedCertificate> loadCertificate(@NotNull CertificateSettings certificate) {
        Optional<ManagedCertificate> result = Optional.absent();
        if (certificate.isEnabled()) {
            result = Optional.fromNullable(getCertificateLookup().find(certificate.getAlias(),certificate.getStoreName()));
        }

        return result;
    }


    /**
     * Compares each registered client certificate's encoded form byte-for-byte with the supplied
     * data. A certificate that cannot be encoded is logged and skipped, so it never counts as a
     * match.
     */
    private Optional<CertificateInfo> findExistingCertificate(byte[] certificateData) {
        for (CertificateInfo existing : enterpriseVpnPolicy.get().getClientCertificates("anyconnect")) {
            try {
                byte[] data = existing.getCertificate().getEncoded();
                if (Arrays.equals(data, certificateData)) {
                    return Optional.of(existing);
                }
            } catch (CertificateEncodingException e) {
                logger.error("[SamsungMdmV4AnyConnectSettingsManager][findExistingClientCertificate] " +
                        "Failed to get PKCS12 data of existing certification", e);
            }
        }

        return Optional.absent();
    }


    private boolean ensureCertificateInstalled(Optional<byte[]> certificateData, Optional<String> password) {

        // Short-circuits, so installation is attempted only when no identical certificate is
        // found. The result is true if the certificate was already present or the install call
        // reports success.
        return findExistingCertificate(certificateData.orNull()).isPresent()
                || enterpriseVpnPolicy.get().installClientCertificate("anyconnect",
                certificateData.orNull(),
                password.orNull());
    }


    /**
     * Loads the PKCS12 data with its password, splits the subject name at commas and strips "CN="
     * from the first part that contains it. For example, "CN=alice,O=Example" yields "alice". If
     * no part contains "CN=", it returns an empty string. Both Optionals must be present, which
     * buildConnection checks before calling.
     */
    private String getCertificateCommonName(Optional<byte[]> certificateData, Optional<String> password) {
        X509Certificate certificate = CertificateUtils.loadKeyStore(password.get(),
                KeyStoreType.PKCS12,
                new ByteArrayInputStream(certificateData.get()));

        for (String item : certificate.getSubjectX500Principal().getName().split(",")) {
            if (item.contains("CN=")) {
                return item.replace("CN=", "");
            }
        }

        return "";
    }


    private void printProfile(EnterpriseVpnConnection profile) {
        // The common name is masked in the log, and the remaining fields are printed as they are.
        logger.info("[SamsungMdmV4AnyConnectSettingsManager][printVpnConnectionProfile] Enterprise VPN policy " +
                        "\nName: %s\nHost: %s\nType: %s\ncertCN: ***\nVPN certificate auth mode: %s",
                profile.name, profile.host, profile.type,
                profile.getCertAuthMode());
    }


    private EnterpriseVpnConnection buildConnection(VpnProfileContext params) throws PayloadException {
        final EnterpriseVpnConnection result = new EnterpriseVpnConnection();

        result.name = params.getConnectionName();
        result.host = params.getServer().getHost();
        result.type = "anyconnect";
        // Starts as "Automatic" and is downgraded at the end unless a common name gets set.
        result.setCertAuthMode("Automatic");

        final Optional<ManagedCertificate> certificate = loadCertificate(params.getCertificate());

        if (certificate.isPresent()) {
            Optional<byte[]> certificateData = Optional.fromNullable(certificateStore.getCertificateData(certificate.get()));
            Optional<String> certificatePassword = Optional.fromNullable(certificateStore.getCertificatePassword(certificate.get()));

            // Both the certificate bytes and the password are needed, because the common name is
            // read by opening the PKCS12 data with the password.
            if (certificateData.isPresent() && certificatePassword.isPresent()) {
                if (ensureCertificateInstalled(certificateData, certificatePassword)) {

                    try {
                        result.certCommonName = getCertificateCommonName(certificateData, certificatePassword);
                        // The hash is computed over the same raw certificate bytes that were
                        // installed. A missing digest algorithm aborts the whole profile with a
                        // PayloadException.
                        result.certHash = CertificateUtils.digest(certificateData.get());
                    } catch (NoSuchAlgorithmException e) {
                        throw new PayloadException("vpn", "Failed to calculate certificate digest, err: %s", e);
                    }
                }
            }
        }

        // This covers every way certificate setup can fall through: disabled or unfound
        // certificate, missing data or password, failed install, or a subject without CN.
        if (TextUtils.isEmpty(result.certCommonName)) {
            result.setCertAuthMode("Disabled");
        }

        printProfile(result);
        return result;
    }

}
