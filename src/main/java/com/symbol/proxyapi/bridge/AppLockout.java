package com.symbol.proxyapi.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorolasolutions.emdk.proxyframework.IAppLockoutService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that binds to one of two app-lockout services and forwards calls to the one
 * pb.getType() selects: 1 for the motorolasolutions interface, 2 for the symbol.osx one.
 */
public class AppLockout {
	/**
	 * Set by AppLockoutConnection on connect and cleared on disconnect or unbind; only the field
	 * matching the type is set.
	 */
	static IAppLockoutService			mService1	= null;
	static com.symbol.osx.proxyframework.IAppLockoutService	mService2	= null;

	static ProxyBridge					pb			= null;
	private static Context						mContext	= null;
	private static AppLockout					mInstance	= null;

	private static final String					TAG			= "PB_AppLockout";
	private static final boolean				DBG			= false;

	private final String						BIND_ERROR	= "Not Bound with Service";

	/**
	 * Used only by isHomeKeyDisabled for type 1.
	 */
	private final String						SUPPORT_ERROR	= "Not Supported";
	
	private static final String				BIND_SERVICE_1	= "com.motorolasolutions.emdk.proxyframework.IAppLockoutService";
	private static final String				BIND_SERVICE_2	= "com.symbol.osx.proxyframework.IAppLockoutService";

	/**
	 * Shared by all waits; each wait schedules its own one-shot task on it.
	 */
	static Timer								timer	= new Timer();

	private static ServiceConnection			mConnection	= new AppLockoutConnection();

	/**
	 * The application context of the first context passed is kept until freeInstance clears the
	 * instance; later calls with another context still bind through this one.
	 */
	private AppLockout(Context context) {
		pb = ProxyBridge.initProxyBridge();
		mContext = context.getApplicationContext();
	}

	/**
	 * Provides handle to initialized proxy object
	 * 
	 * @param context
	 * @return AppLockout handle to initialized proxy object,null object returned on failures
	 */
	public synchronized static AppLockout getInstance(Context context) {
		if (context == null) {
			Log.e(TAG, "Error received Null Context");
			return null;
		}

		if (mInstance == null) {
			mInstance = new AppLockout(context);
		}

		// Runs on every call, not only the first, so a call after a disconnect asks to bind again.
		bindService();
		return mInstance;
	}

