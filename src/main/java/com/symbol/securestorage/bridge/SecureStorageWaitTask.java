/*
 * Wakes every waiter on the SecureStorage timer monitor when a getInstanceBlocking timeout
 * elapses.
 */
package com.symbol.securestorage.bridge;

import java.util.TimerTask;

class SecureStorageWaitTask extends TimerTask {
	@Override
	public void run() {
		synchronized( SecureStorage.timer ){
			SecureStorage.timer.notifyAll();
		}
	}
}
