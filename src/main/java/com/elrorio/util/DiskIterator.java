package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 *  The DiskIterator class is used to traverse the directory heirarchy of
 *  the local file system using an iterator-like interface.  A DiskIterator
 *  will return a File object representing the next file or directory in
 *  the directory heirarchy that satisfies the filter and recurse conditions
 *  provided in the constructor for each call to nextElement.  An Enumerated
 *  return will be returned and the semantics are those of the Enumerated
 *  interface.  In short, first call hasMoreElements to determine if there
 *  is a next element to return.  Then call nextElement to get the next
 *  available element.
 *
 */
public class DiskIterator implements Enumeration {

    static boolean DEBUG = false;
    public static int MAX_RECURSE = 100; // capable of traversing into 100 nested subdirs
    public static int MAX_FILES_IN_DIR = 1000;
    String dir = null; // the base diretory for traversal
    String currdir = null; // the diretory currently being used
    int hier = 0; // the level of recursion
    int pos[] = new int[MAX_RECURSE]; // index of the next entry to process at each level of recursion
    boolean recurse; // recursion flag
    boolean dirs; // directory iteration flag
    boolean matchdirs; // directory filter flag
    String filter; // file filter
    boolean hasMore = false; // flag indicates there are more elements
    File nextFile = null; // this is the next item to return
    boolean consumed = true; //used to indicate if file was returned
    String[] list = null; //current level of directory files

