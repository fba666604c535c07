/*
 * Handles the user's choice in the app catalog trust dialog. Accepting passes the certificate's
 * encoding through ae.a, stores it as the user-trusted app catalog certificate and then sends the
 * APP_CATALOG_DOWNLOAD value to messageBus.send. Declining does nothing.
 */
package net.quaritor.ssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.bk.ae;

/**
 * Trust dialog action listener class for app catalog. 
 */
public class AppCatalogTrustDialogActionListener implements TrustDialogActionListener {

	private final RootCertificateManager rootCertificateManager;
	private final MessageBus messageBus;
	private final Logger logger;

	/**
	 * Instantiates a new app catalog trust dialog action listener.
	 *
	 * @param rootCertificateManager
	 *            the root certificate manager.
	 * @param messageBus
	 *            the message bus.
	 * @param logger
	 *            the logger.
	 */
	public AppCatalogTrustDialogActionListener(RootCertificateManager rootCertificateManager, MessageBus messageBus, Logger logger) {
		this.rootCertificateManager = rootCertificateManager;
		this.messageBus = messageBus;
		this.logger = logger;
	}

	@Override
	public void onClickYes(X509Certificate cert) {
		rootCertificateManager.storeAppCatalogUserTrustedCert(ae.a(getEncodedCert(cert)));
		messageBus.send("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
	}

	@Override
	public void onClickNo() {
	}

	private byte[] getEncodedCert(X509Certificate cert) {
		byte[] encodedCert;
		try {
			encodedCert = cert.getEncoded();
		} catch (CertificateEncodingException e) {
			// On an encoding failure the error is logged and an empty array is returned, so
			// onClickYes never throws here and still stores and sends the download value.
			logger.error("[TrustDialogManager][getEncodedCert]Error occured", e);
			encodedCert = new byte[] {};
		}
		return encodedCert;
	}
}
