/*
 * Decides whether a server certificate chain is trusted for an X509TrustManager. Subclasses choose
 * the checkers, whether the user may be asked, and the listener for an accepted dialog.
 * checkServerTrusted first passes the key store password to the checker builder and then tries
 * each checker in turn. If none accepts the chain and user trust is allowed, CertVerifier picks an
 * error type and the trust dialog manager gets a dialog provider to run. An untrusted chain always
 * ends in a CertificateException, so the current connection fails whether or not a dialog is
 * shown.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

abstract class BaseX509TrustManager implements X509TrustManager {

	private static final X509Certificate[] EMPTY_X509CERTIFICATE_ARRAY = new X509Certificate[] {};

	private final TrustCheckerChainBuilder checkerBuilder;
	private final KeyStorePasswordProvider keyStorePasswordProvider;
	private final TrustDialogManager trustDialogManager;
	private final Logger logger;
	private final String hostName;

	/**
	 * Constructor.
	 * 
	 * @param checkerBuilder
	 *            the trust checker chain builder
	 * @param keyStorePasswordProvider
	 *            the key store password provider
	 * @param trustDialogManager
	 *            the trust dialog manager
	 * @param hostName
	 *            the host name for the trust checker
	 * @param logger
	 *            the logger
	 */
    protected BaseX509TrustManager(@NotNull final TrustCheckerChainBuilder checkerBuilder,
                                @NotNull final KeyStorePasswordProvider keyStorePasswordProvider,
                                @NotNull final TrustDialogManager trustDialogManager,
								@NotNull final String hostName,
                                @NotNull final Logger logger) {
        this.checkerBuilder = checkerBuilder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.logger = logger;
        this.hostName = hostName;
    }

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// client certificates are not checked
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (chain == null) {
			throw new CertificateException("Null certificate chain was received from server");
		}
		if (chain.length == 0) {
			throw new CertificateException("Empty certificate chain was received from server");
		}

		// The password is set on the builder before the checkers are fetched, because the app
		// catalog subclass builds them from this same builder.
		setPassword(getKeyStorePasswordProvider().getPassword());
		final boolean chainTrusted = isChainTrusted(chain, authType);
		if (!chainTrusted) {
            if (canDoUserTrust()) {
                // A new CertVerifier is made for each rejected chain. When it finds no error type,
                // or the manager returns no provider, no dialog is shown.
                final Optional<Provider<SafeDialog>> dialog = getDialogProvider(
                            new CertVerifier(getCheckerBuilder(), logger), chain, hostName);

                if(dialog.isPresent()) {
                    // The exception below is thrown after asyncAction returns, whatever the user
                    // later chooses in the dialog.
                    trustDialogManager.asyncAction(dialog.get());
                }
			}

			// here we warn , that certificate is not verified.
			throw new CertificateException("Certificate with Issuer: "
					+ chain[0].getIssuerDN().getName() + " and Subj: "
					+ chain[0].getSubjectDN().getName() + " is not trusted");
		} else {
			logger.info("[ssl][checkServerTrusted] Certificate Verified, allowing connection");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// A new empty array is returned on each call, so the static one is never handed out.
		return EMPTY_X509CERTIFICATE_ARRAY.clone();
	}

    private Optional<Provider<SafeDialog>> getDialogProvider(CertVerifier certVerifier, X509Certificate[] certs,
                                                             String server) {
        final Optional<CertificateValidationErrorType> errorType = certVerifier.getCertificateValidationErrorType(certs);
        // fromNullable turns a null from getDialogProvider into absent. For example, a chain that
        // every checker rejects but that is within its validity period and links to a self-signed
        // certificate gives no error type and so no dialog.
        return errorType.isPresent() ? Optional.fromNullable(trustDialogManager.getDialogProvider(errorType.get(), certs[0], server,
                getPositiveClickListener())) : Optional.<Provider<SafeDialog>>absent();
    }

    /**
     * @param chain
     *            - certificate chain received from server
     * @param authType
     *            - type of authentication
     */
    private boolean isChainTrusted(X509Certificate[] chain, String authType) {
        boolean result = false;
        Collection<DelegatingTrustChecker> checkers = getDelegatingTrustCheckers();
        // The first checker that returns without throwing marks the chain trusted and stops the
        // loop, while a rejection is only logged. With no checkers, or when every checker throws,
        // the result stays false.
        for (DelegatingTrustChecker checker : checkers) {
            try {
                checker.checkServerTrusted(chain, authType, hostName);
                result = true;
                break;
            } catch (CertificateException e) {
                logger.debug("[BaseX509TrustManager][isChainTrusted] unable to verify certificate with %s",
                        checker.getClass().getName());
            }
        }
        return result;
    }

	/**
	 * Set keyStore password in security realm.
	 * 
	 * @param password
	 *            the keyStore password
	 */
	private void setPassword(final char[] password) {
		getCheckerBuilder().setup(password);
	}

    protected KeyStorePasswordProvider getKeyStorePasswordProvider() {
        return keyStorePasswordProvider;
    }

    protected TrustCheckerChainBuilder getCheckerBuilder() {
        return checkerBuilder;
    }

    /**
     * Provide implementation of trust action listener
     * Implementor should attach trust action listener related to context where trust will be granted from user
     *
     * @return {@link net.quaritor.ssl.TrustDialogActionListener} implementation
     */
    protected abstract TrustDialogActionListener getPositiveClickListener();
    /**
     * When this returns false, an untrusted chain fails without any dialog.
     */
    protected abstract boolean canDoUserTrust();
    protected abstract Collection<DelegatingTrustChecker> getDelegatingTrustCheckers();
}
