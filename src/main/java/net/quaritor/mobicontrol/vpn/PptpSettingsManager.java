/*
 * Extends the base PPTP manager so that, after the base work, DNS servers, DNS domains and forward
 * routes are set on the VpnPolicy for the connection name. This happens after every base apply,
 * but after applyIfSucceeded only when the base reports success. The manager keeps its own
 * reference to the same VpnPolicy passed to the base class.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.SettingsContext;
import net.quaritor.mobicontrol.payload.PayloadException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PptpSettingsManager extends BasePptpSettingsManager {

    private final VpnPolicy policy;
    private final Logger logger;


    @Inject
    public PptpSettingsManager(@NotNull final VpnPolicy vpnPolicySettings,
                               @NotNull final SettingsContext context,
                               @NotNull final Logger logger) {
        super(vpnPolicySettings, context);

        this.policy = vpnPolicySettings;
        this.logger = logger;
    }


    @Override
    protected void apply(VpnProfileContext params) {
        super.apply(params);
        applyDnsAndRouting(params);

    }

    @Override
    protected boolean applyIfSucceeded(VpnProfileContext params) throws PayloadException {
        // If the base step fails, DNS and routing are not touched, and the base result passes
        // through as is.
        final boolean succeed = super.applyIfSucceeded(params);
        if (succeed) {
            applyDnsAndRouting(params);
        }

        return succeed;
    }


    private void applyDnsAndRouting(VpnProfileContext params) {
        // Requires the server settings to be DnsAndRoutingSettings, otherwise a ClassCastException
        // is thrown.
        final DnsAndRoutingSettings dnsAndRoutingSettings = (DnsAndRoutingSettings) params.getServer();
        // Each call is independent, so a failure in one does not prevent the rest. The outcomes
        // are only logged.
        final boolean dnsServersSucceed = policy.setDnsServers(params.getConnectionName(), dnsAndRoutingSettings.getDnsServers());
        final boolean dnsDomainsSucceed = policy.setDnsDomains(params.getConnectionName(), dnsAndRoutingSettings.getDnsDomains());
        final boolean forwardRoutesSucceed = policy.setForwardRoutes(params.getConnectionName(), dnsAndRoutingSettings.getForwardRoutes());

        logger.info("[SamsungMdmV3PptpVpnSettingsManager][applyDnsAndRouting] " +
                        "Applied DNS and forwarding," +
                        "DNS domains=%s, DNS servers=%s, Forward routes=%s",
                dnsDomainsSucceed, dnsServersSucceed, forwardRoutesSucceed);

    }

}
