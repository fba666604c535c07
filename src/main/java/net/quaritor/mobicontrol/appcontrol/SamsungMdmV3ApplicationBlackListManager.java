/*
 * Adds permission and signature blacklisting through ApplicationPolicy on top of the default
 * package blacklist. Both methods first hand the whole ApplicationList to the default manager,
 * then walk its permissions, then its signatures. A false return for one entry is only logged and
 * the loop goes on. A SecurityException stops the call and comes out as
 * ApplicationBlacklistManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 *  {@link ApplicationBlackListManager} implementation to work on Samsung Ent SDK.
 */
public class SamsungMdmV3ApplicationBlackListManager implements ApplicationBlackListManager {
    /**
     * Declared as the interface but injected as DefaultApplicationBlackListManager; it always gets
     * the same list before this class touches permissions or signatures.
     */
    @NotNull private final ApplicationBlackListManager defaultApplicationBlackListManager;
    @NotNull private final ApplicationPolicy applicationPolicy;
    @NotNull private final Logger logger;

    @Inject
    public SamsungMdmV3ApplicationBlackListManager(
            @NotNull final DefaultApplicationBlackListManager defaultApplicationBlackListManager,
            @NotNull final ApplicationPolicy applicationPolicy,
            @NotNull final Logger logger) {
        this.defaultApplicationBlackListManager = defaultApplicationBlackListManager;
        this.applicationPolicy = applicationPolicy;

        this.logger = logger;
    }

    @Override
    public void applyBlacklist(@NotNull final ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] begin");

        // Runs first, so an exception from the default manager propagates before any permission or
        // signature is changed.
        defaultApplicationBlackListManager.applyBlacklist(applicationList);

        // The try wraps the whole permission loop, so one SecurityException stops all later
        // permissions and skips the signature loop entirely, while permissions added before it
        // stay blacklisted.
        try {
            for (String permission : applicationList.getPermissions()) {
                if (applicationPolicy.addAppPermissionToBlackList(permission)) {
                    logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] added permission[%s]", permission);
                } else {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] failed to add permission[%s] to blacklist", permission);
                }
            }
        } catch (SecurityException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }

        // Here the try sits inside the loop, but since it rethrows, the first SecurityException
        // still ends the call, leaving earlier signatures added and later ones untouched.
        for (String signature : applicationList.getSignatures()) {
            try {
                if (applicationPolicy.addAppSignatureToBlackList(signature)) {
                    logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] added signature[%s]", signature);
                } else {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] failed to add signature[%s] to blacklist", signature);
                }
            } catch (SecurityException e) {
                throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
            }
        }

        logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] end");
    }

    @Override
    public void removeBlacklist(@NotNull final ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] begin");

        // Mirrors applyBlacklist: the default manager removes its part before any permission or
        // signature is removed.
        defaultApplicationBlackListManager.removeBlacklist(applicationList);

        try {
            for (String permission : applicationList.getPermissions()) {
                // Only failed removals are logged; a successful removal produces no log line,
                // unlike in applyBlacklist.
                if (!applicationPolicy.removeAppPermissionFromBlackList(permission)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] failed to add permission[%s] to blacklist", permission);
                }
            }
        } catch (SecurityException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }

        // A SecurityException on any signature ends the call, leaving earlier signatures removed
        // and later ones still blacklisted.
        for (String signature : applicationList.getSignatures()) {
            try {
                if (!applicationPolicy.removeAppSignatureFromBlackList(signature)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] failed to add signature[%s] to blacklist", signature);
                }
            } catch (SecurityException e) {
                throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
            }
        }

        logger.debug("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] end");
    }
}
