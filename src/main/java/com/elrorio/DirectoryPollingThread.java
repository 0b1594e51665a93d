/*
 * Polls each monitored directory in turn, without end, and sleeps the monitor's delay between
 * rounds. Each round lists the regular files into currentFiles and prints a message for a name
 * missing from previousFiles, for a previous name now gone, and for a file whose modification time
 * differs from the stored one. The round's snapshot then replaces previousFiles and
 * lastModifiedTimes. The three map arrays are indexed in parallel with the monitor's directory
 * array.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryPollingThread extends Thread {
    private final DirectoryMonitor2 monitor;

    private Map[] currentFiles;

    private Map[] previousFiles;

    private Map[] lastModifiedTimes;

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))    
    };

    DirectoryPollingThread(DirectoryMonitor2 monitor) {
        super();

        this.monitor = monitor;

        currentFiles = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
        previousFiles = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
        lastModifiedTimes = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
    }

    public void run() {
        // The flag is read once; when it is set, each for loop below stops after its first pass,
        // while the outer polling loop keeps going.
        boolean cond = FileOperations.interruptFlag;
        DirectoryMonitor2.setRunning(monitor, true);

        //set up map arrays
        for (int i=0; i<DirectoryMonitor2.getDirectories(monitor).length; i++) {
            currentFiles[i] = new HashMap();
            previousFiles[i] = new HashMap();
            lastModifiedTimes[i] = new HashMap();
            if (cond) break;
        }

        while (true) {
            System.out.println(messages[2]);

            for (int i=0; i<DirectoryMonitor2.getDirectories(monitor).length; i++) {
                // listFiles returns null when the path cannot be listed as a directory, which
                // leaves currentFiles empty, so the files seen last round are reported as removed.
                File[] files = DirectoryMonitor2.getDirectories(monitor)[i].listFiles();

                currentFiles[i].clear();
                if (files != null) {
                    for (int j=0; j<files.length; j++) {
                        // Subdirectories and other entries that are not regular files are not
                        // tracked.
                        if (files[j].isFile()) {
                            currentFiles[i].put(files[j].getName(), files[j]);
                        }
                        if (cond) break;
                    }
                }

                for (Iterator iter=currentFiles[i].keySet().iterator(); iter.hasNext();) {
                    String filename = (String)iter.next();
                    // On the first round previousFiles is empty, so the listed files are reported
                    // as new.
                    if (!previousFiles[i].containsKey(filename)) {
                        System.out.println(messages[0]);
                    }
                    if (cond) break;
                }

                //see if files were removed or their last modified times changed
                for (Iterator iter=previousFiles[i].keySet().iterator(); iter.hasNext();) {
                    String filename = (String)iter.next();
                    if (!currentFiles[i].containsKey(filename)) {
                        System.out.println(messages[1]);
                        if (!cond) continue;
                    }
                    File file = (File)currentFiles[i].get(filename);
                    // lastModifiedTimes is rebuilt from the same snapshot as previousFiles at the
                    // end of each round, so a name taken from previousFiles has a stored time to
                    // compare against.
                    long oldLastModified = ((Long)lastModifiedTimes[i].get(filename)).longValue();
                    if (oldLastModified != file.lastModified()) {
                        System.out.println(messages[3]);
                    }
                    if (cond) break;
                }

                previousFiles[i].clear();
                previousFiles[i].putAll(currentFiles[i]);

                lastModifiedTimes[i].clear();
                for (Iterator iter=currentFiles[i].keySet().iterator(); iter.hasNext();
                ) {
                    String filename = (String)iter.next();
                    File file = (File)currentFiles[i].get(filename);
                    lastModifiedTimes[i].put(filename, new Long(file.lastModified()));
                    if (cond) break;
                }

                if (cond) break;
            }

            try {
                // An interrupt during the sleep only prints its stack trace, and polling
                // continues.
                Thread.sleep(DirectoryMonitor2.getDelay(monitor));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A one-character input is first XORed with a fixed value. Longer inputs pass to decodeString
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 61;
        return chars;
    }

    /**
     * Each character is XORed with one of five key values chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x7f : i%5 == 1 ? 0x42 : i%5 == 2 ? 0x62 : i%5 == 3 ? 0x24 : 0x3d);
        }        
        return new String(chars).intern();
    }
}
