/*
 * Wraps a FileInfo for web listings. Three comparators extend DirectoriesFirstComparator, which
 * puts directories before files and only then applies its subclass's comparison of names, sizes or
 * modification times.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * A file of a directory listing as the web pages show it. The comparators order directories
 * before files.
 */
public class WebFileInfo {

    private final FileInfo fileInfo;

    public WebFileInfo(FileInfo fileInfo) {
        Assert.notNull(fileInfo);
        this.fileInfo = fileInfo;
    }

    public String getName() {
        return fileInfo.getName();
    }

    public long getSize() {
        return fileInfo.getLength();
    }

    public Date getLastModified() {
        // Builds a new Date on each call, treating the modification time as milliseconds.
        return new Date(fileInfo.getModificationTime());
    }

    public boolean isDirectory() {
        return fileInfo.getType() == FileInfo.DIRECTORY;
    }

    public String getCssClass() {
        return MimeType2Css.getCssClass(getName());
    }

    /**
     * A raw Comparator: both arguments are cast to WebFileInfo, so any other type throws
     * ClassCastException.
     */
    private static abstract class DirectoriesFirstComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            WebFileInfo file1 = (WebFileInfo) o1;
            WebFileInfo file2 = (WebFileInfo) o2;
            // When exactly one entry is a directory, it sorts first: a directory against a file
            // gives -1, and a file against a directory gives 1. Two directories or two files fall
            // through to compareFiles.
            if (file1.isDirectory() != file2.isDirectory()) {
                return file1.isDirectory() ? -1 : 1;
            }
            return compareFiles(file1, file2);
        }

        protected abstract int compareFiles(WebFileInfo file1, WebFileInfo file2);

        /**
         * Returns -1, 0 or 1 by comparison rather than by subtracting, so large sizes or times
         * cannot overflow an int result.
         */
        protected static int compare(long value1, long value2) {
            return value1 < value2 ? -1 : value1 == value2 ? 0 : 1;
        }
    }

    public static class FilenameComparator extends DirectoriesFirstComparator {

        protected int compareFiles(WebFileInfo file1, WebFileInfo file2) {
            // Case-insensitive, so "b.txt" sorts before "C.txt".
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }

    public static class FileSizeComparator extends DirectoriesFirstComparator {

        protected int compareFiles(WebFileInfo file1, WebFileInfo file2) {
            return compare(file1.getSize(), file2.getSize());
        }
    }

    public static class FileDateComparator extends DirectoriesFirstComparator {

        protected int compareFiles(WebFileInfo file1, WebFileInfo file2) {
            // Compares the raw times instead of calling getLastModified, which avoids creating a
            // Date on every comparison.
            return compare(file1.fileInfo.getModificationTime(), file2.fileInfo.getModificationTime());
        }
    }
}
