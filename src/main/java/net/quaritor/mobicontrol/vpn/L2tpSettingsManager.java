/*
 * Extends the base L2TP manager so that, after the base work, DNS domains, DNS servers and forward
 * routes are pushed to the VpnPolicy for the connection name. This happens after every base apply,
 * but after applyIfSucceeded only when the base reports success. The manager keeps its own
 * reference to the same VpnPolicy it hands to the base class.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.SettingsContext;
import net.quaritor.mobicontrol.payload.PayloadException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class L2tpSettingsManager extends BaseL2tpSettingsManager {

    private final VpnPolicy policy;
    private final Logger logger;

    @Inject
    public L2tpSettingsManager(
            @NotNull final VpnPolicy vpnPolicySettings,
            @NotNull final SettingsContext context,
            @NotNull final Logger logger) {
        super(vpnPolicySettings, context);

        this.policy = vpnPolicySettings;
        this.logger = logger;
    }


    @Override
    protected boolean applyIfSucceeded(VpnProfileContext params) throws PayloadException {
        // DNS and routing are skipped when the base step fails, and the base result is returned
        // unchanged.
        final boolean succeed = super.applyIfSucceeded(params);
        if (succeed) {
            applyDnsAndRouting(params);
        }

        return succeed;
    }


    @Override
    protected void apply(VpnProfileContext params) {
        super.apply(params);
        applyDnsAndRouting(params);

    }

    private void applyDnsAndRouting(VpnProfileContext params) {
        // Requires the profile's server settings to be DnsAndRoutingSettings, otherwise a
        // ClassCastException is thrown.
        final DnsAndRoutingSettings dnsAndRoutingSettings = (DnsAndRoutingSettings) params.getServer();
        // The three policy calls run independently, so one failing does not stop the others. Their
        // results are only logged and never change the method's outcome.
        final boolean dnsDomainSucceeded = policy.setDnsDomains(params.getConnectionName(), dnsAndRoutingSettings.getDnsDomains());
        final boolean dnsServersSucceed = policy.setDnsServers(params.getConnectionName(), dnsAndRoutingSettings.getDnsServers());
        final boolean forwardRoutesSucceed = policy.setForwardRoutes(params.getConnectionName(), dnsAndRoutingSettings.getForwardRoutes());

        logger.info("[SamsungMdmV3L2tpVpnSettingsManager][applyDnsAndRouting] " +
                        "Applied DNS and forwarding," +
                        "DNS domains=%s, DNS servers=%s, Forward routes=%s",
                dnsDomainSucceeded, dnsServersSucceed, forwardRoutesSucceed);
    }
}
