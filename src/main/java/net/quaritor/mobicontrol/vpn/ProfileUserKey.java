/*
 * Value key pairing a VPN profile name with a username. Equality and hashing use both fields, so
 * two keys match only when both strings are equal, which makes the class usable as a map or set
 * key.
 */
package net.quaritor.mobicontrol.vpn;

import org.jetbrains.annotations.NotNull;

public class ProfileUserKey {

    private final String profileName;
    private final String username;


    ProfileUserKey(@NotNull final String profileName,
                   @NotNull final String username) {
        this.profileName = profileName;
        this.username = username;
    }


    public static ProfileUserKey create(@NotNull final String profileName,
                                        @NotNull final String username) {
        return new ProfileUserKey(profileName, username);
    }


    public static ProfileUserKey fromContext(VpnProfileContext context) {
        // Takes the name from the context's VpnName and the username from its credentials. A null
        // in either would later make equals or hashCode throw.
        return new ProfileUserKey(context.getProfileName(), context.getUsername());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileUserKey that = (ProfileUserKey) o;

        if (!profileName.equals(that.profileName)) return false;
        if (!username.equals(that.username)) return false;

        return true;
    }


    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, names with hashes 1 and 2 give 31*1+2 =
        // 33.
        int result = profileName.hashCode();
        result = 31 * result + username.hashCode();
        return result;
    }
}
