package net.quaritor.mobicontrol.admin;

/**
 * Keeps the user's reminder to enable device administration while it is not enabled.
 */
public interface AdminNotificationManager {
    void addNotification();

    void removeNotification();
}
