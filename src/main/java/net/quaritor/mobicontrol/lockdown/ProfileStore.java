package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The lockdown profiles, kept in the Lockdown section of the settings: each profile's package names
 * under "Profile/" and its id, and the ids of the current and of the default profile. The current
 * profile is held in memory once read, until the next refresh.
 */
@Singleton
public class ProfileStore {
    private static final StorageKey CURRENT = StorageKey.forSectionAndKey(LockdownStorage.SECTION, "CurrentProfile");
    private static final StorageKey DEFAULT = StorageKey.forSectionAndKey(LockdownStorage.SECTION, "DefaultProfile");

    private final SettingsStorage settings;
    private LockdownProfile currentProfile;
    private boolean loaded;

    @Inject
    public ProfileStore(SettingsStorage settings) {
        this.settings = settings;
    }

    /**
     * @return the current profile, or null when there is none.
     */
    public synchronized LockdownProfile getCurrentProfile() {
        if (!loaded) {
            refresh();
        }
        return currentProfile;
    }

    public synchronized void setCurrentProfile(LockdownProfile profile) {
        List<String> packageNames = new ArrayList<>();
        for (LockdownAppEntry entry : profile.getAppEntries()) {
            packageNames.add(entry.getPackageName());
        }
        settings.setValue(profileKey(profile.getId()), Joiner.on(',').join(packageNames));
        settings.setValue(CURRENT, profile.getId());
        currentProfile = profile;
        loaded = true;
    }

    /**
     * @return the default profile, or null when none is configured.
     */
    public LockdownProfile getDefaultProfile() {
        return readProfile(settings.getValue(DEFAULT).getString());
    }

    /**
     * Reads the current profile from the settings again.
     */
    public synchronized void refresh() {
        currentProfile = readProfile(settings.getValue(CURRENT).getString());
        loaded = true;
    }

    public void reload() {
        refresh();
    }

    private LockdownProfile readProfile(Optional<String> id) {
        if (!id.isPresent()) {
            return null;
        }
        Optional<String> packageNames = settings.getValue(profileKey(id.get())).getString();
        if (!packageNames.isPresent()) {
            return null;
        }
        List<LockdownAppEntry> entries = new ArrayList<>();
        for (String packageName : Splitter.on(',').omitEmptyStrings().split(packageNames.get())) {
            entries.add(new LockdownAppEntry(packageName));
        }
        return new LockdownProfile(id.get(), entries);
    }

    private static StorageKey profileKey(String id) {
        return StorageKey.forSectionAndKey(LockdownStorage.SECTION, "Profile/" + id);
    }
}
