/*
 * Shared base for Wi-Fi settings builders. It holds one WifiSettingsBuilder, a queue of string
 * parameters consumed strictly in order, and a logger. build() runs prepare() and then the wrapped
 * builder's build(). Subclasses override prepare() to poll their own parameters first and then
 * call super.prepare(), which reads the anonymous identity fields last. updateWith() and reject()
 * do nothing here.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import java.util.Queue;

import net.quaritor.mobicontrol.common.config.errors.ConfigurationException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

class BaseSettingsBuilder implements SettingsBuilder {

    private final WifiSettingsBuilder builder;
    private final Queue<String> params;
    private final Logger logger;

    public BaseSettingsBuilder(final WifiSettingsBuilder builder, final Queue<String> params, final Logger logger) {
        this.builder = builder;
        this.params = params;
        this.logger = logger;
    }

    protected void prepare() throws ConfigurationException {
        applyIdentity();
    }

    @Override
    public WifiSettings build() throws ConfigurationException {
        prepare();
        return builder.build();
    }

    @Override
    public void updateWith(final Object... args) {
    }

    @Override
    public void reject() {
    }

    protected WifiSettingsBuilder getBuilder() {
        return builder;
    }

    protected Queue<String> getParams() {
        return params;
    }

    protected Logger getLogger() {
        return logger;
    }

    private void applyIdentity() {
        // Consumes one parameter, or three when the flag is "1": the flag, then the identity, then
        // the domain. A null or other flag skips both values.
        final String identityEnabled = params.poll();  //Queries if Anonymous Identity should be set
        if ("1".equals(identityEnabled)) {
            builder.setAnonymousIdentity(params.poll());  // Anonymous Identity

            builder.setAnonymousDomain(params.poll()); // Anonymous Domain
        }
    }
}
