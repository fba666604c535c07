/*
 * Connects the client to the authentication service. On connection it wraps the binder in a
 * Messenger stored on the shared AuthenticationClient and immediately sends an authentication
 * request. On disconnection it clears that Messenger, drops the authenticated flag and unbinds.
 */
package com.obdator.secureweb.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class AuthenticationClientConnection implements ServiceConnection {

	final AuthenticationClient authClient;
	
	AuthenticationClientConnection(AuthenticationClient client) {
		authClient = client;
	}
	
	private void authenticate() {
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = authClient.m_messenger;
			Bundle bundle = new Bundle();
			Crypto crypto = new Crypto("CRYPTO_PASSPHRASE_PLACEHOLDER");
			// The caller's package name is encrypted and Base64-encoded as the originator. Replies
			// come back through the client's messenger set as replyTo, and a RemoteException is
			// ignored with nothing reported.
			String encrypted = crypto.encryptAsBase64(AuthenticationClient.m_context.getPackageName().getBytes());					
			bundle.putString("originator", encrypted);
			bundle.putInt("version", 3);
			msg.setData(bundle);
			authClient.m_service.send(msg);
		} catch (RemoteException e) {} 
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The Messenger has to be stored first, because authenticate sends through
		// authClient.m_service.
		authClient.m_service = new Messenger(service);
		authenticate();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		authClient.m_service = null;
		authClient.m_authenticated = false;
		authClient.doUnbindService();
	}

}
