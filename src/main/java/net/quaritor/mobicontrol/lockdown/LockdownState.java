package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Marks lockdown as in effect or not; {@link LockdownStorage#isLockdownActive()} reads the mark.
 */
public class LockdownState {
    private final SettingsStorage settings;

    @Inject
    public LockdownState(SettingsStorage settings) {
        this.settings = settings;
    }

    public void activate() {
        settings.setValue(LockdownStorage.ACTIVE, "1");
    }

    public void deactivate() {
        settings.setValue(LockdownStorage.ACTIVE, "0");
    }
}
