package com.symbol.proxyapi.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorolasolutions.emdk.multiuser.IMultiUserManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The MultiUser class provides APIs to control device policy relate to Multi User Management.
 */
@SuppressWarnings("deprecation")
public class MultiUser {

    /**
     * Used as the action of an implicit Intent in bindService when pb.getType() is 1;
     * BIND_SERVICE_2 serves type 2. Keep both in step with the switch cases that choose them.
     */
    private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.IMultiUserManager";
    private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.IMultiUserManager";
    private final String BIND_ERROR = "Not Bound with Service";
    private static final String TAG = "PB_Multiser";
    private static final boolean DBG = false;

    /**
     * Only the field matching pb.getType() is ever set and read; the other stays null. These are
     * static, so the shared connection callback and every caller see the same binder.
     */
    static IMultiUserManager mService1 = null;
    static com.symbol.osx.multiuser.IMultiUserManager mService2 = null;
    static ProxyBridge pb = null;

    private static Context mContext = null;
    private static MultiUser mInstance = null;

    /**
     * One Timer thread is shared by all blocking waits in this class. Each wait schedules a
     * one-shot task that only wakes waiters and never checks the connection.
     */
    static Timer timer = new Timer();

    /**
     * This connection is static and reused for every bind, so repeated bindService calls all
     * report into the same two fields. The callbacks read pb, which the constructor sets before
     * getInstance first binds.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A type other than 1 or 2 leaves both fields null. isServiceReady then stays false
            // and every API call throws.
            switch (pb.getType()) {
                case 1:
                    mService1 = IMultiUserManager.Stub.asInterface(service);
                    break;
                case 2:
                    mService2 = com.symbol.osx.multiuser.IMultiUserManager.Stub.asInterface(service);
                    break;
                default:
                    Log.e(TAG, "Type Error: onServiceConnected IMultiUserManager");
                    break;
            }
            // Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
            synchronized (timer) {
                timer.notifyAll();
            }
        }

        // Clearing both fields makes isServiceReady false and every API call throw until the
        // system reconnects. The binding itself stays registered.
        public void onServiceDisconnected(ComponentName className) {
            mService1 = null;
            mService2 = null;
        }
    };

    /**
     * pb and mContext are static, so this overwrites them for the whole class. It runs only while
     * mInstance is null, so later getInstance calls with another Context keep the first one. Only
     * its application context is kept, so a passed Activity is not held after it is destroyed.
     */
    private MultiUser(Context context) {
        pb = ProxyBridge.initProxyBridge();
        mContext = context.getApplicationContext();
    }

