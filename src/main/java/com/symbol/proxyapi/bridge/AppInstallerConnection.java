package com.symbol.proxyapi.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.motorolasolutions.emdk.proxyframework.IAppInstallerService;

/**
 * Implementation of ServiceConnection Interface Used to Bind a service Class
 * 
 * 
 */
class AppInstallerConnection implements ServiceConnection {

	public AppInstallerConnection() {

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
		switch (AppInstaller.pb.getType()) {
			case 1:
				AppInstaller.mService1 = IAppInstallerService.Stub.asInterface(service);
				break;
			case 2:
				AppInstaller.mService2 = com.symbol.osx.proxyframework.IAppInstallerService.Stub.asInterface(service);
				break;
			default:
				Log.e("PB_AppInstaller", "Type Error: onServiceConnected IAppInstallerService");
				break;
		}
		// Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
		synchronized (AppInstaller.timer) {
			AppInstaller.timer.notifyAll();
		}

	}

	/**
	 * Function to perform actions once the service is disconnected.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Clears both regardless of type; Android calls onServiceConnected again if the service
		// comes back.
		AppInstaller.mService1 = null;
		AppInstaller.mService2 = null;
	}
}
