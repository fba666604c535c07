/*
 * Drives the device's server connection and reacts to its state changes. connect and disconnect
 * read the current state from ConnectionStateManager and send it a command, with enrollment
 * checked before a normal connection. CONNECTION_STATE_CHANGED bus messages, whose action names a
 * ConnectionState, become a device report (CONNECTED, ENROLLING) and calls to registered
 * ConnectionListeners (CONNECTED, DISCONNECTING, DISCONNECTED). transmitDeviceInfo is the shared
 * report path: it flushes the TransferController, sends a report from ReportRequestFactory through
 * ReportSender and posts SNAPSHOT_SENT. Bus messages for the server log go out through the same
 * ReportSender.
 */
package net.quaritor.comm;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.communication.sender.ReportSender;
import net.quaritor.comm.communication.state.ConnectionCommand;
import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateManager;
import net.quaritor.request.DsMessageRequest;
import net.quaritor.request.ReportRequest;
import net.quaritor.request.factory.ReportRequestFactory;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;
import net.quaritor.mobicontrol.transfer.TransferController;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the connection to the server and notifies connection listeners.
 */
@MessageSubscriber
@Singleton
public class CommunicationManager {
    /**
     * Volatile so a value written by setPaused on one thread is seen by connect on another. While
     * true, connect sends no command; disconnect and an already active connection are not
     * affected.
     */
    private volatile boolean paused = false;
    private final ConnectionStateManager stateManager;
    private final EnrollmentChecker enrollmentChecker;
    private final ReportRequestFactory reportRequestFactory;
    private final ReportSender reportSender;
    private final TransferController transferController;
    private final MessageBus messageBus;
    private final Logger logger;

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice
     * per event, and removeListener drops only its first occurrence, as LinkedList.remove does.
     */
    private final List<ConnectionListener> listeners;

    /**
     * Constructor
     *
     * @param stateManager   Manager to change connection state
     * @param enrollmentChecker Checker of enrollment state
     * @param reportSender   Service to send device information to the server.
     */
    @Inject
    public CommunicationManager(
            @NotNull final ConnectionStateManager stateManager,
            @NotNull final EnrollmentChecker enrollmentChecker,
            @NotNull final ReportSender reportSender,
            @NotNull final ReportRequestFactory reportRequestFactory,
            @NotNull final TransferController transferController,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger
    ) {
        this.stateManager = stateManager;
        this.enrollmentChecker = enrollmentChecker;
        this.reportRequestFactory = reportRequestFactory;
        this.reportSender = reportSender;
        this.transferController = transferController;
        this.messageBus = messageBus;
        this.logger = logger;
        this.listeners = new LinkedList<>();
    }

    /**
     * Only these four states count as active. Any other state, such as DISCONNECTING, DISCONNECTED
     * or ENROLLED, lets connect send a command and makes disconnect do nothing.
     */
    private static boolean isActiveState(final ConnectionState state) {
        return state == ConnectionState.CONNECTED
                || state == ConnectionState.CONNECTING
                || state == ConnectionState.ENROLLING
                || state == ConnectionState.CONNECTING_TO_ENROLLMENT_SERVER;
    }

    /**
     * Each of these four tests needs both the state-changed destination and an action equal to the
     * enum constant's name, e.g. action "ENROLLING" for ConnectionState.ENROLLING, so at most one
     * matches a given message.
     */
    private static boolean isEnrollingMessage(final Message message) {
        return message.isDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && message.isAction(ConnectionState.ENROLLING.name());
    }

    private static boolean isConnectedMessage(final Message message) {
        return message.isDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && message.isAction(ConnectionState.CONNECTED.name());
    }

    private static boolean isDisconnectingMessage(final Message message) {
        return message.isDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && message.isAction(ConnectionState.DISCONNECTING.name());
    }

    private static boolean isDisconnectedMessage(final Message message) {
        return message.isDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && message.isAction(ConnectionState.DISCONNECTED.name());
    }

