/*
 * Compares two directories recursively under one BinaryCriterion and collects what differs. Each
 * entry that Difference.find returns is reported as its absolute path, or, for a directory, as
 * everything FileTools.listFiles yields for it. Entries that Intersection.find returns are
 * descended into when both sides are directories. Two nested criteria are provided: one matches
 * entries by type and name, the other by name, type and file content.
 */
package com.elrorio.util.file;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.collections.BinaryCriterion;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.Intersection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Locates differences between two directories.
 */
public class FileDifference {

    private final BinaryCriterion criterion;

    public FileDifference(BinaryCriterion criterion) {
        Assert.notNull(criterion);
        this.criterion = criterion;
    }

    public List run(File src, File dst) {
        Assert.isTrue(dst.isDirectory(), assertMessage);
        Assert.isTrue(src.isDirectory(), assertMessage);

        List diffs = new ArrayList();

        // Both finds receive the lists in src, dst order, and the recursive call keeps that order
        // for subdirectories.
        List s = Arrays.asList(src.listFiles());
        List d = Arrays.asList(dst.listFiles());

        Difference diff = new Difference(criterion);
        for (Iterator iterator = diff.find(s, d).iterator(); iterator.hasNext();) {
            File name = (File)iterator.next();
            if (name.isDirectory()) {
                diffs.addAll(FileTools.listFiles(name));
            } else {
                diffs.add(name.getAbsolutePath());
            }
        }

        Intersection intersection = new Intersection(criterion);
        for (Iterator iterator = intersection.find(s, d).iterator(); iterator.hasNext();) {
            File name = (File)iterator.next();
            // The dst counterpart is built from the src entry's name, not taken from the matched
            // dst entry.
            File dstElement = new File(dst, name.getName());
            // A matched src directory whose counterpart is also a directory is compared
            // recursively. One whose counterpart is not a directory is listed in full. A matched
            // plain file adds nothing.
            if (name.isDirectory() && dstElement.isDirectory()) {
                diffs.addAll(run(name, dstElement));
            } else if (name.isDirectory()){
                diffs.addAll(FileTools.listFiles(name));
            }
        }

        return diffs;
    }

    private static final String assertMessage = unscrambleToString(toScrambledChars(""));

    private static char[] toScrambledChars(String v) {
        char[] chars = v.toCharArray();

        // a bit of obfuscation
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }

        return chars;
    }
    private static String unscrambleToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 86 : (i % 5 == 1 ? 20 : (i % 5 == 2 ? 50 : (i % 5 == 3 ? 101 : 50)))));
        }
        // make sure the string is interned
        return new String(chars).intern();
    }

    /**
     * Two directories match on a case-insensitive name alone, whatever they contain. A directory
     * never matches a file. Two files match only when compareFiles returns -1L, and any exception
     * from it counts as no match.
     */
    public static final class FileContentCriterion implements BinaryCriterion {

        public boolean accepts(Object o1, Object o2) {
            File f1 = (File)o1;
            File f2 = (File)o2;
            if (!f1.getName().equalsIgnoreCase(f2.getName())) {
                return false;
            }

            if (f1.isDirectory() && f2.isDirectory()) {
                return true;
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                return false;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                return false;
            }

            try {
                return FileTools.compareFiles(f1, f2) == -1L;
            } catch (Exception ignore) { }

            return false;
        }
    }

    /**
     * Type is compared before name, so Readme.txt and README.TXT match when both are files, while
     * a file and a directory of the same name do not.
     */
    public static final class FilenameCriterion implements BinaryCriterion {

        public boolean accepts(Object o1, Object o2) {
            File f1 = (File)o1;
            File f2 = (File)o2;

            if (f1.isDirectory() && !f2.isDirectory()) {
                return false;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                return false;
            }

            return f1.getName().equalsIgnoreCase(f2.getName());
        }

    }
}
