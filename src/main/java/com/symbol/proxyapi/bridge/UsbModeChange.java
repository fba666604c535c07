package com.symbol.proxyapi.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorolasolutions.emdk.multiuser.IMultiUserManager;

import java.util.Timer;

/**
* @file		UsbModeChange.java
* @brief	The UsbModeChange Class is used to register for UsbModeChange classes with EMDK. 
* 
*/

/**
* The UsbModeChange Class is used to register for UsbModeChange classes with EMDK.
*/
public class UsbModeChange {  
	 
	private static final String TAG = "PB_UsbModeChange"; 
	private static final boolean DBG = false;

	private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.IMultiUserManager";
	private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.IMultiUserManager"; // For OSX
	
	private final String BIND_ERROR = "Not Bound with Service"; 
		
	/**
	 * Set by UsbModeChangeConnection on connect and cleared on disconnect or unbind. Only the
	 * field that matches pb.getType() is ever filled.
	 */
	static IMultiUserManager mService1 = null; 
	static com.symbol.osx.multiuser.IMultiUserManager mService2 = null; 
	static ProxyBridge pb = null;
	
	private static Context mContext = null;

	private static UsbModeChange mInstance = null;	 
	/**
	 * One Timer is shared by every wait in this class. Waiting callers block on its monitor, and
	 * the wait tasks and the connection notify that same monitor.
	 */
	static Timer timer = new Timer(); 
	/**
	 * This is static so the callbacks can write the static service fields no matter which instance
	 * bound them.
	 */
	private static ServiceConnection mConnection = new UsbModeChangeConnection();

	/**
	 * pb must be set here before bindService runs, because bindService switches on pb.getType().
	 * Only the application context is kept, so a passed Activity is not held.
	 */
	private UsbModeChange( Context context ) { 
		pb = ProxyBridge.initProxyBridge( );
		mContext = context.getApplicationContext(); 
	}
	
	/**
	* To get the singleton UsbModeChange object. Starts binding to the service
	* without waiting for the connection.
	* @param context The Android application context.
	* @return UsbModeChange instance, or null if context is null
	* @see	UsbModeChange
	*/
	 
	/* non blocking call to get an instance */
	public static synchronized UsbModeChange getInstance( Context context ) {
		if ( context == null ) {
			Log.e( TAG, "Error received Null Context" );
			return null;
		}
		
		if ( mInstance == null ) {
			mInstance = new UsbModeChange( context );
		}
		// bindService runs on every call, not only the first. The connection arrives later, so the
		// returned object may not be ready yet.
		bindService();
		return mInstance;
	}
	
