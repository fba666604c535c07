/*
 * Wraps the Zebra AppLockout bridge to disable, enable and query the home key. Each call obtains
 * the bridge through getServiceInstance, which blocks for an instance and throws RemoteException
 * when the service is not ready. As a result, every operation fails along the same path when the
 * service is unavailable.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.AppLockout;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class ZebraAppLockoutService {

    private final Context context;

    private final Logger logger;

    @Inject
    public ZebraAppLockoutService(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Returns the bridge's result. A RemoteException, including the not-ready case, becomes a
     * FeatureException.
     */
    boolean setHomeKeyDisabled(final boolean featureState) throws FeatureException {

        final boolean retStatus;

        try {
            if (featureState) {
                retStatus = getServiceInstance().disableHomeKey();
            } else {
                retStatus = getServiceInstance().enableHomeKey();
            }
        } catch (final RemoteException e) {
            throw new FeatureException(e);
        }

        // Logs the requested outcome next to the reported one, so a mismatch is visible.
        logger.info("[ZebraDisableHomeKeyFeature][setFeatureState] expected:%s , actual:%s  ", featureState, retStatus);
        return retStatus;
    }

    boolean isHomeKeyDisabled() {
        try {
            return getServiceInstance().isHomeKeyDisabled();
        } catch (final RemoteException e) {
            logger.error("[ZebraAppLockoutService][isHomeKeyDisabled] failed to read state", e);
        }
        // Reached only when reading fails, in which case the key is reported as disabled.
        return true;
    }

    private AppLockout getServiceInstance() throws RemoteException {
        final AppLockout lockout = AppLockout.getInstanceBlocking(context, 1000);

        // An instance can come back without a ready service; this check turns that case into a
        // RemoteException for the callers' catch blocks.
        if (!lockout.isServiceReady()) {
            logger.warn("[ZebraAppLockoutService][getServiceInstance] Failed in getting instance!!");
            throw new RemoteException();
        }
        return lockout;
    }
}
