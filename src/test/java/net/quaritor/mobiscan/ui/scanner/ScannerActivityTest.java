/*
 * Robolectric tests of the scanner screen: processing a barcode passed in the intent, processing
 * barcodes typed as keys, trigger keys and the camera switch. `open` builds and resumes the
 * activity with an optional barcode extra, and `type` feeds characters in as key events. `status`
 * reads the status text, and `processed` counts log lines ending in "barcode scanned: <code>" to
 * prove each barcode was handled exactly once. `addACamera` must run before `open` for the new
 * screen to see a camera. Work done off the main thread is awaited with `waitFor` polling.
 */
package net.quaritor.mobiscan.ui.scanner;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.startup.SplashStartupController;
import net.quaritor.mobiscan.ui.controller.ScannerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private final Context context = BaseApplication.getContext();

    @Test
    public void barcodeInTheExtraIsProcessedOnceAndTheRecreatedScreenShowsNoProcessing() {
        ActivityController<ScannerActivity> screen = open("4006381333931");
        assertEquals(context.getString(R.string.mobiscan_status_scanned, "4006381333931"), status(screen.get()));

        // Recreation must not process the extra again: the count stays 1, and the screen returns
        // to its before-scan state with processing hidden.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.beforeScan).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.processing).getVisibility());
        assertEquals(1, processed("4006381333931"));
    }

    @Test
    public void wedgeBarcodesInARowAreEachProcessedAfterThePauseOnADeviceWithACamera() throws InterruptedException {
        addACamera();
        // Snapshot of live threads, so that after destroy the test can wait for any new executor
        // threads to end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ScannerActivity> controller = open(null);
        ScannerActivity screen = controller.get();
        EditText field = screen.findViewById(R.id.mobiscan_scanner_value);

        for (String barcode : new String[]{"4006381333931", "5012345678900", "9780201379624"}) {
            // Typing only the first character must already show the processing indicator. The
            // rest, ending in a newline, completes the barcode.
            type(screen, barcode.substring(0, 1));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.processing).getVisibility());
            type(screen, barcode.substring(1) + "\n");

            String shown = context.getString(R.string.mobiscan_status_scanned, barcode);
            waitFor(() -> shown.equals(status(screen)));
            // After each barcode the input field is cleared, so the next barcode in the loop
            // starts from an empty field.
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, screen.findViewById(R.id.processing).getVisibility());
            assertEquals(1, processed(barcode));
        }

        controller.pause().stop().destroy();
        // Default executor threads are named "pool-N-thread-M"; this waits until none started
        // during the test is still alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    @Test
    public void triggerKeysStartAndStopTheScanner() throws InterruptedException {
        ScannerActivity screen = open(null).get();
        ScannerController scanner = BaseApplication.getInjector().getInstance(ScannerController.class);

        screen.dispatchKeyEvent(trigger(KeyEvent.ACTION_DOWN));
        scanner.onScanned("TRIGGERED");
        waitFor(() -> context.getString(R.string.mobiscan_status_scanned, "TRIGGERED").equals(status(screen)));

        // After the trigger is released, a scan result must not reach the field. The check runs at
        // once, without waiting.
        screen.dispatchKeyEvent(trigger(KeyEvent.ACTION_UP));
        scanner.onScanned("AFTER-RELEASE");
        assertEquals("", ((EditText) screen.findViewById(R.id.mobiscan_scanner_value)).getText().toString());
    }

    @Test
    public void cameraSwitchIsOfferedOnlyOnADeviceWithACamera() {
        // The first screen is opened before any camera exists, so this order of steps matters.
        assertEquals(View.GONE, open(null).get().findViewById(R.id.switch_view).getVisibility());

        addACamera();
        assertEquals(View.VISIBLE, open(null).get().findViewById(R.id.switch_view).getVisibility());
    }

    private static void addACamera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // `POST_STARTUP` is sent after the camera info is registered, and the looper is idled so
        // the message is delivered before a screen opens.
        BaseApplication.getInjector().getInstance(MessageBus.class).sendMessage(SplashStartupController.POST_STARTUP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ScannerActivity> open(String barcode) {
        Intent intent = new Intent(context, ScannerActivity.class);
        if (barcode != null) {
            intent.putExtra(ScannerActivity.SCANER_DATA, barcode);
        }
        // `setup` runs create, start and resume; idling then runs the work those steps posted.
        ActivityController<ScannerActivity> screen = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void type(ScannerActivity screen, String keys) {
        // The virtual keyboard map turns each character, the newline included, into down and up
        // key events.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            screen.dispatchKeyEvent(key);
        }
    }

    private static KeyEvent trigger(int action) {
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, key code, repeat, meta state, device id and
        // scan code: the trigger carries scan code 148 with an unknown key code.
        return new KeyEvent(now, now, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 148);
    }

    private static String status(ScannerActivity screen) {
        return ((TextView) screen.findViewById(R.id.scanning_status)).getText().toString();
    }

    private static long processed(String barcode) {
        return BaseApplication.getInjector().getInstance(Logger.class).getEntries().stream()
                .filter(line -> line.endsWith("barcode scanned: " + barcode)).count();
    }
}
