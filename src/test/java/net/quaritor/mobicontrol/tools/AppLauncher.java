/*
 * The launch loop follows the app's screens one after another: the first one comes from the
 * launcher query, and each later one is the next activity that the shadow application recorded as
 * started. For each screen it runs the main looper, prints the text of the visible views, the
 * latest showing dialog and the latest toast, and saves a fixed-size PNG. The loop ends when a
 * screen starts nothing or when MAX_SCREENS is reached.
 */
package net.quaritor.mobicontrol.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity in the
 * manifest's application, then each activity that a screen starts. Prints each screen's visible
 * text and saves a PNG of it under target/screens. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Caps the walk, so screens that keep starting one another still end after ten.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first launcher activity that resolves in the app's package; with none, get(0)
        // throws.
        String name = launchers.get(0).activityInfo.name;
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // Loads the screen class by name; asSubclass throws if the started class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running the main looper lets posted work, such as dialogs, toasts and started
            // activities, happen before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== Screen " + screen + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
            printText(activity.getWindow().getDecorView());
            // The latest dialog overall is printed only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   [dialog]");
                printText(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
            }
            // Numbered by position in the walk, e.g. "1-InstallerSplashActivity.png" for the first
            // screen.
            File png = new File(folder, screen + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("   saved " + png);
            // Only the next started activity is followed; its intent must name a component,
            // because getComponent() is called on it.
            intent = shadowOf(app).getNextStartedActivity();
            name = intent == null ? null : intent.getComponent().getClassName();
        }
    }

    private static void printText(View view) {
        // A view that is not shown is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // A TextView prints its text if that is non-empty, otherwise its hint in parentheses, e.g.
        // an empty field with the hint "Server" prints "(Server)".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println("   " + text.getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("   (" + ((TextView) view).getHint() + ")");
        }
        // Children are visited in index order, depth-first, so text prints in layout-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws IOException {
        // Measures and lays out the tree at exactly 480 by 800 pixels, so that it fills the bitmap
        // of the same size.
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
