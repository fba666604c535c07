/*
 * Keeps the active blacklist profiles and merges them into one polling blacklist. Each profile
 * change updates both the in-memory collection and PollingBlacklistStorage. It then recomputes the
 * union of blocked and of allowed components over all profiles and passes both to
 * TimerPollingBlacklistManager. Lookups by name read storage, not memory. Memory starts empty and
 * is only reloaded from storage by the post-startup handler.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;

import org.jetbrains.annotations.NotNull;

@MessageSubscriber
@Singleton
public class TimerPollingBlacklistProcessor implements PollingBlacklistProcessor {

    /**
     * In-memory profiles; removeIfExists keeps profile names unique here, so the set never holds
     * two profiles with one name.
     */
    private final Collection<BlackListProfile> profiles = new HashSet<>();
    private final PollingBlacklistStorage storage;
    private final TimerPollingBlacklistManager manager;

    @Inject
    public TimerPollingBlacklistProcessor(@NotNull final PollingBlacklistStorage storage,
                                          @NotNull final TimerPollingBlacklistManager blacklistManager) {
        this.storage = storage;
        this.manager = blacklistManager;
    }

    @Override
    public void reset() {
        storage.reset();
        manager.reset();
    }

    @Override
    public void applyProfile(final BlackListProfile profile) {
        // An existing profile with the same name is dropped first, so applying it again replaces
        // it in memory and in storage rather than adding a second entry.
        removeIfExists(profile.name());
        profiles.add(profile);
        storage.storeProfile(profile);
        applyPolicy();
    }

    @Override
    public void removeProfile(final String profileName) {
        removeIfExists(profileName);
        applyPolicy();
    }

    @Override
    public boolean isPackageBlocked(final String profileName, final String packageName) {
        // Reads storage rather than memory and matches packageName exactly against that profile's
        // blocked components.
        return storage.readProfileByName(profileName).getBlockedComponents().contains(packageName);
    }

    @Override
    public @NotNull BlackListProfile getProfile(final String profileName) {
        return storage.readProfileByName(profileName);
    }

    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onAgentStarted(final Message event) {
        // Reloads memory from storage without calling applyPolicy, so the manager sees nothing
        // until the next profile change or an "apply" feature event.
        profiles.clear();
        profiles.addAll(storage.getAllProfiles());
    }

    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(final Message event) {
        profiles.clear();
        // reset clears storage and the manager; memory is emptied first so later merges start from
        // no profiles.
        reset();
    }

    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.feature"))
    public void onFeatureChanged(final Message event) {
        String feature = event.getChannel();
        if ("rollback".equals(feature)) {
            // Rollback sends empty blocked and allowed sets but keeps profiles in memory and
            // storage, so a later "apply" restores the merged policy.
            applyPolicy(Collections.<String>emptySet(), Collections.<String>emptySet());
        } else if ("apply".equals(feature)) {
            applyPolicy();
        }
    }

    private Collection<String> getAllAllowedPackages() {
        // Set union across profiles: duplicates collapse, and a package may end up both here and
        // in the blocked set, leaving the outcome to the manager.
        Set<String> allAllowedPackages = new HashSet<>();
        for (BlackListProfile profile : profiles) {
            allAllowedPackages.addAll(profile.getAllowedComponents());
        }
        return allAllowedPackages;
    }

    private Collection<String> getAllBlockedPackages() {
        // For example, profile A blocking {x, y} and profile B blocking {y, z} give {x, y, z}.
        Collection<String> result = new HashSet<>();
        for (BlackListProfile profile : profiles) {
            result.addAll(profile.getBlockedComponents());
        }
        return result;
    }

    private void applyPolicy() {
        applyPolicy(getAllBlockedPackages(), getAllAllowedPackages());
    }

    private void applyPolicy(final Collection<String> allBlockedPackages, final Collection<String> allAllowedPackages) {
        manager.applyBlacklistSettings(allBlockedPackages, allAllowedPackages);
    }

    private void removeIfExists(final String profileName) {
        // Removes from storage by the matched profile's own name, which equals profileName since
        // the lookup compared them with equals.
        final Optional<BlackListProfile> profileOptional = findProfileByName(profileName);
        if (profileOptional.isPresent()) {
            profiles.remove(profileOptional.get());
            storage.removeByProfileName(profileOptional.get().name());
        }
    }

    private Optional<BlackListProfile> findProfileByName(final String name) {
        Optional<BlackListProfile> result = Optional.absent();
        // Linear scan that stops at the first match; names are compared case-sensitively with
        // equals, and absent means no profile of that name is in memory.
        for (BlackListProfile profile : profiles) {
            if (profile.name().equals(name)) {
                result = Optional.of(profile);
                break;
            }
        }
        return result;
    }

}
