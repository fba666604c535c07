package com.symbol.securestorage.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorolasolutions.emdk.securestorage.ISecureStorageService;

import java.util.Timer;

/**
* @file		SecureStorage.java
* @brief	The SecureStorage Class is used to register for SecureStorage classes with EMDK. 
* 
*/

/**
* The SecureStorage Class is used to register for SecureStorage classes with EMDK.
*
*/
public class SecureStorage {
		 
	private static final String TAG = "PB_SecureStorage"; 
	private static final boolean DBG = false;

	private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.securestorage.SecureStorageController";
	private static final String BIND_SERVICE_2 = "com.symbol.osx.securestorage.SecureStorageController"; // For OSX

	private final String BIND_ERROR = "Not Bound with Service"; 
		
	/**
	 * Set by SecureStorageConnection on connect and cleared on disconnect or unbind. Only the
	 * field that matches pb.getRebrandType() is filled.
	 */
	static ISecureStorageService mService1 = null; 
	static com.symbol.osx.securestorage.ISecureStorageService mService2 = null; 
		
	static ProxyBridge pb = null;
	
	private static Context mContext = null;
	
	private static SecureStorage mInstance = null;	 
	/**
	 * One Timer is shared by every wait in this class. Waiters block on its monitor, and the wait
	 * tasks and the connection notify it.
	 */
	static Timer timer = new Timer(); 
	
	/**
	 * This is static so the callbacks can write the static service fields for any instance.
	 */
	private static ServiceConnection mConnection = new SecureStorageConnection();

	/**
	 * pb must be set before bindService runs, because bindService switches on pb.getRebrandType().
	 * Only the application context is kept, so a passed Activity is not held.
	 */
	private SecureStorage( Context context ) { 
		pb = ProxyBridge.initProxyBridge( );
		mContext = context.getApplicationContext(); 
	}
	
	public static synchronized SecureStorage getInstance( Context context ) {
		if ( context == null ) {
			Log.e( TAG, "Error received Null Context" );
			return null;
		}
		
		if ( mInstance == null ) {
			mInstance = new SecureStorage( context );
			
		}
		// Binds on every call, not only the first. The connection arrives later, so the object may
		// not be ready yet.
		bindService();
		return mInstance;
	}
	
	/* blocking call to get an instance */
	public static synchronized SecureStorage getInstanceBlocking( Context context, long timeout_milis ) {
		if ( context == null ) {
			Log.e( TAG, "Error received Null Context" );
			return null;
		}
		
		if ( mInstance == null ) {
			mInstance = new SecureStorage( context );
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
			timer.schedule(new SecureStorageWaitTask(), timeout_milis);
			// wait releases only this monitor. The class lock stays held, so other static
			// synchronized calls block until the wait ends.
			synchronized (timer) {
				try {
					// The scheduled task notifies this monitor at the timeout, and the connection
					// when the service connects sooner.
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
     * 
     * @see #getInstance 
     * @see #getInstanceBlocking
     * @see #isServiceReady
     * @see #waitForService
     * 
     */
	public synchronized void freeInstance() {
		unbindService();
		// The next getInstance builds a new object and binds again.
		mInstance = null;
	}
	
	/** 
     * Check if the service is ready.
     * @return true if the service is ready without timeout;  false otherwise 
     * 
     * @see #getInstance 
     * @see #getInstanceBlocking
     * @see #freeInstance
     * @see #waitForService
     * 
     */
	public synchronized boolean isServiceReady() {
		return isServiceReadyImpl();
	}
	
	/**
	* Caller will block on this untill the service is connected or timeout occurs.
	* Not on the main thread, where the connection is delivered.
	* 
	* @param timeout_milis time to wait for the service, in milliseconds (at least 30)
	* @return return true if the service is ready, false otherwise after the timeout
	* 
	* @see #getInstance 
	* @see #getInstanceBlocking
	* @see #isServiceReady
	* @see #freeInstance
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
			// notifyAll on the shared Timer wakes every waiter. Woken by another caller's shorter
			// timeout, this wait waits again until its own.
			timer.schedule(new SecureStorageOwnedWaitTask(this), timeout_milis);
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
		// Types 1 and 2 choose the intent. Any other type only logs and binds nothing.
		switch (pb.getRebrandType()) {
		case 1:
			mContext.bindService( explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE );
			break;
			
		case 2:
			mContext.bindService( explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE );
			break;
			
		default:
			Log.e( TAG, "Type Error: After bindService of PB SecureStorage" );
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
		// This must use the same getRebrandType() as bindService and SecureStorageConnection, or
		// the field checked is never the one set. It takes no class lock: waitForService calls it
		// holding the timer monitor, which getInstanceBlocking takes while holding the class
		// lock.
		switch (pb.getRebrandType()) {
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
	 * Get the exteranal Sdcard encryption state
	 * @return true if SD card is encrypted else false
	 */
	public synchronized boolean getSdcardEncryptionState( ) throws RemoteException {
		switch (pb.getRebrandType()) {
		// OEM 
		case 1:
			if ( mService1 == null ) {
				// A missing binding is also reported as RemoteException, so callers handle one
				// exception type for both cases.
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.getSdcardEncryptionState();
			
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.getSdcardEncryptionState();
			
		// Types other than 1 and 2 fail every service call.
		default:
			Log.e( TAG, "Type Error : getSdcardEncryptionState" );
			throw new RemoteException( "Error: Unable to find MX version" );
		}	
	}

	/**
     * Encrypt/Decrypt the exteranal Sdcard of the device
     * @param password : Password for ecnryption and decryption of the storage card
     * @return true if encryption/Decryption is success else false
     * 
     * @see #getSdcardEncryptionState
     * 
     */
	public synchronized boolean encryptSdcard(String password) throws RemoteException {
		switch (pb.getRebrandType()) {
		// OEM 
		case 1:
			if ( mService1 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.encryptSdcard(password);
			
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.encryptSdcard(password);			

		default:
			Log.e( TAG, "Type Error : encryptSdcard" );
			throw new RemoteException( "Error: Unable to find MX version" );
		}	
	}

	/** Install a key used for the storage card encryption.
     * @param key :Private key
     * @param name :Name of the private key
     * @return true if key is installed else false
     * 
     * @see #encryptSdcard
     * @see #getSdcardEncryptionState
     */
	public synchronized boolean installEncryptKey(String key, String name) throws RemoteException {
		switch (pb.getRebrandType()) {
		// OEM 
		case 1:
			if ( mService1 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService1.installEncryptKey(key, name);
			
		// OSX devices
		case 2:
			if ( mService2 == null ) {
				throw new RemoteException( BIND_ERROR );
			}
			return mService2.installEncryptKey(key, name);			

		default:
			Log.e( TAG, "Type Error : encryptSdcard" );
			throw new RemoteException( "Error: Unable to find MX version" );
		}	
	}	
	
}
