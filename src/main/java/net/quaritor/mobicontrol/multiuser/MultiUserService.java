package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

/**
 * Tells whether the agent runs for the device's primary user.
 */
public class MultiUserService {
    private final UserManager userManager;

    @Inject
    public MultiUserService(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public boolean isPrimaryUser() {
        return userManager.isSystemUser();
    }
}
