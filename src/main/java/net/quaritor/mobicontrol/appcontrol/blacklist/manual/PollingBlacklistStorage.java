package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The blacklist profiles, kept in the shared preferences "PollingBlacklist": each profile's name
 * with the set of packages that it blocks.
 */
public class PollingBlacklistStorage {
    private final SharedPreferences preferences;

    @Inject
    public PollingBlacklistStorage(Context context) {
        preferences = context.getSharedPreferences("PollingBlacklist", Context.MODE_PRIVATE);
    }

    public void reset() {
        preferences.edit().clear().commit();
    }

    public void storeProfile(BlackListProfile profile) {
        preferences.edit().putStringSet(profile.name(), new HashSet<>(profile.getBlockedComponents())).commit();
    }

    /**
     * @return the stored profile, or an empty one of that name when none is stored.
     */
    public @NotNull BlackListProfile readProfileByName(String name) {
        BlackListProfile profile = BlackListProfile.create(name);
        for (String packageName : preferences.getStringSet(name, Collections.<String>emptySet())) {
            profile.addBlockedComponent(packageName);
        }
        return profile;
    }

    public void removeByProfileName(String name) {
        preferences.edit().remove(name).commit();
    }

    public Collection<BlackListProfile> getAllProfiles() {
        Collection<BlackListProfile> profiles = new ArrayList<>();
        for (String name : preferences.getAll().keySet()) {
            profiles.add(readProfileByName(name));
        }
        return profiles;
    }
}
