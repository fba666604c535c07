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

import com.motorolasolutions.emdk.proxyframework.IPrivilegedCommandRunner;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The PrivilegedCommandRunner class provides APIs to execute commands through a privileged service.
 */

public class PrivilegedCommandRunner {
    private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.IPrivilegedCommandRunner";
    private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.IPrivilegedCommandRunner";
    private final String BIND_ERROR = "Not Bound with Service";
    private static final String TAG = "PB_PrivilegedCommandRunner";
    private static final boolean DBG = false;

    /**
     * Only the field matching pb.getType() is set. The static connection writes here, so all
     * callers share one binder.
     */
    static IPrivilegedCommandRunner mService1 = null;
    static com.symbol.osx.proxyframework.IPrivilegedCommandRunner mService2 = null;
    static ProxyBridge pb = null;

    private static Context mContext = null;
    private static PrivilegedCommandRunner mInstance = null;

    static Timer timer = new Timer();

    /**
     * An unknown type is ignored here without a log, which leaves both fields null so every call
     * throws.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            switch (pb.getType()) {
                case 1:
                    mService1 = IPrivilegedCommandRunner.Stub.asInterface(service);
                    break;
                case 2:
                    mService2 = com.symbol.osx.proxyframework.IPrivilegedCommandRunner.Stub.asInterface(service);
                    break;
                default:
                    break;
            }
            // Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
            synchronized (timer) {
                timer.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService1 = null;
            mService2 = null;
        }
    };

    /**
     * This overwrites the static pb and mContext. It runs only while mInstance is null, so later
     * contexts are ignored. Only the application context is kept, so a passed Activity is not held.
     */
    private PrivilegedCommandRunner(Context context) {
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
    public synchronized static PrivilegedCommandRunner getInstance(Context context) {
        if (context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if (mInstance == null)
            mInstance = new PrivilegedCommandRunner(context);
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
    public synchronized static PrivilegedCommandRunner getInstanceBlocking(Context context, long timeout) {
        if (context == null) {
            Log.e(TAG, "Error received Null Context");
            return null;
        }

        if (mInstance == null)
            mInstance = new PrivilegedCommandRunner(context);
        // A bind is requested on every call, even when the instance already exists.
        bindService();

        // The connection is delivered on the main thread, so a wait there could never see it.
        if (isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) {
            return mInstance;
        }

        // This is the same 30 ms floor as in MultiUser, and it also keeps Timer.schedule from
        // rejecting a negative delay.
        if (timeout < 30) timeout = 30;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    timer.notifyAll();
                }
            }
        }, timeout);

        // The wait ends when the connection notifies timer or the timeout passes. The task's
        // notifyAll also wakes other waiters on timer, which wait again until their own
        // timeout. The class lock stays held throughout.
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
        // Returned whether connected or not, so check isServiceReady first.
        return mInstance;
    }

    /**
     * Free up the instance earlier, if you do not intend to use EMDK connectivity
     */
    public synchronized void freeInstance() {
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

        // wait() releases timer but not the instance lock, so other calls on this object block
        // for the wait.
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
            default:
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
        if (mConnection != null) {
            // This throws IllegalArgumentException if the connection is not currently bound, such
            // as after an earlier freeInstance; there is nothing to release then. The fields are
            // cleared below because unbinding does not call onServiceDisconnected.
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
            }
        }
        mService1 = null;
        mService2 = null;
    }

    /**
     * Takes no class lock: waitForService calls it holding the timer monitor, which
     * getInstanceBlocking takes while holding the class lock.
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
     * Execute command through the privileged service.
     *
     * @param cmd Command to execute
     * @return return process id after successful call
     * @throws RemoteException if the service connection is not established
     */
    synchronized public int execute(String cmd) throws RemoteException {

        // Dispatch works as in MultiUser: a null binder throws RemoteException with BIND_ERROR, an
        // unknown type throws, and the remote call's own RemoteException propagates. cmd is
        // forwarded unchecked.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.execute(cmd);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.execute(cmd);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }

    /**
     * Reads which process id associated output from system.
     * Should use the process id returned from function <code>execute</code> as process id.
     *
     * @param pid      Process id that is associated with read data
     * @param buff     Buffer to read
     * @param buffSize Size of buffer you wish to read
     * @return return bytes read after successful call
     * @throws RemoteException if the service connection is not established
     */
    synchronized public int readOutput(int pid, byte[] buff, int buffSize) throws RemoteException {
        // Pass a pid returned by execute on the same service. buffSize is forwarded as given and
        // is not compared with buff.length.
        switch (pb.getType()) {
            case 1:
                if (mService1 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService1.readOutput(pid, buff, buffSize);
            case 2:
                if (mService2 == null) {
                    throw new RemoteException(BIND_ERROR);
                }
                return mService2.readOutput(pid, buff, buffSize);
            default:
                throw new RemoteException("Error: Unable to find MX version");
        }
    }
}
