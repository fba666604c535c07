/*
 * Receives the bind result for UsbModeChange and stores the proxy in the field chosen by
 * pb.getType(), the same switch isServiceReadyImpl uses. It then wakes every thread waiting on the
 * shared timer monitor. A disconnect clears both fields, so service calls throw RemoteException
 * until the next connect.
 */
package com.symbol.proxyapi.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.motorolasolutions.emdk.multiuser.IMultiUserManager;

class UsbModeChangeConnection implements ServiceConnection {
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// called when the service is bound.
		switch (UsbModeChange.pb.getType()) {
		case 1:
			UsbModeChange.mService1 = IMultiUserManager.Stub.asInterface( service );
			break;
			
		case 2:
			UsbModeChange.mService2 = com.symbol.osx.multiuser.IMultiUserManager.Stub.asInterface( service );
			break;
			
		// With an unknown type no proxy is stored, but waiters are still woken and find the
		// service not ready.
		default:
			break;
		}
		// Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
		synchronized( UsbModeChange.timer ){
			UsbModeChange.timer.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		UsbModeChange.mService1 = null; 
		UsbModeChange.mService2 = null;
	}

}
