/*
 * Tests that PasswordPolicyProcessor checks a password against the policy of one active admin on
 * the DevicePolicyManager shadow. The quality decides which kinds of characters, and which digit
 * runs, are refused, and the complex quality counts letters, cases, digits, symbols and
 * non-letters against their minimums. A refusal is checked through the exception message, which
 * must equal a string resource formatted with the expected count.
 */
package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyProcessorTest {
    /**
     * JUnit makes a new instance for each test, so these fields, and the admin's policy set
     * through them, start fresh in each one.
     */
    private final Context context = BaseApplication.getContext();
    private final DevicePolicyManager policyManager = context.getSystemService(DevicePolicyManager.class);
    /**
     * The component only names the admin whose policy is set; no such class has to exist.
     */
    private final ComponentName admin = new ComponentName(context, "PolicyAdmin");
    private final PasswordPolicyProcessor processor =
            BaseApplication.getInjector().getInstance(PasswordPolicyProcessor.class);

    @Test
    public void qualityDecidesWhichCharactersAreNeeded() throws Exception {
        shadowOf(policyManager).setActiveAdmin(admin);
        // With an active admin but no quality set, an empty password is accepted.
        processor.validatePassword("");

        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        // Under numeric quality an empty password is refused as missing, with a count of 0.
        assertRefused("", R.string.password_required, 0);
        processor.validatePassword("1111");

        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX);
        // Runs of four, 5-4-3-2 going down and the 0000 in 10000, are refused with the count 3,
        // while 1123, whose longest run 1-2-3 has three, and 1357 pass, so three is the longest
        // run allowed.
        assertRefused("5432", R.string.password_pin_sequence, 3);
        assertRefused("10000", R.string.password_pin_sequence, 3);
        processor.validatePassword("1123");
        processor.validatePassword("1357");

        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
        // Under alphabetic quality a password of digits alone is refused.
        assertRefused("1357", R.string.password_needs_letter, 0);
        processor.validatePassword("1#");

        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        // Letters alone and digits alone are both refused, and abc1, which has both, passes.
        assertRefused("abc", R.string.password_needs_letter_and_digit, 0);
        assertRefused("123", R.string.password_needs_letter_and_digit, 0);
        processor.validatePassword("abc1");
    }

    @Test
    public void complexPolicyCountsEachKindOfCharacter() throws Exception {
        shadowOf(policyManager).setActiveAdmin(admin);
        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
        policyManager.setPasswordMinimumLetters(admin, 2);
        policyManager.setPasswordMinimumUpperCase(admin, 1);
        policyManager.setPasswordMinimumLowerCase(admin, 1);
        policyManager.setPasswordMinimumNumeric(admin, 1);
        policyManager.setPasswordMinimumSymbols(admin, 1);
        // Non-letters need 3 in all, more than the 1 digit plus 1 symbol, so a password can meet
        // those two minimums and still fail this one.
        policyManager.setPasswordMinimumNonLetter(admin, 3);

        // Each password fails one minimum, seen in its message and count: A1! has one letter of
        // two, ab1! has no upper case, AB1! no lower case, Ab!! no digit, Ab12 no symbol, and Ab1!
        // has two non-letters of three; Ab1!# meets them all.
        assertRefused("A1!", R.string.password_needs_letters, 2);
        assertRefused("ab1!", R.string.password_needs_upper_case, 1);
        assertRefused("AB1!", R.string.password_needs_lower_case, 1);
        assertRefused("Ab!!", R.string.password_needs_digits, 1);
        assertRefused("Ab12", R.string.password_needs_symbols, 1);
        assertRefused("Ab1!", R.string.password_needs_non_letters, 3);
        processor.validatePassword("Ab1!#");
    }

    /**
     * Fails if the password is accepted; otherwise the message must match the resource with count
     * formatted in, so a wrong count fails the check as well.
     */
    private void assertRefused(String password, int messageId, int count) {
        try {
            processor.validatePassword(password);
            fail("accepted " + password);
        } catch (PasswordPolicyException e) {
            assertEquals(context.getString(messageId, count), e.getMessage());
        }
    }
}