    /**
     * Returns a ProxyAPI instance, this call is not-blocking.
     * Check {@link #isServiceReady() isServiceReady} for service availability
     *
     * @param context Activity context
     * @return ProxyAPI instance
     */
    public synchronized static MultiUser getInstance(Context context) {
        // A null context returns null instead of an instance, so callers must null-check the
        // result.
        if (context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if (mInstance == null)
            mInstance = new MultiUser(context);
        // This runs on every call, not only on first creation, so each call issues a fresh bind
        // request on the same connection.
        bindService();
        return mInstance;
    }

    /**
     * Returns a ProxyAPI instance, this call is blocking until a service is established
     * (not on the main thread, where the connection is delivered)
     *
     * @param context Activity context
     * @param timeout Length of time to wait for the binding of the service. In milliseconds, while
     *                30 milliseconds is the lowest
     * @return ProxyAPI instance
     */
    public synchronized static MultiUser getInstanceBlocking(Context context, long timeout) {
        if (context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if (mInstance == null)
            mInstance = new MultiUser(context);
        bindService();

        // The connection is delivered on the main thread, so a wait there could never see it.
        if (isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) {
            return mInstance;
        }

        // This sets a floor of 30 ms, so a timeout of 0 or less becomes 30. It also keeps
        // Timer.schedule from rejecting a negative delay with IllegalArgumentException.
        if (timeout < 30) timeout = 30;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // notifyAll wakes every thread waiting on timer, including waits started by
                // other calls in this class.
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, timeout);

        // The wait ends when the service connects (the connection notifies timer) or the
        // timeout passes; a wake-up from another wait's task or a spurious one waits again. Only the
        // timer monitor is released; the class lock held by this synchronized static method
        // stays taken, so other static synchronized calls block meanwhile.
        synchronized (timer) {
            try {
                long left = timeout, deadline = SystemClock.uptimeMillis() + timeout;
                while (left > 0 && !isServiceReadyImpl()) {
                    timer.wait(left);
                    left = deadline - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        // Returned whether or not the service connected, so check isServiceReady before use.
        return mInstance;
    }

    /**
     * Free up the instance earlier, if you do not intend to use EMDK connectivity
     */
    public synchronized void freeInstance() {
        // The next getInstance builds a new object and binds again. Because the service fields are
        // shared statics, calls on this object throw RemoteException until some bind reconnects.
        unbindService();
        mInstance = null;
    }

    /**
     * Informs the application if the connection is established.
     *
     * @return true - if connection is established.
     */
    public synchronized boolean isServiceReady() {
        return isServiceReadyImpl();
    }

    /**
     * Allows to block until a service is established (not on the main thread, where the
     * connection is delivered)
     *
     * @param timeout Length of time to wait for the binding of the service. In milliseconds, while
     *                30 milliseconds is the lowest
     * @return true - if the service is ready after waiting.
     * false - if the service is still not ready after the given time period.
     */
    public synchronized boolean waitForService(long timeout) {
        // This method synchronizes on the instance, so other synchronized methods on this object
        // block for the whole wait.
        if (isServiceReadyImpl()) {
            return true;
        }
        // The connection is delivered on the main thread, so a wait there could never see it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }

        if (timeout < 30) timeout = 30;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, timeout);

        // This lock is separate from the instance lock the method holds, and wait() releases only
        // this one.
        synchronized (timer) {
            try {
                long left = timeout, deadline = SystemClock.uptimeMillis() + timeout;
                while (left > 0 && !isServiceReadyImpl()) {
                    timer.wait(left);
                    left = deadline - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        // The result reflects the state at wake-up: the service connected, or the timeout passed.
        return isServiceReady();
    }

    /**
     * Binds to the remote service, this call is not-blocking.
     */
    private static void bindService() {
        // Type 1 binds the com.motorolasolutions service, type 2 the com.symbol.osx one
        switch (pb.getType()) {
            case 1:
                mContext.bindService(explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE);
                break;
            case 2:
                mContext.bindService(explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE);
                break;
            // An unknown type binds nothing, so no callback arrives and a later unbind finds no
            // registered connection.
            default:
                Log.e(TAG, "Type Error: After bindService of PB IMultiUserManager");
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
     * Inform the MX service to terminate service connection with this application.
     */
    private void unbindService() {
        // Context.unbindService throws IllegalArgumentException if mConnection is not currently
        // bound, for example after an earlier freeInstance or when bindService matched no type;
        // there is nothing to release then. The fields are cleared here because unbinding does not
        // trigger onServiceDisconnected.
        try {
            mContext.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
        }
        mService1 = null;
        mService2 = null;
    }

    /**
     * Only the field for the current type counts. A not-ready check logs at error level every
     * time, including the early checks in the blocking methods. It takes no class lock:
     * waitForService calls it holding the timer monitor, which getInstanceBlocking takes while
     * holding the class lock.
     */
    private static boolean isServiceReadyImpl() {
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    Log.e(TAG, "Service1 is not Ready");
                    return false;
                }
                break;
            case 2:
                if (mService2 == null) {
                    Log.e(TAG, "Service2 is not Ready");
                    return false;
                }
                break;
            default:
                Log.e(TAG, "Type Error: isServiceReady");
                return false;
        }
        return true;
    }

    /**
     * Get current ADB State for this device
     *
     * @return true - if ADB is enabled, false - if ADB is disabled.
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean getAdbDebugMode() throws RemoteException {
        // This is the pattern for every API method below. The method dispatches on type and throws
        // RemoteException with BIND_ERROR when that binder is null, rather than hitting a
        // NullPointerException. Any RemoteException from the remote call itself propagates. An
        // unknown type throws too, so a false result always comes from the service.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.getAdbDebugMode();
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.getAdbDebugMode();
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Set ADB State
     *
     * @param bFlag true - enables ADB, false - disables ADB
     * @return true - if operation succeed, false - if operation failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean setAdbDebugMode(boolean bFlag) throws RemoteException {
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.setAdbDebugMode(bFlag);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.setAdbDebugMode(bFlag);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Set USB mass storage state
     *
     * @param value true - enables USB mass storage, false - disables USB mass storage
     * @return true - if operation succeed, false - if operation failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean setUsbMassStorageMode(boolean value) throws RemoteException {
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.setUsbMassStorageMode(value);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.setUsbMassStorageMode(value);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Returns currently active user name of this device
     *
     * @return User name of this device
     * @throws RemoteException if the service connection is not established
     */
    synchronized public String getActiveUser() throws RemoteException {
        // The string is returned as the service gives it, without checking.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.getActiveUser();
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.getActiveUser();
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Returns Server Credentials.
     *
     * @return Server credentials
     * @throws RemoteException if the service connection is not established
     */
    synchronized public String getServerCredentials() throws RemoteException {
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.getServerCredentials();
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.getServerCredentials();
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Enables data separation.
     *
     * @return true - if operation succeed, false - if operation failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean enableDataSeparation() throws RemoteException {
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.enableDataSeparation();
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.enableDataSeparation();
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Disables data separation.
     *
     * @return true - if operation succeed, false - if operation failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean disableDataSeparation() throws RemoteException {

        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.disableDataSeparation();
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.disableDataSeparation();
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Closes user active applications.
     *
     * @throws RemoteException if the service connection is not established
     */
    synchronized public void closeActiveUserApplications() throws RemoteException {

        // There is no result value, so failure shows only as a RemoteException.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                mService1.closeActiveUserApplications();
                break;
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                mService2.closeActiveUserApplications();
                break;
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Adds a package name to the multiuser protected process list of the MX service.
     *
     * @param PackageName protected package name
     * @return true - Package name added to protected list successfully, false - failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean addProtectedProcess(String PackageName) throws RemoteException {

        // PackageName is forwarded unchecked; handling of null or duplicate names is left to the
        // service.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.addProtectedProcess(PackageName);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.addProtectedProcess(PackageName);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Returns the multiuser protected process list of the MX service.
     *
     * @param forUserIdentifier user identifier
     * @return List of package names
     * @throws RemoteException if the service connection is not established
     */
    synchronized public List<String> getProtectedProcesses(int forUserIdentifier) throws RemoteException {

        // forUserIdentifier is forwarded unchecked, and the list is returned as received.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.getProtectedProcesses(forUserIdentifier);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.getProtectedProcesses(forUserIdentifier);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Removes a package name from the multiuser protected process list of the MX service.
     *
     * @param PackageName protected package name
     * @return true - if operation succeed, false - if operation failed
     * @throws RemoteException if the service connection is not established
     */
    synchronized public boolean removeProtectedProcess(String PackageName) throws RemoteException {

        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.removeProtectedProcess(PackageName);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.removeProtectedProcess(PackageName);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }
}
