/*
 * Keeps settings as rows keyed by section and key in one SQLite table. getValue reads one row into
 * a StorageValue, setValue writes or replaces a row, and remove deletes by pattern. Each goes
 * through getDatabase(), which opens the file and creates the table on first use.
 */
package net.quaritor.mobicontrol.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DatabaseName;
import net.quaritor.mobicontrol.storage.StoragePath;

import java.io.File;

/**
 * The agent's settings, in the settings database under the storage path.
 */
public class SettingsStorage {
    private static final String TABLE = "settings";

    private final File databaseFile;
    private SQLiteDatabase database;

    @Inject
    public SettingsStorage(@StoragePath String storagePath, @DatabaseName String databaseName) {
        databaseFile = new File(storagePath, databaseName);
    }

    public StorageValue getValue(StorageKey key) {
        try (Cursor cursor = getDatabase().query(TABLE, new String[]{"value"}, "section = ? AND key = ?",
                new String[]{key.getSection(), key.getKey()}, null, null, null)) {
            // No row gives null, which StorageValue holds as absent.
            return new StorageValue(cursor.moveToFirst() ? cursor.getString(0) : null);
        }
    }

    public void setValue(StorageKey key, String value) {
        ContentValues values = new ContentValues();
        values.put("section", key.getSection());
        values.put("key", key.getKey());
        values.put("value", value);
        // The primary key on (section, key) makes a second write of the same key replace the row
        // rather than add one.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the setting, or every setting of the section whose key matches, where the key holds %.
     */
    public void remove(StorageKey key) {
        // LIKE lets % match any run of characters and _ any single one: key "proxy%" removes
        // "proxyHost" and "proxyPort" of that section.
        getDatabase().delete(TABLE, "section = ? AND key LIKE ?", new String[]{key.getSection(), key.getKey()});
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // Creates the storage folder first, so opening a file under a missing folder does not
            // fail.
            databaseFile.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (section TEXT NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (section, key))");
        }
        return database;
    }
}
