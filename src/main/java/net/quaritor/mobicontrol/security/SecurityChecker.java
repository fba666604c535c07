package net.quaritor.mobicontrol.security;

import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.access.AccessChecker;
import net.quaritor.mobicontrol.access.AccessException;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The device-info provider's check of its callers: the rule of {@link AccessChecker}.
 */
public class SecurityChecker {
    private final AccessChecker accessChecker;
    private final Logger logger;

    @Inject
    public SecurityChecker(AccessChecker accessChecker, Logger logger) {
        this.accessChecker = accessChecker;
        this.logger = logger;
    }

    public void checkCaller(int uid, String packageName) throws SecurityCheckException {
        try {
            accessChecker.checkAccess(uid, packageName);
        } catch (AccessException e) {
            throw new SecurityCheckException(e);
        }
    }

    /**
     * The agent's data is read-only to outside callers: a delete is logged and refused.
     */
    public void handleDelete(Uri uri) {
        logger.warn("[SecurityChecker][handleDelete] Refused to delete %s", uri);
    }
}
