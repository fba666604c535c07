package net.quaritor.comm.communication.state;

import android.os.Bundle;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.comm.communication.connection.Connector;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.messaging.MessageCenterService;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.installer.AgentDownloader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Runs the connection to the deployment server through its states, on its own thread, and posts
 * each new state to the bus as CONNECTION_STATE_CHANGED with the state's name as the action. A
 * failure ends in DISCONNECTED with the reason in the "error" extra.
 * <p>
 * Enrollment: ENROLL id, answered by ENROLLED id, then the enrolled device connects: CONNECT id,
 * answered by CONNECTED id. A refusal is answered by ERROR reason. Once connected, each line that
 * the server sends goes to {@link #onServerLine(String)} until the connection ends: TEXT text is a
 * text message for the user, posted as TEXT_RECEIVED.
 */
@Singleton
public class ConnectionStateMachine implements ConnectionStateManager {
    public static final String STATE_CHANGED = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
    public static final String ERROR = "error";
    private static final int REPLY_TIMEOUT = 15000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setNameFormat("connection").setDaemon(true).build());
    private final Connector connector;
    private final DeploymentServerStorage deploymentServerStorage;
    private final DeviceIdProvider deviceIdProvider;
    private final EnrollmentChecker enrollmentChecker;
    private final MessageBus messageBus;
    private final Logger logger;
    private final AgentDownloader agentDownloader;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;

    @Inject
    public ConnectionStateMachine(Connector connector, DeploymentServerStorage deploymentServerStorage,
                                  DeviceIdProvider deviceIdProvider, EnrollmentChecker enrollmentChecker,
                                  MessageBus messageBus, Logger logger, AgentDownloader agentDownloader) {
        this.connector = connector;
        this.deploymentServerStorage = deploymentServerStorage;
        this.deviceIdProvider = deviceIdProvider;
        this.enrollmentChecker = enrollmentChecker;
        this.messageBus = messageBus;
        this.logger = logger;
        this.agentDownloader = agentDownloader;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void sendCommand(ConnectionCommand command) {
        logger.debug("[ConnectionStateMachine][sendCommand] %s in %s", command, state);
        if (command == ConnectionCommand.DISCONNECT) {
            // Closing the socket ends the session that runs on the connection thread.
            setState(ConnectionState.DISCONNECTING, null);
            connector.close();
        } else {
            executor.execute(() -> run(command == ConnectionCommand.CONNECT_TO_ENROLLMENT));
        }
    }

    private void run(boolean enroll) {
        setState(enroll ? ConnectionState.CONNECTING_TO_ENROLLMENT_SERVER : ConnectionState.CONNECTING, null);
        String error = null;
        try {
            connector.open(deploymentServerStorage.getServers());
            String deviceId = deviceIdProvider.getDeviceId().get();
            if (enroll) {
                connector.writeLine("ENROLL " + deviceId);
                setState(ConnectionState.ENROLLING, null);
                expect("ENROLLED");
                enrollmentChecker.setEnrolled(true);
                setState(ConnectionState.ENROLLED, null);
                setState(ConnectionState.CONNECTING, null);
            }
            connector.writeLine("CONNECT " + deviceId);
            expect("CONNECTED");
            setState(ConnectionState.CONNECTED, null);
            for (String line = connector.readLine(0); line != null; line = connector.readLine(0)) {
                onServerLine(line);
            }
        } catch (IOException e) {
            logger.warn("[ConnectionStateMachine][run] %s", e);
            if (state != ConnectionState.DISCONNECTING) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }
        connector.close();
        setState(ConnectionState.DISCONNECTED, error);
    }

    private void expect(String answer) throws IOException {
        String reply = connector.readLine(REPLY_TIMEOUT);
        if (reply == null) {
            throw new IOException("The server closed the connection");
        }
        if (reply.startsWith("ERROR ")) {
            throw new IOException(reply.substring("ERROR ".length()));
        }
        if (!reply.startsWith(answer)) {
            throw new IOException("Unexpected reply: " + reply);
        }
    }

    /**
     * A line that the server sends on its own while connected; its first word names what it is.
     */
    private void onServerLine(String line) {
        if (line.startsWith("TEXT ")) {
            Bundle data = new Bundle();
            data.putString(MessageCenterService.TEXT, line.substring("TEXT ".length()));
            messageBus.sendMessage(Message.create(MessageCenterService.TEXT_RECEIVED, null, data));
            return;
        }
        if (!agentDownloader.onServerLine(line)) {
            logger.warn("[ConnectionStateMachine][onServerLine] not handled: %s", line);
        }
    }

    private void setState(ConnectionState newState, String error) {
        state = newState;
        logger.info("[ConnectionStateMachine] %s%s", newState, error == null ? "" : ": " + error);
        Bundle data = new Bundle();
        if (error != null) {
            data.putString(ERROR, error);
        }
        messageBus.sendMessage(Message.create(STATE_CHANGED, newState.name(), data));
    }
}
