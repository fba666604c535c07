/*
 * Profiles are applied, looked up and removed by name, and reset drops them all. isPackageBlocked
 * asks about one package under one named profile.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.ImplementedBy;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the blacklist profiles whose blocked packages are kept from running.
 */
@ImplementedBy(TimerPollingBlacklistProcessor.class)
public interface PollingBlacklistProcessor {
    void reset();

    void applyProfile(BlackListProfile profile);

    void removeProfile(String profileName);

    boolean isPackageBlocked(String profileName, String packageName);

    /**
     * Annotated never to return null.
     */
    @NotNull
    BlackListProfile getProfile(String profileName);
}
