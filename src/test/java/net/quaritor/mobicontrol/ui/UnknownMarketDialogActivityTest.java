/*
 * Robolectric tests of how the unknown-market dialog talks to the message bus. Before each test,
 * listeners on two channels append to `sent`. Each test then builds the dialog and drives it,
 * either by clicking Cancel or by sending the unregister message and changing the setting. It
 * idles the main looper so posted work runs, then checks what was sent and whether the dialog is
 * finishing.
 */
package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnknownMarketDialogActivityTest {
    private final List<String> sent = new ArrayList<>();
    private MessageBus bus;

    @Before
    public void listen() {
        bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        bus.register("net.quaritor.mobicontrol.unknown.market.selected", message -> sent.add(message.getChannel()));
        // The cancel listener records "cancel " plus the message's channel, so the expected
        // "cancel failed" means the cancel message arrives on channel "failed".
        bus.register("net.quaritor.mobicontrol.cancel_ENROLLMENT", message -> sent.add("cancel " + message.getChannel()));
    }

    @Test
    public void cancelEndsTheEnrollment() {
        UnknownMarketDialogActivity dialog = Robolectric.buildActivity(UnknownMarketDialogActivity.class).setup().get();
        dialog.findViewById(R.id.UnknownMarketCancelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancel failed"), sent);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void afterUnregisteringASettingChangeIsNoLongerReported() {
        UnknownMarketDialogActivity dialog = Robolectric.buildActivity(UnknownMarketDialogActivity.class).setup().get();
        // The unregister message must be handled before the setting changes, so the looper is
        // idled between the two steps.
        bus.sendMessage("net.quaritor.mobicontrol.unregister.unknown.market");
        shadowOf(Looper.getMainLooper()).idle();
        // Value 1 would otherwise be a change to report; an empty `sent` and an unfinished dialog
        // show that nothing reacted to it.
        settingChanged(1);

        assertTrue(sent.isEmpty());
        assertFalse(dialog.isFinishing());
    }

    /**
     * Writes the secure setting through the app's content resolver, then idles the main looper so
     * any observer callbacks run before the caller asserts.
     */
    private void settingChanged(int value) {
        Settings.Secure.putInt(BaseApplication.getContext().getContentResolver(), "install_non_market_apps", value);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
