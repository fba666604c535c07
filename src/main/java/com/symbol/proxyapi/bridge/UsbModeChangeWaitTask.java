/*
 * Wakes every waiter on the UsbModeChange timer monitor when a getInstanceBlocking timeout
 * elapses.
 */
package com.symbol.proxyapi.bridge;

import java.util.TimerTask;

class UsbModeChangeWaitTask extends TimerTask {
	@Override
	public void run() {
		synchronized( UsbModeChange.timer ){
			UsbModeChange.timer.notifyAll();
		}
	}
}
