package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payload.PayloadException;
import net.quaritor.mobicontrol.pipeline.CommandPipeline;
import net.quaritor.mobicontrol.pipeline.PipelineTask;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LockdownTest {
    private final List<String> lockdownActions = new CopyOnWriteArrayList<>();
    private Injector injector;
    private LockdownStorage storage;
    private DefaultLockdownProcessor processor;
    private PollingBlacklistProcessor blacklist;

    @Before
    public void startAgent() {
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        injector = BaseApplication.getInjector();
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.lockdown", message -> lockdownActions.add(message.getChannel()));
        storage = injector.getInstance(LockdownStorage.class);
        processor = injector.getInstance(DefaultLockdownProcessor.class);
        blacklist = injector.getInstance(PollingBlacklistProcessor.class);
        Context context = BaseApplication.getContext();
        for (String packageName : new String[]{"com.example.notes", "com.example.game"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Main";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    @Test
    public void okOnThePendingLockdownDialogStartsLockdown() throws Exception {
        assertTrue(openDialog().isFinishing());

        storage.setLockdownEnabled(true);
        GenericLockdownPendingActionActivity dialogActivity = openDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lockdown needs to be started", shadowOf(dialog).getTitle().toString());
        assertEquals(dialogActivity.getString(net.quaritor.mobicontrol.common.R.string.str_pending_generic_lockdown_post_jelly_bean_description),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());
        await(() -> logged("No current lockdown profile"));
        assertFalse(processor.isLockdownActive());
        assertTrue(lockdownActions.isEmpty());

        storage.setLockdownEnabled(false);
        processor.switchProfile(notesOnly(), "");
        flushPipeline();
        storage.setLockdownEnabled(true);
        openDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> lockdownActions.contains("start"));
        assertTrue(processor.isLockdownActive());
        assertTrue(blacklist.isPackageBlocked("Lockdown", "com.example.game"));
        assertFalse(blacklist.isPackageBlocked("Lockdown", "com.example.notes"));
    }

    @Test
    public void applyAndReapplyAreRefusedWithoutTheMdmLicence() throws Exception {
        processor.switchProfile(notesOnly(), "");
        flushPipeline();
        storage.setLockdownEnabled(true);
        for (ThrowingRunnable apply : new ThrowingRunnable[]{processor::apply, processor::reapplyLockdown}) {
            try {
                apply.run();
                fail("applied without a licence");
            } catch (PayloadException e) {
                assertEquals("lockdown: MDM license required", e.getMessage());
            }
        }
        assertEquals("notes", injector.getInstance(ProfileStore.class).getCurrentProfile().getId());
        assertFalse(processor.isLockdownActive());
        assertFalse(blacklist.isPackageBlocked("Lockdown", "com.example.game"));
    }

    @Test
    public void rollbackAndWipeClearTheLockdownState() throws Exception {
        processor.switchProfile(notesOnly(), "");
        flushPipeline();
        storage.setLockdownEnabled(true);
        processor.startLockdown();
        await(() -> lockdownActions.contains("start"));

        processor.rollback();
        await(() -> lockdownActions.contains("finish"));
        assertFalse(processor.isLockdownActive());
        assertFalse(processor.isLockdownEnabled());
        assertFalse(blacklist.isPackageBlocked("Lockdown", "com.example.game"));

        storage.setLockdownEnabled(true);
        processor.startLockdown();
        await(() -> lockdownActions.size() == 3);
        injector.getInstance(MessageBus.class).send(Message.create("net.quaritor.mobicontrol.agentWipe"));
        ProfileStore profiles = injector.getInstance(ProfileStore.class);
        await(() -> {
            profiles.refresh();
            return profiles.getCurrentProfile() == null;
        });
        assertFalse(processor.isLockdownActive());
        assertFalse(processor.isLockdownEnabled());
        assertNull(profiles.getDefaultProfile());
    }

    private static LockdownProfile notesOnly() {
        return new LockdownProfile("notes", Collections.singletonList(new LockdownAppEntry("com.example.notes")));
    }

    private static GenericLockdownPendingActionActivity openDialog() {
        Intent intent = new Intent(BaseApplication.getContext(), GenericLockdownPendingActionActivity.class);
        return Robolectric.buildActivity(GenericLockdownPendingActionActivity.class, intent).setup().get();
    }

    /**
     * Waits until the command pipeline has run every task given to it so far.
     */
    private void flushPipeline() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        injector.getInstance(CommandPipeline.class).execute(new PipelineTask<Void, RuntimeException>() {
            @Override
            protected void executeInternal() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private boolean logged(String text) {
        for (String entry : injector.getInstance(Logger.class).getEntries()) {
            if (entry.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main thread until the condition holds; the command pipeline runs on its own thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }
}
