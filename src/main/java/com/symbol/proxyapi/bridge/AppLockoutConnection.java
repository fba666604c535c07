package com.symbol.proxyapi.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.motorolasolutions.emdk.proxyframework.IAppLockoutService;

/**
 * Implementation of ServiceConnection Interface Used to Bind a service Class
 * 
 */
class AppLockoutConnection implements ServiceConnection {

	public AppLockoutConnection() {

	}

	/**
	 * Function to perform necessary actions once after bind service This function will be called when the CallBack of the
	 * bindService from the module
	 * 
	 * @param className
	 *            : Component name that has been bound to
	 * @param service
	 *            : IBinder parameter for the corresponding component
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The handle is stored under the type read at callback time, on the main thread; any other
		// type leaves both handles null.
		switch (AppLockout.pb.getType()) {
			case 1:
				AppLockout.mService1 = IAppLockoutService.Stub.asInterface(service);
				break;
			case 2:
				AppLockout.mService2 = com.symbol.osx.proxyframework.IAppLockoutService.Stub.asInterface(service);
				break;
			default:
				Log.e("PB_AppLockout", "Type Error: onServiceConnected IAppLockoutService");
				break;
		}
		// Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
		synchronized (AppLockout.timer) {
			AppLockout.timer.notifyAll();
		}

	}

	/**
	 * Function to perform actions once the service is disconnected.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Clears both regardless of type; Android calls onServiceConnected again if the service
		// comes back.
		AppLockout.mService1 = null;
		AppLockout.mService2 = null;
	}
}
