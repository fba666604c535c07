/*
 * Tests the device password dialog while an active admin requires passwords of at least six
 * characters. The setup makes the admin active, sets the minimum length and opens the dialog. It
 * keeps the password field and the OK button, which the tests drive through the enter step and
 * then the confirm step. The shadow DevicePolicyManager's last set password shows whether the
 * dialog reset the password.
 */
package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePasswordDialogActivityTest {
    private final Context context = BaseApplication.getContext();
    /**
     * The shadow of this manager records the last password that was set; tests read it to see
     * whether OK reset the password.
     */
    private final DevicePolicyManager policyManager = context.getSystemService(DevicePolicyManager.class);

    private DevicePasswordDialogActivity dialog;
    private EditText password;
    private Button ok;

    @Before
    public void openDialogUnderPolicy() {
        // The admin must be active in the shadow before the minimum length is set for it.
        ComponentName admin = new ComponentName(context, "PolicyAdmin");
        shadowOf(policyManager).setActiveAdmin(admin);
        policyManager.setPasswordMinimumLength(admin, 6);

        dialog = Robolectric.buildActivity(DevicePasswordDialogActivity.class,
                new Intent(context, DevicePasswordDialogActivity.class)).setup().get();
        password = dialog.findViewById(R.id.txtDevicePassword);
        ok = dialog.findViewById(R.id.cs_ok_btn);
    }

    @Test
    public void newPasswordIsCheckedConfirmedAndSet() {
        // Three characters fall short of the minimum of six, so the warning names 6 and OK is
        // disabled.
        password.setText("abc");
        assertEquals(context.getString(R.string.password_too_short, 6), warning());
        assertFalse(ok.isEnabled());

        // Seven characters clear the warning; the first OK switches the label to the confirm
        // prompt and keeps the dialog open.
        password.setText("secret1");
        assertEquals("", warning());
        ok.performClick();
        assertEquals(context.getString(R.string.txt_confirm_device_password),
                ((TextView) dialog.findViewById(R.id.txt_password_label)).getText().toString());
        assertFalse(dialog.isFinishing());

        // A confirmation that differs from the first entry keeps OK disabled; the matching one
        // enables it, sets the password and finishes.
        password.setText("secret2");
        assertFalse(ok.isEnabled());

        password.setText("secret1");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals("secret1", shadowOf(policyManager).getLastSetPassword());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void confirmationStartsWithOkOffWhenThePolicyAllowsAnEmptyPassword() {
        // The minimum is dropped to zero after the dialog opened; the confirm step still begins
        // with OK disabled.
        policyManager.setPasswordMinimumLength(new ComponentName(context, "PolicyAdmin"), 0);
        password.setText("secret1");
        ok.performClick();
        assertFalse(ok.isEnabled());
    }

    @Test
    public void cancelClosesWithoutReset() {
        password.setText("secret1");
        // Cancel finishes the dialog without any password having been set.
        dialog.findViewById(R.id.cs_cancel_btn).performClick();

        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(policyManager).getLastSetPassword());
    }

    private String warning() {
        return ((TextView) dialog.findViewById(R.id.device_password_warning)).getText().toString();
    }
}