    /**
     * Connect to the server.
     */
    public void connect() {
        logger.debug("[CommunicationManager][connect] - begin - current state: %s", stateManager.getState());
        // Nothing is sent while active or paused. needsEnrollment is tested before isEnrolled, so
        // a device for which both hold goes to the enrollment server; if neither holds, the call
        // only logs.
        if (!isActiveState(stateManager.getState()) && !paused) {
            if (enrollmentChecker.needsEnrollment()) {
                stateManager.sendCommand(ConnectionCommand.CONNECT_TO_ENROLLMENT);
            } else if (enrollmentChecker.isEnrolled()) {
                stateManager.sendCommand(ConnectionCommand.CONNECT);
            }
        }
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * Disconnect to the server.
     */
    public void disconnect() {
        // Only an active state gets DISCONNECT, so calling this while DISCONNECTING or
        // DISCONNECTED sends nothing.
        if (isActiveState(stateManager.getState())) {
            stateManager.sendCommand(ConnectionCommand.DISCONNECT);
        }
    }

    public void addListener(final ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ConnectionListener listener) {
        listeners.remove(listener);
    }

    @MessageHandler(@MessageFilter(value = "net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
    public void sendDeviceInfo(final Message message) throws MessageException {
        logger.debug("[CommunicationManager][sendDeviceInfo] - begin");
        final ConnectionState state = stateManager.getState();
        // The request is acted on only while CONNECTED; in every other state it is dropped after
        // logging. Passing false keeps the transfer queue, unlike the state-change paths, which
        // pass true.
        if (ConnectionState.CONNECTED == state) {
            logger.debug("[CommunicationManager][sendDeviceInfo] - CONNECTED - sending device info");
            transmitDeviceInfo(false);
        }
        logger.debug("[CommunicationManager][sendDeviceInfo] - end");
    }

    /**
     * Sends a message for the server's log to the connected server; without a connection it is
     * lost, and the MessageException tells the bus so.
     */
    @MessageHandler(@MessageFilter(value = DsMessage.DESTINATION))
    public void sendDsMessage(final Message message) throws MessageException {
        // An IOException from the sender is wrapped in MessageException so the bus sees the
        // failure; other exceptions pass through unwrapped.
        try {
            reportSender.send(new DsMessageRequest(message.getData()));
        } catch (final IOException e) {
            throw new MessageException(e);
        }
    }

    @MessageHandler(@MessageFilter(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(final Message message) throws MessageException {
        logger.debug("[CommunicationManager][onConnectionStateChanged] - begin - message: %s", message);

        // Actions with no branch here, such as CONNECTING, are only logged.
        if (isConnectedMessage(message)) {
            notifyConnected();
        } else if (isEnrollingMessage(message)) {
            // Enrolling sends a report with the queue cleared but notifies no listener.
            transmitDeviceInfo(true);
        } else if (isDisconnectingMessage(message)) {
            notifyDisconnecting();
        } else if (isDisconnectedMessage(message)) {
            notifyDisconnected();
        }
        logger.debug("[CommunicationManager][onConnectionStateChanged] - end");
    }

    public boolean isDisconnected() {
        return stateManager.getState() == ConnectionState.DISCONNECTED;
    }

    private void notifyDisconnected() {
        for (final ConnectionListener l : listeners) {
            l.onDisconnected();
        }
    }

    private void notifyDisconnecting() {
        for (final ConnectionListener l : listeners) {
            l.onDisconnecting();
        }
    }

    private void notifyConnected() throws MessageException {
        // The report goes out before any listener hears onConnected. If it fails, the
        // MessageException leaves here and no listener is called for this connection.
        transmitDeviceInfo(true);
        for (final ConnectionListener l : listeners) {
            l.onConnected();
        }
    }

    private void transmitDeviceInfo(final boolean clearQueue) throws MessageException {
        try {
            // setClearQueue comes first so the flush that follows uses this call's flag.
            transferController.setClearQueue(clearQueue);
            transferController.flush();

            // The report is built and sent only after the flush returns, and SNAPSHOT_SENT is
            // posted only after send returns without throwing.
            final ReportRequest reportRequest = reportRequestFactory.createRequest(logger);
            reportSender.send(reportRequest);

            messageBus.sendMessage("net.quaritor.mobicontrol.SNAPSHOT_SENT");
        } catch (final Exception e) {
            logger.error("[CommunicationManager][receive] Failed to send device info", e);
            throw new MessageException(e);
        }
    }
}
