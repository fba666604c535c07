/*
 * Binds to the EMDK IUsbModeChangeService and exposes four one-shot operations that switch ADB
 * debug mode or USB mass storage mode. Each operation wraps an anonymous ServiceCallback in a
 * TimedServiceHandle tied to the inherited connection and hands it to execute. The base class uses
 * getServiceIntent to locate the service and asServiceInterface to turn the returned binder into
 * the typed interface the callbacks receive.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.IUsbModeChangeService;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.service.ServiceCallback;
import net.quaritor.mobicontrol.service.ServiceConnector;
import net.quaritor.mobicontrol.service.ServiceHandle;
import net.quaritor.mobicontrol.service.TimedServiceHandle;

public class UsbModeChangeConnector extends ServiceConnector {

    @Inject
    public UsbModeChangeConnector(Context context, Logger logger) {
        super(context, logger);
    }

    public void disableAdbDebugging() {
        execute(toServiceHandle(new ServiceCallback<IUsbModeChangeService>() {
            @Override
            public void call(IUsbModeChangeService iUsbModeChangeService) throws RemoteException {
                // Writes only when the current mode reads 1; a 0 or any other value leaves the
                // service untouched, so repeated calls do not re-set an already cleared mode.
                if (iUsbModeChangeService.getAdbDebugMode() == 1) {
                    iUsbModeChangeService.setAdbDebugMode(false);
                }
            }
        }));
    }

    public void enableAdbDebugging() {
        execute(toServiceHandle(new ServiceCallback<IUsbModeChangeService>() {
            @Override
            public void call(IUsbModeChangeService iUsbModeChangeService) throws RemoteException {
                // Mirror of disableAdbDebugging: sets the mode only when it currently reads 0.
                if (iUsbModeChangeService.getAdbDebugMode() == 0) {
                    iUsbModeChangeService.setAdbDebugMode(true);
                }
            }
        }));
    }

    public void disableMassStorage() {
        execute(toServiceHandle(new ServiceCallback<IUsbModeChangeService>() {
            @Override
            public void call(IUsbModeChangeService iUsbModeChangeService) throws RemoteException {
                // Same read-then-write guard as the ADB methods, applied to the mass storage mode.
                if (iUsbModeChangeService.getUsbMassStorageMode() == 1) {
                    iUsbModeChangeService.setUsbMassStorageMode(false);
                }
            }
        }));
    }

    public void enableMassStorage() {
        execute(toServiceHandle(new ServiceCallback<IUsbModeChangeService>() {
            @Override
            public void call(IUsbModeChangeService iUsbModeChangeService) throws RemoteException {
                if (iUsbModeChangeService.getUsbMassStorageMode() == 0) {
                    iUsbModeChangeService.setUsbMassStorageMode(true);
                }
            }
        }));
    }

    @Override
    protected Object asServiceInterface(IBinder iBinder) {
        // Delegates to toInterface so the binder conversion sits in one protected method.
        return toInterface(iBinder);
    }

    @Override
    protected Intent getServiceIntent() {
        return new Intent(IUsbModeChangeService.class.getName());
    }

    protected IUsbModeChangeService toInterface(IBinder binder) {
        return IUsbModeChangeService.Stub.asInterface(binder);
    }

    private ServiceHandle<IUsbModeChangeService> toServiceHandle(ServiceCallback<IUsbModeChangeService> serviceCallback) {
        // A fresh handle is built for each call, using getConnection() at that moment.
        return new TimedServiceHandle<IUsbModeChangeService>(serviceCallback, getConnection());
    }
}
