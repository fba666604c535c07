/*
 * Reads one lockdown menu item's settings once, at construction. Each key is a prefix plus the
 * item id, so item 3 reads "MnuFlag3", "MnuNm3" and so on. Missing values default to 0 for the
 * flag and the app-icon setting, "" for the name, and null for the image and the package.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.settings.SettingsStorage2;

public class MenuItemConfig {
    
    public static final String FLAG_KEY = "MnuFlag";
    public static final String NAME_KEY = "MnuNm";
    public static final String IMAGE_KEY = "MnuImg";
    public static final String USE_APP_ICON_KEY = "MnuUseAppIcon";
    public static final String PACKAGE_KEY = "MnuPr";
    
    private final int flags;
    private final String image;
    private final int useAppIcon;
    private final String packageName;
    private final String name;
    private final SettingsStorage2 settings;
    
    public MenuItemConfig(final SettingsStorage2 settingsStorage, final int itemId) {
        settings = settingsStorage;
        
        // For example, if "MnuFlag3" is unset, flags becomes 0 and isFlagged returns false.
        flags = settings.getSetting(FLAG_KEY + itemId).asInteger().or(0);
        name = settings.getSetting(NAME_KEY + itemId).asString().or("");
        image = settings.getSetting(IMAGE_KEY + itemId).asString().orNull();
        useAppIcon = settings.getSetting(USE_APP_ICON_KEY + itemId).asInteger().or(0);
        packageName = settings.getSetting(PACKAGE_KEY + itemId).asString().orNull();
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getUseAppIcon() {
        return useAppIcon;
    }
    
    public SettingsStorage2 getSettings() {
        return settings;
    }
    
    /**
     * @return true if the item's flag setting is non-zero.
     */
    public boolean isFlagged() {
        return flags != 0;
    }
}