    private static final String[] strings =
            {decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars(""))};

    /**
     *  Public iterator constructor.
     *
     *@param  dir        directory to iterate over
     *@param  filter     a pattern defining files to be returned
     *@param  recurse    true if subdirectories should be iterated over
     *@param  dirs       true if directories should be returned
     *@param  matchdirs  true if patterns should be applied to the full path
     *                   instead of the file name only
     */
    public DiskIterator(String dir, String filter, boolean recurse, boolean dirs, boolean matchdirs) {
        File dirFile = new File(dir);  // get canonical path if possible
        try {
            this.dir = dirFile.getCanonicalPath();
        }
        catch (Exception e) {
            System.err.println(strings[5]);
            this.dir = dirFile.getAbsolutePath();
        }
        this.currdir = new String(this.dir);
        for (int i = 0; i < MAX_RECURSE; i++) {
            pos[i] = 0;
        }

        this.filter = new String(filter);
        this.recurse = recurse;
        this.dirs = dirs;
        this.matchdirs = matchdirs;

        dirFile = new File(this.dir);

        // read the file entries for the first directory
        list = dirFile.list();

        if (DEBUG) {
            try {
                System.out.print(strings[6] + dirFile.getCanonicalPath());
            }
            catch (Exception e) {
                System.err.println(strings[5]);
                System.out.println(strings[4] + dirFile.getAbsolutePath());
            }
            System.out.print((recurse ? strings[0] : ""));
            System.out.print((dirs ? strings[3] : ""));
            System.out.print((matchdirs ? strings[8] : ""));
            System.out.print(strings[1]);
            System.out.print(list.length);
            System.out.println(strings[7]);
            System.out.println(strings[2] + filter);
        }
    }


    /*
    *	 nextElement returns the next File, looking it up first if the
    *	 current one was already returned.
    */
    public Object nextElement() {
        if (consumed) {
            doNext();
        }        // check to see if file is consumed
        // and do the next element
        // other wise use the current one

        consumed = true;

        return nextFile;
    } // nextElement


    /*
    * hasMoreElements returns true if a new object is available and false
    * if there are no more elements available.
    */
    public boolean hasMoreElements() {
        if (consumed) {
            doNext();
        }

        return hasMore;
    }  // hasMoreElements


    /*
    * doNext find the element which next is based on the filtering rules
    * for this iterator.  hasMore indicates if the file is available and
    * nextFile contains a reference to the file itself if hasMore is true.
    */
    private void doNext() {
        if (DEBUG) {
            System.out.println(strings[12] + currdir);
        }
        while ((hier != -1) && (consumed == true)) {
            if (DEBUG) {
                System.out.println(strings[9] + currdir);
                System.out.println(strings[13] + Integer.toString(hier));
                System.out.println(strings[2] + filter);
                System.out.println(strings[11] + Integer.toString(pos[hier]));
            }
            if (pos[hier] != list.length) {
                //process the next file
                String fname = list[pos[hier]];
                File nextFile = new File(currdir + File.separator + list[pos[hier]]);
                if (DEBUG) {
                    System.out.println(strings[10] + currdir + File.separator + list[pos[hier]]);
                }
                if (nextFile.isDirectory() == true) {
                    if ((!recurse) && (!dirs)) {
                        pos[hier]++;
                    }
                    else if ((recurse == true) && (dirs == false)) {
                        try {
                            currdir = nextFile.getCanonicalPath();
                        }
                        catch (Exception e) {
                            System.err.println(strings[5]);
                            currdir = nextFile.getAbsolutePath();
                        }
                        pos[hier]++;
                        hier++;
                        pos[hier] = 0;

                        File dirFile = new File(currdir);

                        list = dirFile.list();
                    }
                    else if (recurse == false && dirs == true) {
                        pos[hier]++;
                        this.nextFile = nextFile;
                        consumed = false;
                        hasMore = true;
                        return;
                    }
                    else // recurse and dirs: return the directory and descend into it
                    {
                        try {
                            currdir = nextFile.getCanonicalPath();
                        }
                        catch (Exception e) {
                            currdir = nextFile.getAbsolutePath();
                        }
                        pos[hier]++;
                        this.nextFile = nextFile;
                        consumed = false;
                        hasMore = true;
                        hier++;
                        pos[hier] = 0;
                        File dirFile = new File(currdir);
                        list = dirFile.list();
                        return;
                    }
                }
                else //file is not a directory
                {
                    if (matchdirs) {
                        if (match((new String(filter)), nextFile.getPath())) {
                            pos[hier]++;
                            this.nextFile = nextFile;
                            consumed = false;
                            hasMore = true;
                            return;
                        }
                    }
                    else {
                        if (match((new String(filter)), nextFile.getName())) {
                            pos[hier]++;
                            this.nextFile = nextFile;
                            consumed = false;
                            hasMore = true;
                            return;
                        }
                    }

                    pos[hier]++;
                }
            }
            else //completed iteration of this directory
            {
                hier--;
                if (hier < 0) {
                    break;
                }

                //need to go up a level
                if (currdir.endsWith(File.separator)) {
                    currdir = currdir.substring(0, currdir.length() -
                            File.separator.length());
                }
                currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
                File dirFile = new File(currdir);
                list = dirFile.list();
            }
        }

        if (hier == -1) {
            this.nextFile = null;
            hasMore = false;
            consumed = false;
        }
    }  // doNext()


    /*
    * match tests filename against a '|'-separated list of wildcard patterns,
    * where '?' matches any single character and '*' any sequence of characters.
    */
    public boolean match(String regex, String filename) {
        int i = 0;
        while (true) {
            int pos = 0;
            while (true) {
                boolean nameDone = pos >= filename.length();
                boolean patternDone = (i >= regex.length()) || (regex.charAt(i) == '|');
                if (nameDone && patternDone) {
                    return true;
                }
                if (patternDone || (nameDone && regex.charAt(i) != '*')) {
                    break;
                }
                if (regex.charAt(i) != '?') {
                    if (regex.charAt(i) == '*') {
                        i++;
                        for (int j = filename.length(); j >= pos; j--) {
                            if (match(regex.substring(i), filename.substring(j))) {
                                return true;
                            }
                        }
                        break;
                    }
                    if (regex.charAt(i) != filename.charAt(pos)) {
                        break;
                    }
                }
                i++;
                pos++;
            }

            // try the next alternative pattern
            i = regex.indexOf('|', i);
            if (i == -1) {
                return false;
            }
            i++;
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }

        return chars;
    }

    private static String decode(final char[] chars) {
        char[] copy = chars;
        for (int i = 0, len = copy.length; i < len; i++) {
            copy[i] ^= (i % 5 == 3) ? 0x39 : (i % 5 == 1) ? 0x63 : (i % 5 == 0) ? 0x58 : (i % 5 == 2) ? 0x22 : 0x61;
        }

        return new String(copy).intern();
    }
}