	/**
	 * Provides handle to initialized proxy object, waiting up to the given timeout (at least 30 ms) if the service
	 * is not yet connected. Not on the main thread, where the connection is delivered.
	 * 
	 * @param context
	 * @param timeOutMs
	 * @return AppLockout handle to initialized proxy object, null object returned on failures
	 */
	public synchronized static AppLockout getInstanceBlocking(Context context, long timeOutMs) {
		if (context == null) {
			Log.e(TAG, "Error received Null Context");
			return null;
		}

		if (mInstance == null) {
			mInstance = new AppLockout(context);
		}

		bindService();
		// The connection is delivered on the main thread, so a wait there could never see it.
		if (isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) {
			return mInstance;
		}

		// For example, 0 or -5 becomes 30.
		if (timeOutMs < 30L) {
			timeOutMs = 30L;
		}
		// The wait below ends when AppLockoutConnection notifies the timer on connect, or at the
		// timeout, when this task fires.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (timer) {
					// notifyAll wakes every thread waiting on the shared timer, including waits
					// started by other calls; those wait again until their own timeout.
					timer.notifyAll();
				}
			}

		}, timeOutMs);

		synchronized (timer) {
			try {
				// wait releases only the timer's monitor, not the class lock, so other static
				// synchronized calls block until the wait ends.
				long left = timeOutMs, deadline = SystemClock.uptimeMillis() + timeOutMs;
				while (left > 0 && !isServiceReadyImpl()) {
					timer.wait(left);
					left = deadline - SystemClock.uptimeMillis();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}

		// Returned even if the service is still not connected; callers check isServiceReady.
		return mInstance;
	}

	/**
	 * Frees handle to initialized proxy object
	 */
	public synchronized void freeInstance() {
		// The next getInstance builds a new instance and binds again.
		unbindService();
		mInstance = null;
	}

	/**
	 * Check for the Service Availability
	 * 
	 * @return the boolean status of the service Availability
	 */
	public synchronized boolean isServiceReady() {
		return isServiceReadyImpl();
	}

	/**
	 * Waits up to the given timeout (at least 30 ms) for the PB service, then reports whether it is ready.
	 * Not on the main thread, where the connection is delivered.
	 * @param timeOutMs
	 * @return boolean : Returns the status of PB Service. true : service available. false: service unavailable
	 */
	public synchronized boolean waitForService(long timeOutMs) {
		if (isServiceReadyImpl()) {
			return true;
		}
		// The connection is delivered on the main thread, so a wait there could never see it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}

		if (timeOutMs < 30L) {
			timeOutMs = 30L;
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (timer) {
					timer.notifyAll();
				}
			}

		}, timeOutMs);

		synchronized (timer) {
			try {
				long left = timeOutMs, deadline = SystemClock.uptimeMillis() + timeOutMs;
				while (left > 0 && !isServiceReadyImpl()) {
					timer.wait(left);
					left = deadline - SystemClock.uptimeMillis();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		// Re-checks after the wait, so this is true if the service connected meanwhile.
		return isServiceReady();

	}

	/**
	 * Function to bind with the PB service
	 */
	private static void bindService() {
		// Any type other than 1 or 2 only logs, and no bind is attempted, so the service never
		// becomes ready.
		switch (pb.getType()) {
			case 1:
				mContext.bindService(explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE);
				break;
			case 2:
				mContext.bindService(explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE);
				break;
			default:
				Log.e(TAG, "Type Error: After bindService of PB IAppLockoutService");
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
	 * Function to Unbind with the PB service
	 */
	private void unbindService() {
		try {
			if (mConnection != null)
				mContext.unbindService(mConnection);
		} catch (IllegalArgumentException e) {
			// Not bound: freed before, or no bind was made for this type.
		}
		// Android does not call onServiceDisconnected for an explicit unbind, so the handles are
		// cleared here.
		mService1 = null;
		mService2 = null;
	}

	/**
	 * Function to Check for PB Service Availability
	 * 
	 * @return boolean : Returns the status of PB Service. true : service available. false: service unavailable
	 */
	private static boolean isServiceReadyImpl() {
		// An unknown type counts as not ready. Takes no class lock: waitForService calls it holding
		// the timer's monitor, which getInstanceBlocking takes while holding the class lock.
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
	 * @see {@link IAppLockoutService.enableHomeKey()}
	 * @exception RemoteException
	 */
	public synchronized boolean enableHomeKey() throws RemoteException {
		// Returns the service's own result; a missing handle or unknown type throws
		// RemoteException instead of returning false.
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.enableHomeKey();
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.enableHomeKey();
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * @see {@link IAppLockoutService.disableHomeKey()}
	 * @exception RemoteException
	 */
	public synchronized boolean disableHomeKey() throws RemoteException {
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.disableHomeKey();
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.disableHomeKey();
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * Only available on the com.symbol.osx.proxyframework service.
	 * @see {@link com.symbol.osx.proxyframework.IAppLockoutService.isHomeKeyDisabled()}
	 * @exception RemoteException
	 */
	public synchronized boolean isHomeKeyDisabled() throws RemoteException {
		// Type 1 throws even when bound, with SUPPORT_ERROR rather than BIND_ERROR as the message,
		// so callers can tell the two apart only by message.
		switch (pb.getType()) {
			case 1:
				throw new RemoteException(SUPPORT_ERROR);

			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.isHomeKeyDisabled();

			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * @see {@link IAppLockoutService.addApplicationToGroup(String, String)}
	 * @exception RemoteException
	 */

	public synchronized boolean addApplicationToGroup(String packageName, String groupName) throws RemoteException {
		// Both names go to the service unchanged; no null or empty check is made here.
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.addApplicationToGroup(packageName, groupName);
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.addApplicationToGroup(packageName, groupName);
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * @see {@link IAppLockoutService.disableApplicationLock()}
	 * @exception RemoteException
	 */
	public synchronized boolean disableApplicationLock() throws RemoteException {
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.disableApplicationLock();
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.disableApplicationLock();
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * @see {@link IAppLockoutService.enableApplicationLock()}
	 * @exception RemoteException
	 */
	public synchronized boolean enableApplicationLock() throws RemoteException {
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.enableApplicationLock();
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.enableApplicationLock();
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

	/**
	 * @see {@link IAppLockoutService.isAppLockEnabled()}
	 * @exception RemoteException
	 */
	public synchronized boolean isAppLockEnabled() throws RemoteException {
		switch (pb.getType()) {
			case 1:
				if (mService1 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService1.isAppLockEnabled();
			case 2:
				if (mService2 == null) {
					throw new RemoteException(BIND_ERROR);
				}
				return mService2.isAppLockEnabled();
			default:
				throw new RemoteException("Error: Unable to find MX version");
		}
	}

}
