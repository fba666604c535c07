package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;

/**
 * Checks a new device password against the device's password policy, as the framework's
 * DevicePolicyManager sums up what its active device admins require, and sets it as the device
 * password. As the framework does, letters are A-Z and a-z, digits 0-9, and every other character
 * is a symbol.
 */
public class PasswordPolicyProcessor {
    private static final int MAX_PIN_SEQUENCE = 3;

    private final Context context;
    private final DevicePolicyManager policyManager;

    @Inject
    public PasswordPolicyProcessor(Context context) {
        this.context = context;
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void validatePassword(String password) throws PasswordPolicyException {
        int upperCase = 0;
        int lowerCase = 0;
        int digits = 0;
        for (char c : password.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                upperCase++;
            } else if (c >= 'a' && c <= 'z') {
                lowerCase++;
            } else if (c >= '0' && c <= '9') {
                digits++;
            }
        }
        int letters = upperCase + lowerCase;
        int symbols = password.length() - letters - digits;

        requireAtLeast(password.length(), policyManager.getPasswordMinimumLength(null), R.string.password_too_short);

        int quality = policyManager.getPasswordQuality(null);
        require(quality == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED || !password.isEmpty(),
                R.string.password_required, 0);
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            requireAtLeast(letters, policyManager.getPasswordMinimumLetters(null), R.string.password_needs_letters);
            requireAtLeast(upperCase, policyManager.getPasswordMinimumUpperCase(null), R.string.password_needs_upper_case);
            requireAtLeast(lowerCase, policyManager.getPasswordMinimumLowerCase(null), R.string.password_needs_lower_case);
            requireAtLeast(digits, policyManager.getPasswordMinimumNumeric(null), R.string.password_needs_digits);
            requireAtLeast(symbols, policyManager.getPasswordMinimumSymbols(null), R.string.password_needs_symbols);
            requireAtLeast(digits + symbols, policyManager.getPasswordMinimumNonLetter(null), R.string.password_needs_non_letters);
        } else if (quality >= DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
            require(digits > 0 && digits < password.length(), R.string.password_needs_letter_and_digit, 0);
        } else if (quality >= DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
            require(digits < password.length(), R.string.password_needs_letter, 0);
        } else if (quality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX) {
            require(digits < password.length() || longestSequence(password) <= MAX_PIN_SEQUENCE,
                    R.string.password_pin_sequence, MAX_PIN_SEQUENCE);
        }
    }

    /**
     * Validates the password and sets it as the device password. The device may refuse it, by its
     * answer or, where the agent's admin may not reset the password, by a SecurityException.
     */
    public void resetPassword(String password) throws PasswordPolicyException {
        validatePassword(password);
        boolean reset;
        try {
            reset = policyManager.resetPassword(password, 0);
        } catch (SecurityException e) {
            reset = false;
        }
        require(reset, R.string.password_reset_refused, 0);
    }

    /**
     * @return the length of the longest run of digits that repeat, or rise or fall by one ("1111", "1234", "4321").
     */
    private static int longestSequence(String digits) {
        int longest = 1;
        int length = 1;
        for (int i = 2; i <= digits.length(); i++) {
            int step = digits.charAt(i - 1) - digits.charAt(i - 2);
            boolean continues = Math.abs(step) <= 1
                    && (length == 1 || step == digits.charAt(i - 2) - digits.charAt(i - 3));
            length = continues ? length + 1 : Math.abs(step) <= 1 ? 2 : 1;
            longest = Math.max(longest, length);
        }
        return longest;
    }

    private void requireAtLeast(int count, int minimum, int messageId) throws PasswordPolicyException {
        require(count >= minimum, messageId, minimum);
    }

    private void require(boolean met, int messageId, int count) throws PasswordPolicyException {
        if (!met) {
            throw new PasswordPolicyException(context.getString(messageId, count));
        }
    }
}
