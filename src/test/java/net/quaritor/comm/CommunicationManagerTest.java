/*
 * Drives the agent's CommunicationManager against a server process started by StandInServer on a
 * loopback port, and checks both the connection states seen on the message bus and the lines the
 * server printed as received. Setup starts the agent through the splash activity, registers bus
 * listeners that record each state change and each snapshot-sent message, and points the
 * deployment server storage at the server's address. Teardown disconnects and waits before it
 * destroys the server process. Each test calls connect, then polls with waitFor, which also idles
 * the main looper, until the expected states and lines are there.
 */
package net.quaritor.comm;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest {
    /**
     * Holds the channel of each state-change message in arrival order; the assertions compare
     * whole lists, so any extra or reordered state fails them.
     */
    private final List<String> states = new ArrayList<>();
    private final List<Message> snapshotsSent = new ArrayList<>();
    private Injector injector;
    private CommunicationManager communicationManager;
    private StandInServer server;

    @Before
    public void startTheAgent() throws Exception {
        // The splash activity is set up before anything is taken from BaseApplication's injector.
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        injector = BaseApplication.getInjector();
        MessageBus bus = injector.getInstance(MessageBus.class);
        bus.register(ConnectionStateMachine.STATE_CHANGED, message -> states.add(message.getChannel()));
        bus.register("net.quaritor.mobicontrol.SNAPSHOT_SENT", snapshotsSent::add);
        communicationManager = injector.getInstance(CommunicationManager.class);
        server = new StandInServer();
        injector.getInstance(DeploymentServerStorage.class).setServers(DeploymentServerList.parse(server.getAddress()));
    }

    @After
    public void stopTheServer() throws InterruptedException {
        // The agent is disconnected and waited for before the process is destroyed, so the server
        // does not vanish under a live connection.
        communicationManager.disconnect();
        waitFor(communicationManager::isDisconnected);
        server.close();
    }

    @Test
    public void onConnectedTheDeviceInfoSnapshotReachesTheServer() throws Exception {
        communicationManager.connect();
        // "MSG 22 " is the line that ReportRequest.toLine starts with, so this waits for two
        // device-info snapshots to arrive on top of the CONNECTED state and two snapshot-sent bus
        // messages.
        waitFor(() -> states.contains("CONNECTED") && snapshotsSent.size() == 2 && server.received("MSG 22 ") == 2);

        // The device starts unenrolled here, so the enrollment states come before the normal
        // connection; the refusal test sets enrolled and these three are absent.
        assertEquals(Arrays.asList("CONNECTING_TO_ENROLLMENT_SERVER", "ENROLLING", "ENROLLED", "CONNECTING", "CONNECTED"), states);
        String deviceId = injector.getInstance(DeviceIdProvider.class).getDeviceId().get();
        for (String line : server.getOutput()) {
            // Lines the server received start with "<- "; every received type-22 line must carry
            // the JSON pair "DeviceId" with this device's id, and other lines pass.
            assertTrue(line, !line.startsWith("<- MSG 22 ") || line.contains("\"DeviceId\":\"" + deviceId + "\""));
        }

        communicationManager.disconnect();
        waitFor(() -> states.contains("DISCONNECTED"));
        // Indexes 5 and 6 follow the five connect states; subList throws if fewer than seven
        // states were recorded.
        assertEquals(Arrays.asList("DISCONNECTING", "DISCONNECTED"), states.subList(5, 7));
    }

    @Test
    public void theServersRefusalEndsDisconnectedWithItsReasonAndNoSnapshot() throws Exception {
        // Marked enrolled, the agent skips enrollment and goes straight to CONNECTING, where the
        // server refuses it.
        injector.getInstance(EnrollmentChecker.class).setEnrolled(true);
        List<String> errors = new ArrayList<>();
        // A second listener on the same channel keeps each state's ERROR string, so errors.get(1)
        // belongs to the second state, DISCONNECTED.
        injector.getInstance(MessageBus.class).register(ConnectionStateMachine.STATE_CHANGED,
                message -> errors.add(message.getData().getString(ConnectionStateMachine.ERROR)));
        communicationManager.connect();
        waitFor(() -> states.contains("DISCONNECTED"));

        assertEquals(Arrays.asList("CONNECTING", "DISCONNECTED"), states);
        assertTrue(errors.get(1), errors.get(1).endsWith(" is not enrolled"));
        // A prefix of just "MSG " counts requests of every type, so this proves nothing at all was
        // sent.
        assertEquals(0, server.received("MSG "));
        assertTrue(snapshotsSent.isEmpty());
    }
}
