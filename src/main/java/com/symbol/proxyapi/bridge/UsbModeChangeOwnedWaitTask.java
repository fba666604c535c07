/*
 * At a waitForService timeout, wakes every thread waiting on the shared UsbModeChange timer
 * monitor, so each rechecks its own deadline.
 */
package com.symbol.proxyapi.bridge;

import java.util.TimerTask;

class UsbModeChangeOwnedWaitTask extends TimerTask {
	
	final UsbModeChange owner;
	
	UsbModeChangeOwnedWaitTask( UsbModeChange owner ) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		synchronized( UsbModeChange.timer ){
			UsbModeChange.timer.notifyAll();
		}
	}
}
