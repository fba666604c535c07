/*
 * At a waitForService timeout, wakes every thread waiting on the shared SecureStorage timer
 * monitor, so each rechecks its own deadline.
 */
package com.symbol.securestorage.bridge;

import java.util.TimerTask;

class SecureStorageOwnedWaitTask extends TimerTask {
	
	final SecureStorage owner;
	
	SecureStorageOwnedWaitTask( SecureStorage owner ) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		synchronized( SecureStorage.timer ){
			SecureStorage.timer.notifyAll();
		}
	}
}
