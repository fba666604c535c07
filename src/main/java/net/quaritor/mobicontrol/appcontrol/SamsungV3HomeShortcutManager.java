/*
 * Adds and deletes home-screen shortcuts through ApplicationPolicy. Both methods call the policy
 * and treat any RuntimeException as a false result. On false, they hand messageBus a DsMessage of
 * type MessageType.CUSTOM_MESSAGE built from a localized error string. Neither method throws, so the
 * returned boolean is the caller's only signal.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.common.MessageType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.jetbrains.annotations.NotNull;

public class SamsungV3HomeShortcutManager implements HomeShortcutManager {
    private final ApplicationPolicy applicationPolicy;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public SamsungV3HomeShortcutManager(@NotNull final Context context,
                                        @NotNull final ApplicationPolicy applicationPolicy,
                                        @NotNull final MessageBus messageBus,
                                        @NotNull final Logger logger) {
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

            logger.debug("[HomeShortcutCommand] Add '%s' shortcut on to '%s', result=%s",
                    name, uri, result);
        } catch (RuntimeException e) {
            logger.debug("[HomeShortcutCommand][addHomeShortcut] Unable to create home shortcut", e);
        }

        if (!result) {
            // The text comes from a string resource formatted with the shortcut name only; the uri
            // is not part of it.
            messageBus.sendMessage(DsMessage.create(context.getString(R.string.str_error_adding_shortcut, name), MessageType.CUSTOM_MESSAGE));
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
            logger.debug("[HomeShortcutCommand][removeHomeShortcut] Unable to remove home shortcut", e);
        }
        // Unlike addHomeShortcut, this logging runs after the catch, so the result is logged even
        // when the policy call threw.
        logger.debug("[HomeShortcutCommand] Delete '%s' shortcut from '%s', result=%s",
                name, uri, result);

        if (!result) {
            messageBus.sendMessage(DsMessage.create(context.getString(R.string.str_error_removing_shortcut, name), MessageType.CUSTOM_MESSAGE));
        }

        return result;
    }
}
