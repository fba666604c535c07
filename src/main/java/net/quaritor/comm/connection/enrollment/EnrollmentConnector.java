package net.quaritor.comm.connection.enrollment;

import com.google.inject.Inject;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.comm.deployment.DeploymentServerStorage;

/**
 * Enrolls the device with deployment servers: keeps them as the device's deployment servers and
 * starts the connection, which enrolls with them. The connection's states tell how it ends.
 */
public class EnrollmentConnector {
    private final DeploymentServerStorage deploymentServerStorage;
    private final CommunicationManager communicationManager;

    @Inject
    public EnrollmentConnector(DeploymentServerStorage deploymentServerStorage, CommunicationManager communicationManager) {
        this.deploymentServerStorage = deploymentServerStorage;
        this.communicationManager = communicationManager;
    }

    public void enroll(DeploymentServerList servers) {
        deploymentServerStorage.setServers(servers);
        communicationManager.connect();
    }

    public void cancel() {
        communicationManager.disconnect();
    }
}
