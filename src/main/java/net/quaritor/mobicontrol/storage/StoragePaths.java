package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

/**
 * Where the agent keeps its files.
 */
public class StoragePaths {
    private final Context context;

    @Inject
    public StoragePaths(Context context) {
        this.context = context;
    }

    /**
     * @return the folder of the scripts that the agent runs.
     */
    public File getScriptDirectory() {
        return new File(context.getFilesDir(), "scripts");
    }
}
