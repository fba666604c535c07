/*
 * Opens HTTP connections for the httpclient library. Each call first installs a SOCKS proxy from
 * ProxyAddressProvider as the process-wide ProxySelector. It then opens the URL and, when an
 * SSLSocketFactory was injected, sets that factory on HTTPS connections.
 */
package net.quaritor.comm.proxy;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.turbomanage.httpclient.BasicRequestHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.comm.communication.connection.settings.ProxyAddressProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Request handler that applies the configured SOCKS proxy and, if present, the SSL socket factory.
 */
public class ProxyRequestHandler extends BasicRequestHandler {

    private final Optional<SSLSocketFactory> sslSocketFactory;
    private final ProxyAddressProvider proxyProvider;
    final Logger logger;

    @Inject
    public ProxyRequestHandler(final Optional<SSLSocketFactory> sslSocketFactory, final ProxyAddressProvider proxyProvider, final Logger logger) {
        this.sslSocketFactory = sslSocketFactory;
        this.proxyProvider = proxyProvider;
        this.logger = logger;
    }

    @Override
    public HttpURLConnection openConnection(final String url) throws IOException {
        applyProxy();
        return sslSocketFactory.isPresent()
                ? createSecureConnection(url)
                : createConnection(url);
    }

    private HttpURLConnection createConnection(final String url) throws IOException {
        return (HttpURLConnection)new URL(url).openConnection();
    }

    private HttpURLConnection createSecureConnection(final String url) throws IOException {
        final HttpURLConnection connection = createConnection(url);
        // Even with a factory present, only HttpsURLConnection instances receive it; a plain http
        // URL comes back unchanged.
        if (connection instanceof HttpsURLConnection) {
            final HttpsURLConnection secureConnection = (HttpsURLConnection)connection;
            secureConnection.setSSLSocketFactory(sslSocketFactory.get());
        }
        return connection;
    }

    private void applyProxy() {
        final Optional<Proxy> optional = findProxy();
        if (optional.isPresent()) {
            // ProxySelector.setDefault replaces the selector for the whole JVM, so every later URL
            // connection, not only this handler's, goes through this proxy. Each call installs a
            // fresh selector. With no address present, the selector already in place is kept.
            ProxySelector.setDefault(new ProxySelector() {

                @Override
                public List<Proxy> select(final URI uri) {
                    // Every URI gets the same one-entry list, so no direct route is offered as a
                    // fallback.
                    final List<Proxy> proxies = new ArrayList<>();
                    proxies.add(optional.get());
                    return proxies;
                }

                @Override
                public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {

                    // Only logs the failure. With a single proxy in the list, there is nothing
                    // else to try.
                    logger.warn("Connection failed %s", uri);
                }
            });
        }
    }

    private Optional<Proxy> findProxy() {
        Optional<Proxy> optional = Optional.<Proxy>absent();
        // The primary address wins; the secondary is used only when the primary is absent.
        if (proxyProvider.getPrimaryAddress().isPresent()) {
            optional = Optional.of(new Proxy(Proxy.Type.SOCKS, proxyProvider.getPrimaryAddress().get()));
        } else if (proxyProvider.getSecondaryAddress().isPresent()) {
            optional = Optional.of(new Proxy(Proxy.Type.SOCKS, proxyProvider.getSecondaryAddress().get()));
        }
        return optional;
    }
}
