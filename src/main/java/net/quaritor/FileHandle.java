/*
 * Wraps a single java.io.File made from a path string and passes queries, listing, creation,
 * writing, truncation and deletion on to it, so every result reflects the file system at the
 * moment of the call. The listing methods replace a null result with the shared empty arrays, and
 * getAvailableSpace reads block counts through StatFs.
 */
package net.quaritor;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class FileHandle {
    /**
     * These shared zero-length arrays are used when File.list or listFiles returns null, as
     * happens for a path that is not a directory.
     */
    public static final String[] EMPTY_NAMES;
    public static final File[] EMPTY_FILES;

    static {
        EMPTY_NAMES = new String[0];
        EMPTY_FILES = new File[0];
    }

    private final File file;

    public FileHandle(String fileName) {
        super();
        Assert.notNull(fileName, "fileName parameter can\'t be null.");
        this.file = new File(fileName);
    }

    public FileHandle getParent() {
        return new FileHandle(this.file.getParent());
    }

    public boolean isWritable() {
        return this.file.canWrite();
    }

    public boolean isReadable() {
        return this.file.canRead();
    }

    public boolean isHidden() {
        return this.file.isHidden();
    }

    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    public void setWritable(boolean writable) {
        if(!writable) {
            // setReadOnly blocks writes, whereas setWritable(true) grants write access to the
            // owner only; neither boolean result is checked.
            this.file.setReadOnly();
        } else {
            this.file.setWritable(true);
        }
    }

    public String getName() {
        return this.file.getName();
    }

    public String getPath() {
        return this.file.getPath();
    }

    public long getLastModified() {
        return this.file.lastModified();
    }

    public long getLength() {
        return this.file.length();
    }

    @NotNull
    public List<String> listNames() {
        String[] names = this.file.list();
        // Arrays.asList returns a fixed-size view, so calling add or remove on this list throws
        // UnsupportedOperationException.
        return Arrays.asList(names == null ? EMPTY_NAMES : names);
    }

    @NotNull
    public List<File> listFiles() {
        File[] files = this.file.listFiles();
        return Arrays.asList(files == null ? EMPTY_FILES : files);
    }

    public boolean createFile() throws IOException {
        return this.file.createNewFile();
    }

    // Mode 0 overwrites the file, any other mode appends to it.
    public OutputStream openOutputStream(int mode) throws IOException {
        return mode == 0 ? new FileOutputStream(this.file) : new FileOutputStream(this.file, true);
    }

    public boolean delete() {
        return this.file.delete();
    }

    public long getAvailableSpace() {
        StatFs stats = new StatFs(this.file.getAbsolutePath());
        // Both factors are widened to long before multiplying: 1,000,000 blocks of 4096 bytes make
        // 4,096,000,000, which is beyond the int limit of 2,147,483,647.
        return ((long) stats.getAvailableBlocks()) * ((long) stats.getBlockSize());
    }

    public void truncate(int length) {
        // Append mode stops the open from emptying the file before truncate runs. A length at or
        // above the current size leaves the file unchanged, and an IOException is only logged.
        try (FileOutputStream stream = new FileOutputStream(this.file, true)) {
            stream.getChannel().truncate(length);
        }
        catch(IOException e) {
            Log.e("soti", "truncate failed", e);
        }
    }

    public void makeDirectory() {
        this.file.mkdir();
    }

    public boolean exists() {
        return this.file.exists();
    }
}
