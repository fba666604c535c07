/*
 * Binder client for the Motorola app-lockout service, used to turn the home key off and on. The
 * base class obtains the service, and getFromBinder converts the raw binder with the generated
 * Stub. Each public call fetches the interface through getLockoutService before invoking it.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.IAppLockoutService;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.binder.BinderServiceClient;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class MotorolaAppLockoutService extends BinderServiceClient {

    /**
     * Supplies the typed interface that the base class later hands back from getService.
     */
    @Override
    protected Object getFromBinder(final IBinder binder) {
        return toInterface(binder);
    }

    @Inject
    public MotorolaAppLockoutService(final Context context, final Logger logger) {
        super(context, logger);
    }

    public void disableHomeKey() throws FeatureException {
        // Any Throwable, including RemoteException and runtime errors, is wrapped in
        // FeatureException, so callers see a single failure type.
        try {
            getLockoutService().disableHomeKey();
        } catch (Throwable e) {
            throw new FeatureException(e);
        }
    }

    public void enableHomeKey() throws FeatureException {
        try {
            getLockoutService().enableHomeKey();
        } catch (Throwable e) {
            throw new FeatureException(e);
        }
    }

    protected IAppLockoutService toInterface(final IBinder service) {
        return IAppLockoutService.Stub.asInterface(service);
    }

    /**
     * Being synchronized, this method lets only one thread at a time into the base-class lookup on
     * this instance.
     */
    private synchronized IAppLockoutService getLockoutService() throws RemoteException {
        return (IAppLockoutService) getService(IAppLockoutService.class);
    }
}
