/*
 * Persists a list of VPN profile entries under the "vpn_profiles" preference key, with storage
 * handled by BaseListedItemsPreference.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.Context;

import net.quaritor.mobicontrol.appcontrol.BaseListedItemsPreference;

import org.jetbrains.annotations.NotNull;

class VpnProfilesPreference extends BaseListedItemsPreference {
    private static final String profilesKey = "vpn_profiles";

    protected VpnProfilesPreference(@NotNull final Context context) {
        super(context, profilesKey);
    }
}
