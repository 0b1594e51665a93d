/*
 * Holds a file's name, absolute path, modification time, length and directory flag, all read once
 * when the entry is built. equals and hashCode cover every field, so an entry whose file changed
 * size, time or type no longer equals the earlier entry with the same path. Snapshot comparison
 * relies on this to spot changed files.
 */
package com.elrorio.inet.mft.monitor;

import java.io.File;

final class FileEntry {
    private final String name;
    private final String path;
    
    private final long lastModified;
    private final long length;
    
    private boolean directory;
    
    
    public FileEntry(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        
        // File returns 0 for the time and the length when the file does not exist, so a file that
        // is deleted between the listing and this line gets zeros.
        this.lastModified = file.lastModified();
        this.length = file.length();
        
        this.directory = file.isDirectory();
    }
    
    
    public String getName() {
        return name;
    }
    
    public String getPath() {
        return path;
    }
    
    
    public long getLastModified() {
        return lastModified;
    }
    
    public long getLength() {
        return length;
    }
    
    public boolean isDirectory() {
        return directory;
    }
    
    
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        final FileEntry fileEntry = (FileEntry) o;
        
        // The cheap primitive fields are compared first, and the strings only when those match.
        if (directory != fileEntry.directory) {
            return false;
        }
        if (length != fileEntry.length) {
            return false;
        }
        if (lastModified != fileEntry.lastModified) {
            return false;
        }
        if (!path.equals(fileEntry.path)) {
            return false;
        }
        if (!name.equals(fileEntry.name)) {
            return false;
        }
        
        return true;
    }
    
    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + path.hashCode();
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half.
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (int) (length ^ (length >>> 32));
        
        result = 31 * result + (directory ? 1 : 0);
        
        return result;
    }
    
    
    /**
     * Returns only the name, so entries with the same name in different directories print alike.
     */
    public String toString() {
        return name;
    }
}
