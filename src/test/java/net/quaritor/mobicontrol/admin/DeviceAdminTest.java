package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    private final List<String> answers = new ArrayList<>();
    private MessageBus bus;
    private PendingActionManager pendingActions;

    @Before
    public void startAgent() {
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        pendingActions = BaseApplication.getInjector().getInstance(PendingActionManager.class);
        bus.register("net.quaritor.mobicontrol.admin.onEnabled", message -> answers.add("onEnabled"));
        bus.register("net.quaritor.mobicontrol.admin.onEnableCanceled", message -> answers.add("onEnableCanceled"));
    }

    @Test
    public void silentEnableAnswersOnEnabled() {
        bus.sendMessage("net.quaritor.mobicontrol.admin.ENABLE_SILENT");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onEnabled"), answers);
    }

    @Test
    public void cancellingTheSystemRequestLeavesThePendingActionAndGrantingRemovesIt() {
        Activity request = requestAdmin();
        Intent asked = shadowOf(request).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        ComponentName admin = asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals("android.app.admin.DeviceAdminReceiver", admin.getClassName());

        shadowOf(request).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isFinishing());
        assertEquals(PendingActionType.DEVICE_ADMIN, pendingActions.getPendingActions().get(0).getType());

        Activity again = requestAdmin();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onEnableCanceled", "onEnabled"), answers);
        assertTrue(pendingActions.getPendingActions().isEmpty());
    }

    private static Activity requestAdmin() {
        Intent intent = new Intent("net.quaritor.mobicontrol.DEVICE_ADMIN").setPackage("net.quaritor.mobicontrol");
        Intent resolved = intent.setComponent(BaseApplication.getContext().getPackageManager()
                .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        return Robolectric.buildActivity(DeviceAdminRequestActivity.class, resolved).setup().get();
    }
}
