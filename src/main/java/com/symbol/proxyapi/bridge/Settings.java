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
 * Exposes the API for controlling MX settings.
 */
public class Settings {
    private static final String TAG = "PB_Settings";
    private static final boolean DBG = false;
    private final String BIND_ERROR = "Not Bound with Service";
    /**
     * The two actions match the two values of pb.getType(): type 1 uses the first action and stub,
     * type 2 the second. No other value binds anything.
     */
    private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.ISettingsService";
    private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.ISettingsService";

    /**
     * All state is static and shared by every caller, and the instance only gates access. The stub
     * for the type not in use stays null.
     */
    static com.motorolasolutions.emdk.proxyframework.ISettingsService mService1 = null;
    static com.symbol.osx.proxyframework.ISettingsService mService2 = null;
    static ProxyBridge pb = null;

    private static Context mContext = null;
    private static Settings mInstance = null;
    /**
     * One timer serves every wait in this class. Any task that fires wakes all threads waiting on
     * it; a wait woken before its own delay waits again unless the service is ready. The
     * connection notifies it too, so a wait ends as soon as the service connects.
     */
    static Timer timer = new Timer();


    /**
     * Private Constructor
     * @param context
     */
    private Settings(Context context) {
        // pb must be set before any static helper runs, because bindService, isServiceReadyImpl
        // and the connection callbacks all switch on pb.getType().
        pb = ProxyBridge.initProxyBridge();
        // The application context of the first context is kept until freeInstance, so no Activity
        // is held. Later getInstance calls with another context do not replace it.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns Instance of Settings Service
     * @return Instance of Settings Service
     */
    public synchronized static Settings getInstance(Context context) {
        // A null context returns null without binding, so callers must check the result.
        if(context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if(mInstance == null) {
            mInstance = new Settings(context);
        }

        // This runs on every call, not only the first, so each call sends a new bind request
        // through the same connection.
        bindService();

        return mInstance;
    }

    /**
     * Returns Instance of Settings Service
     * @return Instance of Settings Service
     */
    public synchronized static Settings getInstanceBlocking(Context context, long millis) {
        if (context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if (mInstance == null) {
            mInstance = new Settings(context);
        }

        bindService();

        /* Check if the service is ready to be called */
        // The connection is delivered on the main thread, so a wait there could never see it.
        if (isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) {
            return mInstance;
        }

        /* Service not ready, setup timer to wait */
        if (millis < 30) {
            // Delays under 30 ms are raised to 30. For example, 0 or -5 waits 30 ms.
            millis = 30;
        }
        // This task wakes the waiter below at the delay; connecting to the service wakes it
        // sooner.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, millis);

        /* Wait for the service to be ready */
        synchronized (timer) {
            try {
                // The class lock stays held while waiting, so other synchronized static calls here
                // block until the wait ends.
                long left = millis, deadline = SystemClock.uptimeMillis() + millis;
                while (left > 0 && !isServiceReadyImpl()) {
                    timer.wait(left);
                    left = deadline - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. It is logged and the flag set again for the
                // caller.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // The instance is returned whether or not the service connected in time, so check
        // isServiceReady before calling the API methods.
        return mInstance;
    }


    /**
     * Cleans up the Instance and Unbinds with Service
     */
    public synchronized void freeInstance(){
        // The stubs are cleared before the instance is dropped. The next getInstance builds a new
        // instance, taking its context, and binds again.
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
        if (isServiceReadyImpl()) {
            return true;
        }
        // The connection is delivered on the main thread, so a wait there could never see it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }

        /* Service not ready, setup timer to wait */
        if (time < 30) {
            // Delays under 30 ms are raised to 30, as in getInstanceBlocking.
            time = 30;
        }
        // Here the instance lock is held, not the class lock, so this wait and getInstanceBlocking
        // can run at once; one woken by the other's task waits again.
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

        // Readiness is read after the wait. False means the service was still not connected when
        // the wait ended.
        return isServiceReady();
    }


    /**
     * Binds itself with Settings Service
     */
    private static void bindService() {
        // Any type other than 1 or 2 only logs, leaving isServiceReady false for good.
        switch (pb.getType()) {
            case 1:
                mContext.bindService(explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE);
                break;

            case 2:
                mContext.bindService(explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE);
                break;

            default:
                Log.e(TAG, "Type Error: After bindService of PB ISettingsService");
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
        // Both stubs are cleared whatever the type, so every API method throws until a new bind
        // connects.
        mService1 = null;
        mService2 = null;
    }

    /**
     * This is to Check the connection to the Service
     * @return boolean based on the connection to the service.
     */
    private static boolean isServiceReadyImpl() {
        // Only the stub for the current type counts. A non-null stub of the other type is ignored.
        // It takes no class lock: waitForService calls it holding the timer monitor, which
        // getInstanceBlocking takes while holding the class lock.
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

        // Only the stub for the current type is stored. With an unknown type the binder is dropped
        // and the service stays not ready.
        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            switch (pb.getType()) {
                case 1:
                    mService1 = com.motorolasolutions.emdk.proxyframework.ISettingsService.Stub.asInterface(service);
                    break;

                case 2:
                    mService2 = com.symbol.osx.proxyframework.ISettingsService.Stub.asInterface(service);
                    break;

                default:
                    Log.e(TAG, "Type Error: onServiceConnected ISettingsService");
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
            // With BIND_AUTO_CREATE the binding stays in place, so a restarted service sets the
            // stub again through onServiceConnected.
            mService2 = null;
        }
    };

    /*
     * This API Allows you to set Location provider relevant to the parameters passed.
     * @param provider - location provider name
     * @param enabled - boolean value whether to enable or disable
     * @throws - remote Exception based on the Connection with the service
    */
    public synchronized void setLocationProviderEnabled(String provider, boolean enabled)
            throws RemoteException {
        // Every API method follows this pattern. A null stub for the current type throws
        // RemoteException with BIND_ERROR, and an unknown type throws too, so callers handle both
        // through RemoteException.
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.setLocationProviderEnabled(provider, enabled);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.setLocationProviderEnabled(provider, enabled);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /* This is to Set the brightness of the SCREEN.
     * @param brightness - Brightness value
     * @throws - remote Exception based on the Connection with the service
     */
    public synchronized void setBacklightBrightness(int brightness) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                // The value is passed through without any range check here.
                mService1.setBacklightBrightness(brightness);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.setBacklightBrightness(brightness);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * This API to set if the Background data is Enabled or Disabled.
     * @param enabled - boolean value whether to enable or disable
     * @throws - remote Exception based on the Connection with the service
     */
    public synchronized void setBackgroundDataSetting(boolean enabled) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.setBackgroundDataSetting(enabled);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.setBackgroundDataSetting(enabled);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This API supports disabling the shortcuts.
    public synchronized void clearShortcut(char shortcut) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.clearShortcut(shortcut);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.clearShortcut(shortcut);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This API supports adding/changing shortcuts.
    // Intent is used as shortcut and setting component /action based on the same are fields in Intent class
    public synchronized void updateShortcut(char shortcut, Intent intent) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.updateShortcut(shortcut, intent);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.updateShortcut(shortcut, intent);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This is to set the system time to the time given by the parameter.
    public synchronized void setTime(long millis) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.setTime(millis);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.setTime(millis);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This API is to set the timezone of the device to the parameter.
    public synchronized void setTimeZone(String tz) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                mService1.setTimeZone(tz);
                break;

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                mService2.setTimeZone(tz);
                break;

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This is to Mount the SDCard of the device.
    public synchronized boolean mountSDCard() throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                // The boolean comes from the service. A missing connection throws instead of
                // returning false.
                return mService1.mountSDCard();

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.mountSDCard();

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    // This is to Un Mount the SDCard of the device.
    public synchronized boolean unMountSDCard() throws RemoteException  {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                return mService1.unMountSDCard();

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.unMountSDCard();

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This is to Erase the SDCard of the device.
    public synchronized boolean eraseSDCard() throws RemoteException  {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                return mService1.eraseSDCard();

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.eraseSDCard();

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This is to extract the Current Locale of the Device.
    public synchronized String getCurrentLocale() throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                // A missing connection throws instead of returning null.
                return mService1.getCurrentLocale();

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.getCurrentLocale();

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

    // This is to set the current locale.
    public synchronized boolean setCurrentLocale(String id) throws RemoteException {
        switch (pb.getType()) {

            case 1:
                if (mService1 == null) throw new RemoteException(BIND_ERROR);
                return mService1.setCurrentLocale(id);

            case 2:
                if (mService2 == null) throw new RemoteException(BIND_ERROR);
                return mService2.setCurrentLocale(id);

            default:
                throw new RemoteException("Error: Unable to find MX version");
        }

    }

}
