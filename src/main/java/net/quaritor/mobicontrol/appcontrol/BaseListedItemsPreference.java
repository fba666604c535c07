package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings kept in its own shared preferences, one item a key: List_Item0, List_Item1, ...
 */
public abstract class BaseListedItemsPreference {
    private static final String ITEM_KEY = "List_Item";

    private final Context context;
    private final String preferencesName;

    protected BaseListedItemsPreference(Context context, String preferencesName) {
        this.context = context;
        this.preferencesName = preferencesName;
    }

    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * @return the number of items, that is of the keys List_Item0, List_Item1, ... that follow each other.
     */
    protected int getNumItems(SharedPreferences preferences) {
        int count = 0;
        while (preferences.contains(ITEM_KEY + count)) {
            count++;
        }
        return count;
    }

    public List<String> read() throws PreferenceAccessException {
        SharedPreferences preferences = getSharedPreferences();
        List<String> items = new ArrayList<>();
        try {
            for (int i = 0; i < getNumItems(preferences); i++) {
                items.add(preferences.getString(ITEM_KEY + i, ""));
            }
        } catch (RuntimeException e) {
            throw new PreferenceAccessException("Error reading from shared preferences", e);
        }
        return items;
    }

    /**
     * Replaces the stored items with the given ones.
     */
    public void write(List<String> items) throws PreferenceAccessException {
        SharedPreferences.Editor editor = getSharedPreferences().edit().clear();
        for (int i = 0; i < items.size(); i++) {
            editor.putString(ITEM_KEY + i, items.get(i));
        }
        if (!editor.commit()) {
            throw new PreferenceAccessException("Error writing to shared preferences", null);
        }
    }
}
