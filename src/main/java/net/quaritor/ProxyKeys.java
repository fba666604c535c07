/*
 * Holds the key strings "Proxy", "Exception" and "ProxyType"; the private constructor blocks
 * instances.
 */
package net.quaritor;

public final class ProxyKeys {
    public static final String PROXY = "Proxy";
    public static final String EXCEPTION = "Exception";
    public static final String PROXY_TYPE = "ProxyType";

    private ProxyKeys() {
        super();
    }
}
