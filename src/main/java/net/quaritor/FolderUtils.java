package net.quaritor;

import java.io.File;
import java.io.IOException;

import net.quaritor.file.FileInfo;
import net.quaritor.mobicontrol.util.FileUtils;

public class FolderUtils {
    public FolderUtils() {
        super();
    }

    protected static FileHandle openFileHandle(String path) {
        return new FileHandle(path);
    }

    public static void deleteFolder(String path) throws IOException {
        // Files lying directly in this folder block the delete; subfolders are checked the same
        // way by the recursive call below.
        FolderInfo folder = FolderUtils.scanFolder(FileUtils.withTrailingSeparator(path), true);
        if(!folder.getFiles().isEmpty()) {
            throw new IOException("Folder is not empty");
        }

        // File.delete removes only empty directories. That is why the subfolders go first, each
        // with its own subfolders, and the folder itself goes last.
        for(FolderInfo subFolder : folder.getFolders()) {
            String subFolderPath = subFolder.getPath();
            FolderUtils.deleteFolder(subFolderPath);
        }

        new File(path).delete();
    }

    public static void releaseFile(File file) {
        FileUtils.releaseFile(file);
    }

    public static void deleteMatchingFiles(String pattern) throws IOException {
        // Only the pattern's parent directory is scanned, recursively. A pattern with no parent
        // component, such as a bare name, deletes nothing.
        File parentFile = new File(pattern).getParentFile();
        if(parentFile != null) {
            FolderUtils.scanFolder(FileUtils.withTrailingSeparator(parentFile.getAbsolutePath()), true).deleteMatchingFiles(pattern);
        }
    }

    // Collects the entries of a folder; subfolders are scanned too when recursive is set.
    public static FolderInfo scanFolder(String path, boolean recursive) throws IOException {
        // The path must end with a separator, because entry paths are built by plain
        // concatenation. For example, "/data/" + "a.txt" gives "/data/a.txt". A missing or
        // non-directory path yields an empty FolderInfo.
        FolderInfo folder = new FolderInfo(path);
        FileHandle handle = FolderUtils.openFileHandle(path);
        if(handle.exists() && handle.isDirectory()) {
            for(String name : handle.listNames()) {
                String entryPath = path + name;
                if(FileUtils.isDirectory(entryPath)) {
                    // Subfolder paths get a trailing separator so the recursive call can keep
                    // concatenating. In non-recursive mode, each subfolder is added with no
                    // entries.
                    folder.addFolder((recursive ? FolderUtils.scanFolder(path + FileUtils.withTrailingSeparator(name), recursive) : new FolderInfo(path + FileUtils.withTrailingSeparator(name))));
                    continue;
                }
                folder.addFile(FileInfo.fromPath(entryPath));
            }
        }

        return folder;
    }

    public static void deleteFileIfExists(String path) {
        File file = new File(path);
        // Does nothing when the file is absent. The delete result is not reported.
        if(file.exists()) {
            file.delete();
        }
    }
}
