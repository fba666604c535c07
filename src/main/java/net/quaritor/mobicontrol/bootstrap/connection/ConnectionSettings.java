package net.quaritor.mobicontrol.bootstrap.connection;

import com.google.inject.Inject;

import net.quaritor.comm.deployment.DeploymentServerStorage;

/**
 * The settings of the connection to the deployment servers.
 */
public class ConnectionSettings {
    private final DeploymentServerStorage deploymentServerStorage;

    @Inject
    public ConnectionSettings(DeploymentServerStorage deploymentServerStorage) {
        this.deploymentServerStorage = deploymentServerStorage;
    }

    /**
     * @return the deployment servers, as the deployment server list writes them.
     */
    public String getServers() {
        return deploymentServerStorage.getServers().toString();
    }
}