	/* blocking call to get an instance */
	public static synchronized UsbModeChange getInstanceBlocking( Context context, long timeout_milis ) {
		if ( context == null ) {
			Log.e( TAG, "Error received Null Context" );
			return null;
		}
		
		if ( mInstance == null ) {
			mInstance = new UsbModeChange( context );			
		}
		bindService();
		// The connection is delivered on the main thread, so a wait there could never see it.
		if ( isServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper() ) {
			return mInstance;
		}
		else {
			// Timeouts below 30 ms are raised to 30. For example, a timeout of 0 or -5 waits 30
			// ms.
			if ( timeout_milis < 30 ){
				timeout_milis = 30;
			}
			
			timer.schedule(new UsbModeChangeWaitTask(), timeout_milis);
			// wait releases only the timer monitor. The class lock stays held, so other
			// static synchronized calls block until the wait ends.
			synchronized (timer) {
				try {
					// The scheduled task notifies this monitor at the timeout, and the connection
					// when the service connects sooner; an interrupt ends the wait early.
					long left = timeout_milis, deadline = SystemClock.uptimeMillis() + timeout_milis;
					while (left > 0 && !isServiceReadyImpl()) {
						timer.wait(left);
						left = deadline - SystemClock.uptimeMillis();
					}
				}  catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			
			// This is returned whether or not the service connected, so callers must check
			// isServiceReady.
			return mInstance;
		}			
	}
	
	/**
     * Inform EMDK that the user has finished this instance , so that it can be freed. 
     * @see #getInstance 
     * @see #getInstanceBlocking
     * @see #isServiceReady
     * @see #waitForService
     * 
     */

	public synchronized void freeInstance() {
		unbindService();
		// After this, the next getInstance builds a new object and binds again.
		mInstance = null;
	}
	
	/* return true if the service is ready without timeout;  
	 * return false otherwise 
	 */
	public synchronized boolean isServiceReady() {
		return isServiceReadyImpl();
	}
	
	/**
	* Caller will block on this untill the service is connected or timeout occurs.
	* Not on the main thread, where the connection is delivered.
	* @param timeout_milis time to wait for the service, in milliseconds (at least 30)
	* @return A boolean value.<br>
	* true or false:<br>
	*		     true if the service is ready.<br>
	*		     false otherwise after the timeout.<br>
	* @see	UsbModeChange 
	* 
	*/
	public synchronized boolean waitForService( long timeout_milis ) {
		if ( isServiceReadyImpl() ) {
			return true;
		}
		else if ( Looper.myLooper() == Looper.getMainLooper() ) {
			// The connection is delivered on the main thread, so a wait there could never see it.
			return false;
		}
		else {
			if ( timeout_milis < 30 ){
				timeout_milis = 30;
			}
			
			// notifyAll on the shared Timer wakes every waiter. Woken by another caller's
			// shorter timeout, this wait waits again until its own.
			timer.schedule(new UsbModeChangeOwnedWaitTask(this), timeout_milis);
			synchronized (timer) {
				try {
					long left = timeout_milis, deadline = SystemClock.uptimeMillis() + timeout_milis;
					while (left > 0 && !isServiceReadyImpl()) {
						timer.wait(left);
						left = deadline - SystemClock.uptimeMillis();
					}
				}  catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			// Readiness is checked again because waking does not mean the service connected.
			if ( this.isServiceReady() ) {
				return true;
			}
			else {
				return false;
			}
		}			
	}	
	
	private static void bindService( ) {
		// Types 1 and 2 choose the intent. Any other type binds nothing, so isServiceReady stays
		// false.
		switch (pb.getType()) {
		case 1:
			mContext.bindService( explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE );
			break;
		
		case 2:
			mContext.bindService( explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE );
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
	
	private void unbindService( ) {
		if ( mConnection != null ) {
			try {
				mContext.unbindService(mConnection);
			} catch ( IllegalArgumentException e ) {
				// Not bound: freed before, or no bind was made for this type.
			}
		}
		// An explicit unbind does not call onServiceDisconnected, so the fields are cleared here.
		mService1 = null;
		mService2 = null;
	}
	
	private static boolean isServiceReadyImpl() {
		// This must switch on the same getType() as bindService and the connection callback, or
		// the field checked here is never the one set. It takes no class lock: waitForService
		// calls it holding the timer monitor, which getInstanceBlocking takes while holding
		// the class lock.
		switch (pb.getType()) {
		// OEM 
		case 1:
			if ( mService1 == null ) {
				Log.e( TAG, "Service1 is not Ready" );
				return false;
			}
			break;
			
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				Log.e( TAG, "Service2 is not Ready" );
				return false;
			}
			break;
			
		default:
			Log.e( TAG, "Type Error: isServiceReady" );
			return false;
		}
		return true;
	}
	
	/**
	 * Get the ADB debug settings of the device.
	 * @return True(ON) | False(OFF) ADB debug settings
	 * @throws RemoteException
	 */

	public synchronized boolean getAdbDebugMode() throws RemoteException {		
		switch (pb.getType()) {
		// OEM 
		case 1:		
			if ( mService1 == null ) {
				// A missing binding is also reported as RemoteException, so callers handle one
				// exception type for it and for failed remote calls.
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.getAdbDebugMode();
		
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.getAdbDebugMode();	
		
		default:
			// Types other than 1 and 2 fail every service call.
			throw new RemoteException( "Error: Unable to find MX version" );	
		}
	}
	
	/**
	 * Set the ADB debug setting of the device.
	 * @param on  Set ADB debug mode ON if True                  
	 * @return the result reported by the service
	 * @throws RemoteException
	 */

	public synchronized boolean setAdbDebugMode (boolean on) throws RemoteException {		
		switch (pb.getType()) {
		// OEM 
		case 1:		
			if ( mService1 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.setAdbDebugMode(on);
		
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.setAdbDebugMode(on);			

		default:
			throw new RemoteException( "Error: Unable to find MX version" );	
		}	
	}

	/**
	 * Enable or disble USB mass storage mode.  
	 * @param enable  Enable USB mass storage if True
	 * @return the result reported by the service
	 * @throws RemoteException
	 */

	public synchronized boolean setUsbMassStorageMode(boolean enable) throws RemoteException {		
		switch (pb.getType()) {
		// OEM 
		case 1:		
			if ( mService1 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.setUsbMassStorageMode(enable);
		
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.setUsbMassStorageMode(enable);			

		default:
			throw new RemoteException( "Error: Unable to find MX version" );	
		}
	}
	
	/**
	 * To get the USB mass storage mode settings of the device.
	 * @return True (ON) | False(OFF)   USB mass storage mode settings
	 * @throws RemoteException
	 */

	public synchronized boolean getUsbMassStorageMode() throws RemoteException {		
		switch (pb.getType()) {
		// OEM 
		case 1:		
			if ( mService1 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.getUsbMassStorageMode();
		
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.getUsbMassStorageMode();			

		default:
			throw new RemoteException( "Error: Unable to find MX version" );	
		}
	}
}
