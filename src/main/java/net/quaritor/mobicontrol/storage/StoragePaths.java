package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Inject;

/**
 * The agent's folders in its private storage, each path without a trailing separator.
 */
public class StoragePaths {
    private final Context context;

    @Inject
    public StoragePaths(Context context) {
        this.context = context;
    }

    public String getDataFolderPath() {
        return context.getDir("data", Context.MODE_PRIVATE).getPath();
    }

    /**
     * The folder whose files allowed outside apps read through the file providers.
     */
    public String getSdkFolderPath() {
        return context.getDir("sdk", Context.MODE_PRIVATE).getPath();
    }

    public String getScriptDirectory() {
        return context.getDir("scripts", Context.MODE_PRIVATE).getPath();
    }
}
