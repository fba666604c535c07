/*
 * Tests the polling blacklist. A stored profile blocks its packages once the agent starts and the
 * feature is applied, rollback lifts the block, apply brings it back, and agentWipe lifts it and
 * empties storage. Applying a profile with the same name again replaces its components. Blocking
 * is observed through startedInForeground, which puts one package in the foreground, lets a poll
 * interval pass and returns what was launched; a HOME intent means the package was pushed out.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Test
    public void storedProfileBlocksBothPackagesAfterStartUntilAgentWipe() {
        Injector injector = BaseApplication.getInjector();
        // The profile is stored before the splash runs and is never applied directly, so any
        // blocking seen later comes from the stored copy.
        injector.getInstance(PollingBlacklistStorage.class).storeProfile(
                BlackListProfile.create("Apps").addBlockedComponent("com.example.a").addBlockedComponent("com.example.b"));
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MessageBus bus = injector.getInstance(MessageBus.class);
        // The feature apply message is what turns blocking on; each send is followed by an idle so
        // it is handled before the checks.
        bus.send(Message.create("net.quaritor.mobicontrol.feature", "apply"));
        shadowOf(Looper.getMainLooper()).idle();

        // com.example.c is not in the profile, so no activity may be started for it.
        assertNull(startedInForeground("com.example.c"));
        assertTrue(startedInForeground("com.example.a").hasCategory(Intent.CATEGORY_HOME));
        assertTrue(startedInForeground("com.example.b").hasCategory(Intent.CATEGORY_HOME));

        // Rollback lifts the block, and a later apply restores it from the same stored profile
        // without storing it again.
        bus.send(Message.create("net.quaritor.mobicontrol.feature", "rollback"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedInForeground("com.example.a"));
        bus.send(Message.create("net.quaritor.mobicontrol.feature", "apply"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedInForeground("com.example.b").hasCategory(Intent.CATEGORY_HOME));

        // agentWipe must both lift the block and leave no profile stored.
        bus.send(Message.create("net.quaritor.mobicontrol.agentWipe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedInForeground("com.example.a"));
        assertTrue(injector.getInstance(PollingBlacklistStorage.class).getAllProfiles().isEmpty());
    }

    @Test
    public void applyingAProfileAgainReplacesIt() {
        PollingBlacklistProcessor processor = BaseApplication.getInjector().getInstance(PollingBlacklistProcessor.class);
        // Both profiles are named Apps, so the second replaces the first instead of being added,
        // and only com.example.b stays blocked.
        processor.applyProfile(BlackListProfile.create("Apps").addBlockedComponent("com.example.a"));
        processor.applyProfile(BlackListProfile.create("Apps").addBlockedComponent("com.example.b"));

        assertEquals(Collections.singletonList("com.example.b"), processor.getProfile("Apps").getBlockedComponents().stream().toList());
        assertNull(startedInForeground("com.example.a"));
        assertTrue(startedInForeground("com.example.b").hasCategory(Intent.CATEGORY_HOME));
        // Removing the profile by name lifts its block.
        processor.removeProfile("Apps");
        assertNull(startedInForeground("com.example.b"));
    }

    /**
     * Puts the package in the foreground, lets one polling interval pass and returns the activity
     * started meanwhile, if any.
     */
    private static Intent startedInForeground(String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        // The arguments are process name, pid and package list, here a single package that matches
        // the process name.
        RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, 1000, new String[]{packageName});
        // Foreground importance is the state the helper reports the package to be in.
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // setProcesses replaces the list, so only this package is running when the poll looks.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Intents started earlier are drained, so the intent returned can only come from this poll
        // interval.
        while (application.getNextStartedActivity() != null) {
            // drops the activities started before
        }
        // The main looper's clock is advanced by exactly POLL_INTERVAL_MILLIS, running whatever is
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimerPollingBlacklistManager.POLL_INTERVAL_MILLIS));
        return application.getNextStartedActivity();
    }
}
