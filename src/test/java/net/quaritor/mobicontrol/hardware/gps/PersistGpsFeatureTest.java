/*
 * Tests the PersistGps feature setting. When "1" is stored under FeatureControl/PersistGps before
 * start, GPS is on after startup and turned back on when the user switches location off. Without
 * the setting, location changes are left as they are, and removing it and sending POST_STARTUP
 * stops GPS being kept on. The helpers idle the main looper after each change so that work posted
 * there runs before the next check.
 */
package net.quaritor.mobicontrol.hardware.gps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.startup.SplashStartupController;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistGpsFeatureTest {
    private static final StorageKey PERSIST_GPS = StorageKey.forSectionAndKey("FeatureControl", "PersistGps");

    private final LocationManager location = BaseApplication.getContext().getSystemService(LocationManager.class);
    private final SettingsStorage settings = BaseApplication.getInjector().getInstance(SettingsStorage.class);

    @Test
    public void setFeatureTurnsGpsOnAtStartAndKeepsItOn() {
        settings.setValue(PERSIST_GPS, "1");
        // Location is off before start, so GPS being on afterwards can only come from the feature.
        switchLocation(false);

        start();
        assertTrue(gpsOn());

        // Switching location off again must be undone at once while the feature stays set.
        switchLocation(false);
        assertTrue(gpsOn());
    }

    @Test
    public void unsetFeatureChangesNothing() {
        switchLocation(false);

        start();
        assertFalse(gpsOn());

        // With the feature unset, a switch on then off leaves GPS off.
        switchLocation(true);
        switchLocation(false);
        assertFalse(gpsOn());
    }

    @Test
    public void clearedFeatureStopsKeepingGpsOn() {
        settings.setValue(PERSIST_GPS, "1");
        start();
        // The setting is removed after start; then POST_STARTUP is sent and the looper idled
        // before the switch is turned off, and GPS must stay off.
        settings.remove(PERSIST_GPS);

        BaseApplication.getInjector().getInstance(MessageBus.class).sendMessage(SplashStartupController.POST_STARTUP);
        shadowOf(Looper.getMainLooper()).idle();
        switchLocation(false);

        assertFalse(gpsOn());
    }

    private static void start() {
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's location switch. */
    private void switchLocation(boolean on) {
        // The shadow's setLocationEnabled acts as the user's switch; idling lets anything
        // listening react before GPS is read.
        shadowOf(location).setLocationEnabled(on);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean gpsOn() {
        // Only the GPS provider is checked, not location as a whole.
        return location.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
