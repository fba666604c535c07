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

import com.motorolasolutions.emdk.proxyframework.ICertInstallerService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *	Class for CertInstaller Service. 
 */
public class CertInstaller {

	private static final String TAG = "PB_CertInstaller";

	private static final boolean DBG = false;

	/**
	 * Only one of these proxies is used at a time, chosen by pb.getType(): type 1 uses mService1
	 * and type 2 uses mService2. Both are static, so every instance shares them, and they are
	 * cleared together on disconnect or unbind.
	 */
	static com.motorolasolutions.emdk.proxyframework.ICertInstallerService mService1 = null;
	static com.symbol.osx.proxyframework.ICertInstallerService mService2 = null;

	private final String BIND_ERROR = "Not Bound with Service";

	/**
	 * Intent actions for bindService(), one per type, matching the proxy field that
	 * onServiceConnected fills.
	 */
	private static final String BIND_SERVICE_1 = "com.motorolasolutions.emdk.proxyframework.ICertInstallerService";
	private static final String BIND_SERVICE_2 = "com.symbol.osx.proxyframework.ICertInstallerService";

	static ProxyBridge pb = null;
	private static Context mContext = null;
	private static CertInstaller mInstance = null;
	
	/**
	 * Shared by every wait in this class. Its task thread wakes a waiting caller by notifying this
	 * object's monitor.
	 */
	static Timer timer = new Timer();
	
