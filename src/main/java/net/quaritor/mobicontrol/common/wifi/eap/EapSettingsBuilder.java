/*
 * Builds EAP Wi-Fi settings by polling, in fixed order, the method list, the phase 2 auth, and a
 * consent flag. Next come either the queued credentials or credentials from the user, then the
 * certificate type and value, an alternative common name, and finally the base identity fields.
 * When the flag is "1", prepare() asks the prompter and blocks the building thread until another
 * thread calls updateWith() or reject(). A rejection makes build() throw ConfigurationException.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import android.text.TextUtils;

import java.util.Queue;

import net.quaritor.mobicontrol.common.config.errors.ConfigurationException;
import net.quaritor.mobicontrol.common.config.prompt.CredentialsPrompter;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiEapMethod;
import net.quaritor.mobicontrol.wifi.WifiPhase2Auth;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

class EapSettingsBuilder extends BaseSettingsBuilder {
    private final Object lock = new Object();
    private final CredentialsPrompter prompter;
    /**
     * Volatile because the answering thread writes these flags and the building thread reads them,
     * partly outside the lock.
     */
    private volatile boolean needsUserConsent;
    private volatile boolean rejected;
    private volatile boolean answered;

    public EapSettingsBuilder(final WifiSettingsBuilder builder, final CredentialsPrompter prompter, final Queue<String> params,
                    final Logger logger) {
        super(builder, params, logger);
        this.prompter = prompter;
    }

    @Override
    public void updateWith(final Object... args) {
        // With fewer than two arguments the credentials stay unset, but the call still counts as
        // an answer and releases the wait.
        if (args.length >= 2) {
            final String userName = (String) args[0];
            getLogger().debug("[EapWifiSettingsBuilder][updateWith] user: %s", userName);
            getBuilder().setIdentity(userName);
            getBuilder().setPassword((String) args[1]);
        }

        // Set before notifying, so prepare() stops waiting even if it was not waiting yet.
        answered = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void reject() {
        // As in updateWith(), the flag is set first, so a wait that starts later sees it and does
        // not block.
        rejected = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    protected void prepare() throws ConfigurationException {
        getLogger().debug("[EapWifiSettingsBuilder][doCreate]");
        // Each poll removes one value, so reordering these reads shifts every later field.
        getBuilder().setEapMethod(toEapMethods(getParams().poll()));
        getBuilder().setPhase2Auth(toPhase2Auth(getParams().poll()));

        needsUserConsent = "1".equals(getParams().poll());
        if (needsUserConsent) {
            // Ask the user for credentials and wait for updateWith() or reject()
            prompter.requestCredentials();
            try {
                synchronized (lock) {
                    // Blocks the thread calling build() until updateWith() or reject() has run,
                    // including when it ran before this wait.
                    while (!answered && !rejected) {
                        lock.wait();
                    }
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConfigurationException("Interrupted while waiting for credentials.");
            }

            // Checked after the wait; if both flags are set, rejection wins.
            if (rejected) {
                throw new ConfigurationException("Rejected by user.");
            }
        } else {
            getBuilder().setIdentity(getParams().poll());     // EAP Client ID (Identity)
            getBuilder().setPassword(getParams().poll());  // EAP Passphrase
        }

        // Both values are always consumed. Anything other than "root", null included, routes the
        // certificate to the user-certificate setters, and an empty value becomes null.
        final boolean isRoot = "root".equals(getParams().poll());  //Queries if UseRootCertificate should be set
        final String strCertificateTrustValue = getParams().poll();  //Gets certificate trust
        if (isRoot) {
            getBuilder().setCaCertificate(TextUtils.isEmpty(strCertificateTrustValue) ? null : strCertificateTrustValue);
            getBuilder().setCaCertificateIssuer("TestIssuer");
        } else {
            getBuilder().setUserCertificate(TextUtils.isEmpty(strCertificateTrustValue) ? null : strCertificateTrustValue);
            getBuilder().setUserCertificateIssuer("TestIssuer");

        }

        getBuilder().setAlternativeCommonName(getParams().poll());  // EAP Alternative Common Name

        // Runs last, so the anonymous identity fields sit at the end of the EAP parameter layout.
        super.prepare();
    }

    /**
     * Accepts a numeric code or an exact name: "3" gives MSCHAPV2, "GTC" gives GTC. Since
     * parseInt(null) throws NumberFormatException, null falls to the name lookup and gives NONE.
     */
    private WifiPhase2Auth toPhase2Auth(final String param) {
        try {
            return Phase2AuthType.from(Integer.parseInt(param)).getWifiPhase2Auth();
        } catch (final NumberFormatException ignored) {
            // Fall back to lookup by name
            return Phase2AuthType.from(param).getWifiPhase2Auth();
        }
    }

    private int toEapMethodMode(final String param) {
        try {
            return EapMethod.from(Integer.parseInt(param)).getWifiEapMethodMode();
        } catch (final NumberFormatException ignored) {
            // Fall back to lookup by name
            return EapMethod.from(param).getWifiEapMethodMode();
        }
    }

    /**
     * Splits a comma list and ORs each item's mode into one mask, so "PEAP,TLS" gives PEAP's mode
     * | TLS's mode. Items are not trimmed, so " TLS" adds NONE's mode. Null or empty input keeps
     * mask 0.
     */
    private WifiEapMethod toEapMethods(final String param) {
        int eapMode = 0;
        if (!TextUtils.isEmpty(param)) {
            final String[] eapMethods = param.split(",");
            for (final String method : eapMethods) {
                eapMode |= toEapMethodMode(method);
            }
        }
        return WifiEapMethod.fromMode(eapMode);
    }
}
