/*
 * Receives the bind result for SecureStorage and stores the proxy in the field chosen by
 * pb.getRebrandType(), the same switch isServiceReadyImpl uses. It then wakes every thread waiting
 * on the shared timer monitor. A disconnect clears both fields, so service calls throw
 * RemoteException until the next connect.
 */
package com.symbol.securestorage.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.motorolasolutions.emdk.securestorage.ISecureStorageService;

class SecureStorageConnection implements ServiceConnection {
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		switch (SecureStorage.pb.getRebrandType()) {
		case 1:
			SecureStorage.mService1 = ISecureStorageService.Stub.asInterface( service );
			break;
			
		case 2:
			SecureStorage.mService2 = com.symbol.osx.securestorage.ISecureStorageService.Stub.asInterface( service );
			break;
			
		// With an unknown type no proxy is stored, but waiters are still woken and find the
		// service not ready.
		default:
			Log.e( "PB_SecureStorage", "Type Error: onServiceConnected SecureStorage" );
			break;
		}
		// Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
		synchronized( SecureStorage.timer ){
			SecureStorage.timer.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		SecureStorage.mService1 = null; 
		SecureStorage.mService2 = null;
	}

}
