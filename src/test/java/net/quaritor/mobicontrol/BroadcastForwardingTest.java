/*
 * Checks that system broadcasts go from the manifest receiver, through the BroadcastService that
 * it starts, onto the message bus, and that the managed-installed list reacts to the resulting
 * package messages. Setup installs two packages and records the package named by each installed
 * and uninstalled bus message. Robolectric only records a started service, so broadcast and
 * runService deliver each broadcast, check that BroadcastService was started, build it and call
 * onHandleIntent directly. They then idle the main looper so the bus listeners have run before any
 * assertion.
 */
package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;
import net.quaritor.mobicontrol.appcontrol.DefaultInstallationInfoManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * System broadcasts reach the manifest receiver, BroadcastService forwards them to the bus, and
 * the package listeners registered at start react.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastForwardingTest {
    /**
     * Filled in delivery order by the bus listeners registered in setup, with the package extra of
     * each message.
     */
    private final List<String> installed = new ArrayList<>();
    private final List<String> uninstalled = new ArrayList<>();
    private Application app;
    private ApplicationInstallationInfoManager managed;

    /**
     * Opens no screen: the agent runs as its process started it, as for a broadcast.
     */
    @Before
    public void installTwoApps() {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // A PackageInfo with only a name is enough for the package manager to list the package
            // as installed.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        bus.register("net.quaritor.mobicontrol.PACKAGE_INSTALLED", m -> installed.add(m.getData().getString("package")));
        bus.register("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", m -> uninstalled.add(m.getData().getString("package")));
        managed = BaseApplication.getInjector().getInstance(ApplicationInstallationInfoManager.class);
    }

    @Test
    public void packageBroadcastsReachTheBusAndTheManagedList() throws Exception {
        // With EXTRA_REPLACING false each addition is a fresh install and yields one installed
        // message, in broadcast order.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.one", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.two", false);
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), installed);

        managed.addToManagedInstalledList("com.example.one");
        managed.addToManagedInstalledList("com.example.two");
        // The list is committed before the removal, so the uninstall handling acts on the stored
        // list.
        managed.commitManagedInstalledList();
        // The package leaves the package manager before its broadcast, as it would on a real
        // uninstall.
        shadowOf(app.getPackageManager()).removePackage("com.example.one");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.one", false);

        assertEquals(Arrays.asList("com.example.one"), uninstalled);
        // Only the removed package leaves the list; the other stays managed.
        assertEquals(Arrays.asList("com.example.two"), managed.getManagedInstalledList());
    }

    @Test
    public void anUpdateKeepsTheAppManaged() throws Exception {
        managed.addToManagedInstalledList("com.example.one");
        managed.commitManagedInstalledList();

        // With EXTRA_REPLACING true the remove, add and replace are one update: no uninstalled
        // message is sent and the app stays managed.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.one", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.one", true);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.one", true);

        assertTrue(uninstalled.isEmpty());
        assertEquals(Arrays.asList("com.example.one"), managed.getManagedInstalledList());
    }

    @Test
    public void anUninstallAfterAFailedFirstReadKeepsTheOtherStoredApps() throws Exception {
        SharedPreferences stored = app.getSharedPreferences("MdmInstalledApps", 0);
        // Slot 0 first holds an int, so a string read of it while the manager is being constructed
        // fails, as getString throws ClassCastException on an int entry.
        stored.edit().putInt("List_Item0", 1).commit();
        DefaultInstallationInfoManager manager = new DefaultInstallationInfoManager(app, new Logger());
        // Written after construction: the stored list now holds two names that the manager's
        // failed first read never loaded.
        stored.edit().putString("List_Item0", "com.example.one").putString("List_Item1", "com.example.two").commit();

        Bundle data = new Bundle();
        data.putString("package", "com.example.one");
        // The uninstall handler is called directly with a bus message, without a broadcast.
        manager.onPackageUninstalled(Message.create("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", null, data));

        assertEquals("com.example.two", stored.getString("List_Item0", null));
        // The stored list is compacted: the remaining app moves to slot 0 and slot 1 is removed.
        assertFalse(stored.contains("List_Item1"));
    }

    @Test
    public void aBroadcastWithoutMappingIsLoggedAndDropped() {
        // Addressed to SystemBroadcastReceiver by class; the action is expected to still start
        // BroadcastService, which logs that it has no mapping and drops it.
        app.sendBroadcast(new Intent("com.example.UNMAPPED").setClass(app, SystemBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());

        assertTrue(String.join("\n", BaseApplication.getInjector().getInstance(Logger.class).getEntries())
                .contains("action [com.example.UNMAPPED] doesn't have appropriate processor mapping"));
        assertTrue(installed.isEmpty() && uninstalled.isEmpty());
    }

    /**
     * Delivers the broadcast to the manifest receiver that the package manager resolves for it, as
     * the system does (Robolectric drops a manifest filter's data scheme, so it is addressed by name),
     * then runs the service that the receiver starts.
     */
    private void broadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        // The first receiver the package manager resolves is used; get(0) throws if the manifest
        // registers none for the action.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        app.sendBroadcast(intent.setClassName(receiver.packageName, receiver.name).putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
    }

    private void runService(Intent started) {
        // Fails unless the receiver started BroadcastService and not some other service.
        assertEquals(BroadcastService.class.getName(), started.getComponent().getClassName());
        BroadcastService service = Robolectric.buildIntentService(BroadcastService.class, started).create().get();
        // onHandleIntent runs on the test thread, so the work has finished before the looper is
        // idled for the bus deliveries it posted.
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
