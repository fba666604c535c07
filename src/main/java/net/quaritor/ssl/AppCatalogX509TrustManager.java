/*
 * Configures the base trust manager for app catalog connections. Chains are checked by the
 * checkers from buildAppCatalogCheckers, and user trust is always allowed, so a failing chain can
 * raise a dialog. Accepting that dialog goes through an AppCatalogTrustDialogActionListener.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link javax.net.ssl.X509TrustManager} that
 * used for establishing SSL communication between App Catalog client and server endpoints 
 */
public class AppCatalogX509TrustManager extends BaseX509TrustManager {

    private final RootCertificateManager rootCertificateManager;
	private final MessageBus messageBus;
    private final Logger logger;

	@Inject
	public AppCatalogX509TrustManager(@NotNull final TrustCheckerChainBuilder builder,
									  @NotNull final KeyStorePasswordProvider keyStorePasswordProvider,
									  @NotNull final TrustDialogManager trustDialogManager,
									  @NotNull final RootCertificateManager rootCertificateManager,
									  @NotNull final MessageBus messageBus,
									  @NotNull final String hostName,
									  @NotNull final Logger logger) {
        super(builder, keyStorePasswordProvider, trustDialogManager, hostName, logger);
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        // The logger is kept here as well because the base class holds its copy privately. It is
        // passed to each new listener.
        this.logger = logger;
    }

	@Override
    protected TrustDialogActionListener getPositiveClickListener() {
        // A new listener is built on every call, sharing this manager's root certificate manager,
        // message bus and logger.
        return new AppCatalogTrustDialogActionListener(rootCertificateManager, messageBus, logger);
    }

    @Override
    protected boolean canDoUserTrust() {
		return true;
    }

    @Override
    protected Collection<DelegatingTrustChecker> getDelegatingTrustCheckers() {
        return getCheckerBuilder().buildAppCatalogCheckers();
    }
}
