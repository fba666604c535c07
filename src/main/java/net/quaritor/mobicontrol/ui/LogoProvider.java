/*
 * Picks the logo drawable: installerlogo when DiscoveryManager reports the installer application,
 * otherwise mobicontrollogo.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;

public class LogoProvider {

    private final DiscoveryManager discoveryManager;

    @Inject
    public LogoProvider(DiscoveryManager discoveryManager) {
        this.discoveryManager = discoveryManager;
    }

    public int getLogoId() {
        return discoveryManager.isInstallerApplication() ? R.drawable.installerlogo : R.drawable.mobicontrollogo;
    }
}
