/*
 * Holds one folder's path together with the FileInfo and FolderInfo entries added through addFile
 * and addFolder, so nested instances form a tree that scanning code fills. Both lists start empty
 * and are returned live by the getters, so changes made through them change this object, and clear
 * empties both. deleteMatchingFiles walks the tree depth-first, testing this level's files before
 * it descends into subfolders.
 */
package net.quaritor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.file.FileInfo;

public class FolderInfo {
    private final List<FileInfo> files;
    private final List<FolderInfo> folders;
    private final String path;

    public FolderInfo(String path) {
        super();
        this.files = new ArrayList<>();
        this.folders = new ArrayList<>();
        this.path = path;
    }

    public String getName() {
        return new File(this.path).getName();
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // getName goes through File, which drops a trailing separator, so the path "/data/logs/"
        // gives "logs". Subfolders print by full path and files by name, each followed by a comma.
        buffer.append("FolderInfo:").append(this.getName());
        if(!this.folders.isEmpty()) {
            buffer.append(", folders:");
            for(FolderInfo folder : this.folders) {
                buffer.append(folder.path).append(',');
            }
        }

        if(!this.files.isEmpty()) {
            buffer.append(", files:");
            for(FileInfo file : this.files) {
                buffer.append(file.getName());
                buffer.append(',');
            }
        }

        return buffer.toString();
    }

    public void addFolder(FolderInfo folder) {
        this.folders.add(folder);
    }

    public void addFile(FileInfo file) {
        this.files.add(file);
    }

    public List<FileInfo> getFiles() {
        return this.files;
    }

    public List<FolderInfo> getFolders() {
        return this.folders;
    }

    public void clear() {
        this.files.clear();
        this.folders.clear();
    }

    public int getEntryCount() {
        // Counts direct children only; entries inside subfolders are not added.
        return this.files.size() + this.folders.size();
    }

    // Deletes the files accepted by the pattern filter, here and in all subfolders.
    public void deleteMatchingFiles(String pattern) {
        PathPatternFilter filter = new PathPatternFilter(pattern);
        List<FileInfo> fileList = this.getFiles();
        // The same parent of the pattern is passed to the filter at every depth, subfolders
        // included, and the boolean result of each delete is ignored.
        File parentFile = new File(pattern).getParentFile();
        for(FileInfo file : fileList) {
            if(filter.accept(parentFile, file.getPath())) {
                new File(file.getPath()).delete();
            }
        }

        for(FolderInfo folder : this.folders) {
            folder.deleteMatchingFiles(pattern);
        }
    }
}
