/*
 * Checks that a silent device-admin enable sent on the bus is answered with onEnabled, not
 * onEnableCanceled, and that the device-admin pending action added beforehand is gone afterwards.
 */
package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    @Test
    public void aSilentEnableAnswersOnEnabledWhichClearsTheAdminPendingAction() {
        // The splash is set up first so that the application's startup has run before the bus and
        // the pending-action manager are used.
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        PendingActionManager pendingActions = BaseApplication.getInjector().getInstance(PendingActionManager.class);
        // A pending action is added so that its removal can be seen as an effect of the answer.
        pendingActions.add(new DeviceAdminPendingAction(BaseApplication.getContext()));
        List<String> answers = new ArrayList<>();
        // One listener per possible answer records which one arrives; the list must end up holding
        // onEnabled alone.
        bus.register("net.quaritor.mobicontrol.admin.onEnabled", message -> answers.add("onEnabled"));
        bus.register("net.quaritor.mobicontrol.admin.onEnableCanceled", message -> answers.add("onEnableCanceled"));

        bus.sendMessage("net.quaritor.mobicontrol.admin.ENABLE_SILENT");
        // Idling the main looper lets the request and its answer be delivered before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onEnabled"), answers);
        assertTrue(pendingActions.getPendingActions().isEmpty());
    }
}
