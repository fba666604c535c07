package com.symbol.proxyapi.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Exposes the API for controlling system information reporting.
 */
public class SystemInformationReporting {
    private static final String TAG = "PB_SystemInformationReporting";
    private static final boolean DBG = false;
    private final String BIND_ERROR = "Not Bound with Service";
    /**
     * Type 1 uses the first action and stub, type 2 the second. No other value binds anything.
     */
    private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.ISystemInformationReporting";
    private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.ISystemInformationReporting";

    /**
     * All state is static and shared. The stub for the type not in use stays null.
     */
    static com.motorolasolutions.emdk.proxyframework.ISystemInformationReporting mService1 = null;
    static com.symbol.osx.proxyframework.ISystemInformationReporting mService2 = null;
    static ProxyBridge pb = null;

    private static Context mContext = null;
    private static SystemInformationReporting mInstance = null;
    /**
     * Every task firing on this shared timer wakes all waiters; one woken before its own delay
     * waits again unless the service is ready. The connection notifies it too.
     */
    static Timer timer = new Timer();


    /**
     * Private Constructor
     * @param context
     */
    private SystemInformationReporting(Context context) {
        // pb must be set before bindService or isServiceReadyImpl runs, since both switch on
        // pb.getType().
        pb = ProxyBridge.initProxyBridge();
        // Only the application context is kept, so a passed Activity is not held.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns Instance of SystemInformationReporting Service
     * @return Instance of SystemInformationReporting Service
     */
    public synchronized static SystemInformationReporting getInstance(Context context) {
        if(context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if(mInstance == null) {
            mInstance = new SystemInformationReporting(context);
        }

        // This binds on every call through the same connection.
        bindService();

        return mInstance;
    }

    /**
     * Returns Instance of SystemInformationReporting Service
     * @return Instance of SystemInformationReporting Service
     */
    public synchronized static SystemInformationReporting getInstanceBlocking(Context context, long millis) {
        if(context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if(mInstance == null) {
            mInstance = new SystemInformationReporting(context);
        }

        bindService();

        /* Check if the service is ready to be called */
        // The connection is delivered on the main thread, so a wait there could never see it.
        if(isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) {
            return mInstance;
        }

        /* Service not ready, setup timer to wait */
        if(millis < 30) {
            // Delays under 30 ms become 30. For example, 0 waits 30 ms.
            millis = 30;
        }
        // This task ends the wait at the delay; connecting to the service ends it sooner.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, millis);

        /* Wait for the service to be ready */
        synchronized (timer){
            try {
                // The class lock is held during the wait.
                long left = millis, deadline = SystemClock.uptimeMillis() + millis;
                while (left > 0 && !isServiceReadyImpl()) {
                    timer.wait(left);
                    left = deadline - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // The instance is returned even if the service is not yet connected.
        return mInstance;
    }


    /**
     * Cleans up the Instance and Unbinds with Service
     */
    public synchronized void freeInstance(){
        // The stubs are cleared first. The next getInstance creates a new instance and binds
        // again.
        unbindService();
        mInstance = null;
    }

    /**
     * Checks whether the service is ready or not
     * @return boolean value based on the connection to the service.
     */
    public synchronized boolean isServiceReady() {
        return isServiceReadyImpl();
    }

    /**
     * Timer wait for the service to be ready
     * @return Timer wait for the service to be ready
     */
    public synchronized boolean waitForService(long time) {

        /* If the service is ready, then no need to wait */
        if(isServiceReadyImpl()) {
            return true;
        }
        // The connection is delivered on the main thread, so a wait there could never see it.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }

        /* Service not ready, setup timer to wait */
        if(time < 30) {
            time = 30;
        }
        // Only the instance lock is held here, so this wait can overlap getInstanceBlocking.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, time);

        /* Wait for the service to be ready */
        synchronized (timer) {
            try {
                long left = time, deadline = SystemClock.uptimeMillis() + time;
                while (left > 0 && !isServiceReadyImpl()) {
                    timer.wait(left);
                    left = deadline - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // False means the service had not connected when the wait ended.
        return isServiceReady();
    }


    /**
     * Binds  with SystemInformationReporting Service
     */
    private static void bindService() {
        switch (pb.getType()) {
            case 1:

                mContext.bindService(explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE);
                break;

            case 2:

                mContext.bindService(explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE);
                break;
            default:
                // An unknown type binds nothing, so the service is never ready.
                Log.e(TAG, "Type Error: After bindService of PB ISystemInformationReporting");
                break;
        }

    }

    /**
     * From API 21 bindService refuses an implicit intent, so the action gets the package of the
     * service that resolves it; with none installed it stays implicit.
     */
    private static Intent explicitIntent(String action) {
        Intent intent = new Intent(action);
        ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
        return info == null ? intent : intent.setPackage(info.serviceInfo.packageName);
    }

    /**
     * This is for unbinding  with Service
     */
    private void unbindService() {
        if(mConnection!= null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                // Not bound: freed before, or no bind was made for this type.
            }
        }
        mService1 = null;
        mService2 = null;
    }

    /**
     * This is to Check the connection to the Service
     * @return boolean based on the connection to the service.
     */
    private static boolean isServiceReadyImpl() {
        // Only the stub for the current type counts. It takes no class lock: waitForService calls
        // it holding the timer monitor, which getInstanceBlocking takes while holding the
        // class lock.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    Log.e(TAG, "Service1 is not Ready");
                    return false;
                }
                return true;

            case 2:
                if (mService2 == null) {
                    Log.e(TAG, "Service2 is not Ready");
                    return false;
                }
                return true;

            default:
                Log.e(TAG, "Type Error: isServiceReady");
                break;
        }

        return false;
    }

    /**
     * ServiceConnection abstract interface for class
     * to monitor the state of an application service
     */

    private static ServiceConnection mConnection = new ServiceConnection() {

        // With an unknown type the binder is dropped.
        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            switch (pb.getType()) {
                case 1:
                    mService1 = com.motorolasolutions.emdk.proxyframework.ISystemInformationReporting.Stub.asInterface(service);
                    break;

                case 2:
                    mService2 = com.symbol.osx.proxyframework.ISystemInformationReporting.Stub.asInterface(service);
                    break;

                default:
                    Log.e(TAG, "Type Error: onServiceConnected ISystemInformationReporting");
                    break;
            }
            // Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
            synchronized (timer) {
                timer.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has
            // been unexpectedly disconnected -- that is, its process crashed.
            mService1 = null;
            // The binding remains, so a restarted service reconnects through onServiceConnected.
            mService2 = null;
        }
    };

    /**
     * Returns a MX VersionInfo String based on the Version Information
     * @return MX Version Information
     * @throws RemoteException based on connection with the service
     */
    public synchronized String getMXVersionInfo() throws RemoteException {
        Log.i(TAG, "Called getMXVersionInfo");
        // A missing connection or an unknown type throws RemoteException instead of returning
        // null.
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                return mService1.getMXVersionInfo();

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.getMXVersionInfo();

            default:
                Log.e(TAG, "Type Error : getMXVersionInfo");
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

}
