package net.quaritor.mobicontrol.util;

import java.io.File;

/**
 * File operations of the agent.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /**
     * Deletes the file if it exists.
     */
    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
