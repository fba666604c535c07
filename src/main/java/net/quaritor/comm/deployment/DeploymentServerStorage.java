/*
 * Stores the deployment server list as one text setting and rebuilds it by parsing on each read,
 * so a list saved by setServers comes back in the same order, written as host:port entries.
 */
package net.quaritor.comm.deployment;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Keeps the deployment servers in the [Deployment]Servers setting.
 */
public class DeploymentServerStorage {
    private static final StorageKey SERVERS = StorageKey.forSectionAndKey("Deployment", "Servers");

    private final SettingsStorage settingsStorage;

    @Inject
    public DeploymentServerStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public DeploymentServerList getServers() {
        // An unset setting reads as the empty string, which parses to an empty list rather than
        // null.
        return DeploymentServerList.parse(settingsStorage.getValue(SERVERS).getString().or(""));
    }

    public void setServers(DeploymentServerList servers) {
        settingsStorage.setValue(SERVERS, servers.toString());
    }

    /**
     * After removal, getServers returns an empty list again.
     */
    public void clear() {
        settingsStorage.remove(SERVERS);
    }
}