	//==================================< Constructor > ===================================
	//
	private CertInstaller(Context context)
	{
		// pb and mContext are static and are set only when the singleton is created. A context
		// passed to later getInstance calls is ignored until freeInstance() clears the singleton;
		// only its application context is kept, so no Activity outlives its screen.
		pb  = ProxyBridge.initProxyBridge();
		mContext = context.getApplicationContext() ;
	}
	//=================================< Get Instance > ====================================
	//
	public synchronized static CertInstaller getInstance(Context context){
		// A null context returns null without creating the instance or binding.
		if(context ==null ){
			Log.e(TAG, "Error received Null Context");
			return null;
		}
		else
			if (mInstance == null)
				 mInstance = new CertInstaller(context);
		// Every call sends a new bind request, even when the instance already exists. Binding is
		// asynchronous: the proxy is set later in onServiceConnected, so the returned instance may
		// not be ready yet.
		bindService();		
		return mInstance ;
	}
	//===========================< Get Instance Blocking > ==========================================
	//
	public synchronized static CertInstaller getInstanceBlocking(Context context, long timeout){
		
		if(context == null ){
			Log.e(TAG, "Error received Null Context");
			return null;
		}
		
		if (mInstance == null) mInstance =  new CertInstaller(context);
		
		bindService();

		// If the service is already connected, this returns at once without waiting. So it does on
		// the main thread, where the connection is delivered, as a wait there could never see it.
		if(IsServiceReadyImpl() || Looper.myLooper() == Looper.getMainLooper()) return mInstance;
		
		// Example: a timeout of 0 or -5 becomes 30 ms, while 500 stays 500 ms.
		if(timeout <30l) timeout=30l; // Minimum Check Time will be 30ms.
			
		// This task wakes the wait below at the timeout; onServiceConnected notifies timer
		// too, so the wait ends as soon as the service connects.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {	
				synchronized (timer) {
					timer.notifyAll();
				}				
			}		
		} , timeout);

		// The wait releases only the timer monitor. The class lock stays held, so other static
		// synchronized calls block until the wait ends. A wake-up from another wait's task only
		// makes it wait again until its own timeout.
		synchronized (timer) {
			try {
				long left = timeout, deadline = SystemClock.uptimeMillis() + timeout;
				while (left > 0 && !IsServiceReadyImpl()) {
					timer.wait(left);
					left = deadline - SystemClock.uptimeMillis();
				}
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the flag is set again for the caller.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}	

		// Returns the instance whether or not the service connected; callers must check
		// isServiceReady() before using the API methods.
		return mInstance;
	}
	//=================================< Free Instance > =====================================
	//
	public synchronized void freeInstance(){		 
		// Unbinds before clearing the singleton. The next getInstance creates a fresh instance and
		// takes the new context.
		unbindService();
		mInstance = null;

	}	
	//===========================< Checks whether Service is Ready > =================================
	//
	public synchronized boolean isServiceReady(){
		return IsServiceReadyImpl();
	}
	//===========================< Blocks Until Service is Ready > =================================
	//
	public synchronized boolean waitForService(long timeout){
		
		if(IsServiceReadyImpl())return true;
		// The connection is delivered on the main thread, so a wait there could never see it.
		if(Looper.myLooper() == Looper.getMainLooper()) return false;
		
		if(timeout <30l) timeout=30l; // Minimum Check Time will be 30ms.
			
		timer.schedule(new TimerTask(){

			@Override
			public void run() {	
				synchronized (timer) {
					timer.notifyAll();
				}				
			}		
		} , timeout);

		synchronized (timer) {
			try {
				long left = timeout, deadline = SystemClock.uptimeMillis() + timeout;
				while (left > 0 && !IsServiceReadyImpl()) {
					timer.wait(left);
					left = deadline - SystemClock.uptimeMillis();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		// Reentrant on this instance's lock. The result reflects the connection state after the
		// wait.
		return isServiceReady();
	}
	//=======================< ServiceConnection of com.motorolasolutions.emdk.proxyframework.ICertInstallerService > ======================
	//
	private static ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The type read at connect time decides which field receives the binder. An unknown
			// type leaves both fields null, so IsServiceReadyImpl stays false.
			switch(pb.getType())
			{			
				case 1 :
					mService1 = ICertInstallerService.Stub.asInterface(service);
					break; 		
				case 2 :
					mService2 = com.symbol.osx.proxyframework.ICertInstallerService.Stub.asInterface(service);
					break;
				default:
					Log.e(TAG, "Type Error: onServiceConnected SecureStorage");
					break;
			}	
			// Ends a wait in getInstanceBlocking or waitForService, which needs only this monitor.
			synchronized (timer) {
				timer.notifyAll();
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			// Both proxies are cleared, so every API method throws BIND_ERROR until a new
			// connection arrives.
			mService1 = null;
			mService2 = null;
		}
	};	
	//================================< bindService > ====================================
	//
	private static void bindService() {
		// An unknown type only logs and sends no bind request.
		switch(pb.getType())
		{
			case 1 :
				mContext.bindService(explicitIntent(BIND_SERVICE_1), mConnection, Context.BIND_AUTO_CREATE);
				break;
			case 2 :
				mContext.bindService(explicitIntent(BIND_SERVICE_2), mConnection, Context.BIND_AUTO_CREATE);
				break;
			default:
				Log.e(TAG, "Type Error: After bindService of PB ICertInstallerService");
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
	//=======================< unbindService > ====================================
	//
	private void unbindService() {
		try {
			if(mConnection != null)
				mContext.unbindService(mConnection);
		} catch (IllegalArgumentException e) {
			// Not bound: freed before, or no bind was made for this type.
		}
		mService1 = null;
		mService2 = null;
	}
	//==================< Checks whether Services are Ready > ================================
	//
	private static boolean IsServiceReadyImpl() {
		// Returns true only when the proxy for the current type is non-null. It takes no class
		// lock: waitForService calls it holding the timer monitor, which getInstanceBlocking
		// takes while holding the class lock.
		switch(pb.getType())
		{
			case 1 :
				if(mService1 == null){
					Log.e(TAG,"Service1 is not Ready");
					return false;
				}
				break;
			case 2 :
				if(mService2 == null) {
					Log.e(TAG,"Service2 is not Ready");
					return false;
				}
				break;
			default:
				Log.e(TAG, "Type Error: isServiceReady");
				return false;
		}
		return true;	
	}

	// ========================================================
	//              API Methods
	// ========================================================

	/**
	 * Install CA Certificate in the specified Domain.
	 * @param alias  null terminated string containing the alias of CA Certificate
	 * @param bytes  array of bytes containing the encoded certificate
	 * @param domain  domain specifies reuse of key i.e domain username
	 * @return boolean success (true) or failure(false)
	 */
	public synchronized boolean installCACertificate (String alias, byte[] bytes, String domain) throws android.os.RemoteException { 
		// The initial ret is never returned: each case either stores the service result or throws.
		// A missing proxy throws RemoteException(BIND_ERROR), and an unknown type throws
		// RemoteException as well, so callers see one exception type for both.
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.installCACertificate(alias, bytes, domain);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.installCACertificate(alias, bytes, domain);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}
	/**
	 * Install a cert from a JKS KeyStore.
	 * @param bytes  key store bytes
	 * @param keystorePass  key store password
	 * @param privateKeyPass  private key password
	 * @param domain  domain specifies reuse of key i.e domain username
	 * @return int error code
	 */
	public synchronized int installCACertificatesFromKeyStore(byte[] bytes, String keystorePass, String privateKeyPass,
			String domain)
			throws android.os.RemoteException {
		// Same dispatch as installCACertificate. The 0 here is never returned by itself; the int
		// comes from the service unchanged.
		int ret = 0;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.installCACertificatesFromKeyStore(bytes,keystorePass,privateKeyPass,domain);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.installCACertificatesFromKeyStore(bytes,keystorePass,privateKeyPass,domain);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Remove CA Certificate from a Domain.
	 * @param alias  null terminated string containing the alias of CA Certificate
	 * @param domain  domain specifies reuse of key i.e domain username
	 * @return boolean success (true) or failure(false)
	 */
	public synchronized boolean removeCACertificate(String alias, String domain) throws android.os.RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.removeCACertificate(alias, domain);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.removeCACertificate(alias, domain);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Install Client Certificate.
	 * @param alias  null terminated string containing the alias of Client Certificate
	 * @param bytes  array of bytes containing the encoded certificate
	 * @return boolean success (true) or failure(false)
	 */
	public synchronized boolean installClientCertificate(String alias, byte[] bytes) throws android.os.RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.installClientCertificate(alias, bytes);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.installClientCertificate(alias, bytes);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Install client certs from a JKS KeyStore.
	 * @param bytes  key store bytes
	 * @param keystorePass  key store password
	 * @param privateKeyPass  private key password
	 * @return int error code
	 */
	public synchronized int installClientCertificatesFromKeyStore(byte[] bytes, String keystorePass, String privateKeyPass)
			throws android.os.RemoteException {
		int ret = 0;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.installClientCertificatesFromKeyStore(bytes,keystorePass,privateKeyPass);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.installClientCertificatesFromKeyStore(bytes,keystorePass,privateKeyPass);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Remove Client Certificate.
	 * @param alias  null terminated string containing the alias of Client Certificate
	 * @return boolean result from the service
	 */
	public synchronized boolean removeClientCertificate(String alias) throws android.os.RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.removeClientCertificate(alias);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.removeClientCertificate(alias);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}
	/**
	 * Install private keys from a JKS KeyStore.
	 * @param bytes  key store bytes
	 * @param keystoreFilepass  key store password
	 * @param privateKeyPass private key password
	 * @return int error code
	 */
	public synchronized int installPrivateKeysFromKeyStore(byte[] bytes, String keystoreFilepass,  String privateKeyPass)
			throws android.os.RemoteException {
		int ret =0;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.installPrivateKeysFromKeyStore(bytes,keystoreFilepass,privateKeyPass);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.installPrivateKeysFromKeyStore(bytes,keystoreFilepass,privateKeyPass);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Removes a private key.
	 * @param privateKeyPassword  null terminated string passed to the service
	 * @return boolean result from the service
	 */

	public synchronized boolean removePrivateKey(String privateKeyPassword) throws android.os.RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.removePrivateKey(privateKeyPassword);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.removePrivateKey(privateKeyPassword);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Gets the CA Certificate List
	 * @param domain  domain username
	 * @return list of CA Certificates
	 */
	public synchronized List<String> getCACertificateList(String domain) throws android.os.RemoteException {
		// The null here is never returned by itself; the list comes from the service as it was
		// returned.
		List<String> ret= null;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.getCACertificateList(domain);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.getCACertificateList(domain);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Gets the Client Certificate List
	 * @return list of Client Certificates
	 */
	public synchronized List<String> getClientCertificateList() throws android.os.RemoteException {
		List<String> ret= null ;	
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.getClientCertificateList();
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.getClientCertificateList();
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Gets the individual CA Certificate Information.
	 * @param domain  null terminated string containing the Domain name for CA Certificate
	 * @param alias  null terminated string containing the specific Issuer Name for CA Certificate
	 * @return byte array containing information of the CA certificate
	 */
	public synchronized  byte[] getCACertificateInfo(String domain, String alias) throws RemoteException {
		// The bytes come from the service as returned, with no decoding in this class.
		byte[] ret= null;	
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.getCACertificateInfo(domain,alias);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.getCACertificateInfo(domain,alias);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Gets the individual Client Certificate Information.
	 * @param alias  null terminated string containing the specific Issuer Name of Client Certificate
	 * @return byte array containing information of the client certificate
	 */
	public synchronized  byte[] getClientCertificateInfo(String alias) throws RemoteException {
		byte[] ret = null;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.getClientCertificateInfo(alias);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.getClientCertificateInfo(alias);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}

	/**
	 * Unlocks the Android Key Store for an individual app
	 * @param password  null terminated string containing the password request
	 * @return boolean result from the service
	 */
	public synchronized  boolean unlockAndroidKeyStore(String password) throws RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.unlockAndroidKeyStore(password);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.unlockAndroidKeyStore(password);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}
	/**
	 * Sets the initial password for the Android Key Store for an individual app
	 * @param password  null terminated string containing the password to set
	 * @return boolean result from the service
	 */
	public synchronized  boolean setAndroidKeyStorePassword(String password) throws RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.setAndroidKeyStorePassword(password);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.setAndroidKeyStorePassword(password);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}
	/**
	 * Resets credential storage to factory default state.
	 * @param password  null terminated password to reset certificates
	 * @return boolean result from the service
	 */
	public synchronized  boolean resetFactoryDefault(String password) throws RemoteException {
		boolean ret = true;
		switch(pb.getType())
		{
			case 1 :
				if (mService1 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService1.resetFactoryDefault(password);
				break;
			case 2 :
				if (mService2 == null)
					throw new android.os.RemoteException(BIND_ERROR);
				ret = mService2.resetFactoryDefault(password);
				break;
			default:
				throw new android.os.RemoteException("Error: Unable to find MX version");
		}
		return ret;
	}
}
