/*
 * Adds and deletes home-screen shortcuts through ApplicationPolicy. Both methods call the policy
 * and treat any RuntimeException as a false result. On false, they hand messageBus a DsMessage of
 * type ap.CUSTOM_MESSAGE built from a localized error string. Neither method throws, so the
 * returned boolean is the caller's only signal.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.a.ap;
import net.quaritor.mobicontrol.ag.k;
import net.quaritor.mobicontrol.ai.d;
import net.quaritor.mobicontrol.common.p;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.jetbrains.annotations.NotNull;

public class SamsungV3HomeShortcutManager implements HomeShortcutManager {
    private final ApplicationPolicy applicationPolicy;
    private final d messageBus;
    private final Context context;
    private final k logger;

    @Inject
    public SamsungV3HomeShortcutManager(@NotNull final Context context,
                                        @NotNull final ApplicationPolicy applicationPolicy,
                                        @NotNull final d messageBus,
                                        @NotNull final k logger) {
        this.applicationPolicy = applicationPolicy;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean addHomeShortcut(@NotNull final String name, @NotNull final String uri) {
        // Starts false, so when the policy throws, the result stays false and still sends the
        // error message below.
        boolean result = false;
        try {
            result = applicationPolicy.addHomeShortcut(name, uri);

            logger.a("[HomeShortcutCommand] Add '%s' shortcut on to '%s', result=%s",
                    name, uri, result);
        } catch (RuntimeException e) {
            logger.a("[HomeShortcutCommand][addHomeShortcut] Unable to create home shortcut", e);
        }

        if (!result) {
            // The text comes from a string resource formatted with the shortcut name only; the uri
            // is not part of it.
            messageBus.c(DsMessage.a(context.getString(p.str_error_adding_shortcut, name), ap.CUSTOM_MESSAGE));
        }

        return result;
    }

    @Override
    public boolean removeHomeShortcut(@NotNull final String name, @NotNull final String uri) {
        // Same default as in addHomeShortcut, so an exception counts as a failed removal.
        boolean result = false;
        try {
            result = applicationPolicy.deleteHomeShortcut(name, uri);
        } catch (RuntimeException e) {
            logger.a("[HomeShortcutCommand][removeHomeShortcut] Unable to remove home shortcut", e);
        }
        // Unlike addHomeShortcut, this logging runs after the catch, so the result is logged even
        // when the policy call threw.
        logger.a("[HomeShortcutCommand] Delete '%s' shortcut from '%s', result=%s",
                name, uri, result);

        if (!result) {
            messageBus.c(DsMessage.a(context.getString(p.str_error_removing_shortcut, name), ap.CUSTOM_MESSAGE));
        }

        return result;
    }
}
