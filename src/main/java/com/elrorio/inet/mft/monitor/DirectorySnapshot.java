/*
 * Records a FileEntry for each file under a directory at the moment it is built, going into
 * subdirectories when recursive is set. Two snapshots are compared with Difference. findAdded
 * passes the newer entries first and findRemoved passes this snapshot's entries first, both with
 * EntryEqualityCriterion. findChanged uses ObjectEqualityCriterion, which goes through
 * FileEntry.equals, so any change in size, time or type counts.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DirectorySnapshot {
    private final File directory;
    private final boolean recursive;
    
    /**
     * Replaced with a new list on each takeSnapshot rather than cleared.
     */
    private List entries;


    public DirectorySnapshot(File directory, boolean recursive) {
        Assert.notNull(directory);

        this.directory = directory;
        this.recursive = recursive;
        
        takeSnapshot();
    }


    public DirectorySnapshot(DirectorySnapshot another) {
        // Does not copy the other snapshot's entries; it scans the same directory again right now.
        this(another.directory, another.recursive);
    }


    public File getDirectory() {
        return directory;
    }

    public void takeSnapshot() {
        entries = new ArrayList();
        
        scan(directory);
    }
    
    public String[] findAdded(DirectorySnapshot newer) {
        Difference difference = new Difference(new EntryEqualityCriterion());
        
        List result = difference.find(newer.entries, entries);
        
        return namesOf(result);
    }
    
    public String[] findRemoved(DirectorySnapshot newer) {
        Difference difference = new Difference(new EntryEqualityCriterion());
        
        List result = difference.find(entries, newer.entries);
        
        return namesOf(result);
    }
    
    public String[] findChanged(DirectorySnapshot newer) {
        Difference difference = new Difference(new ObjectEqualityCriterion());
        
        List result = difference.find(entries, newer.entries);
        
        return namesOf(result);
    }
    
    private void scan(File directory) {
        File[] children = directory.listFiles();
        // listFiles gives null for a plain file or when the directory cannot be read, and that
        // path then adds no entries.
        if (children == null) {
            return;
        }
        
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            
            entries.add(new FileEntry(child));
            
            // scan is called for every child. A child that is a plain file returns at once,
            // because its listFiles result is null.
            if (directory.isDirectory() && recursive) {
                scan(child);
            }
        }
    }
    
    private String[] namesOf(List files) {
        String[] names = new String[files.size()];
        
        for (int i = 0, n = files.size(); i < n; i++) {
            // Events carry absolute paths, not bare names.
            names[i] = ((FileEntry) files.get(i)).getPath();
        }
        
        return names;
    }
}
