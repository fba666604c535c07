package net.quaritor.mobicontrol.bootstrap.startup;

/**
 * Told when the start is done.
 */
public interface StartupListener {
    void onReady();
}
