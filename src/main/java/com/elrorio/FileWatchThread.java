/*
 * Polls one file held by a FileMonitor and prints a message whenever its modification time differs
 * from the last value seen. The loop runs while the monitor's running flag is set and sleeps the
 * monitor's interval between checks. It stops itself by clearing that flag once the file no longer
 * exists.
 */
package com.elrorio;

class FileWatchThread extends Thread {
    private final FileMonitor watcher;

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    FileWatchThread(FileMonitor watcher) {
        super();

        this.watcher = watcher;
    }

    public void run() {
        boolean cond = FileOperations.interruptFlag;
        FileMonitor.setRunning(watcher, true);

        // The baseline is taken before the loop, so a change made before the thread started is not
        // reported.
        long position = FileMonitor.getFile(watcher).lastModified();

        while (FileMonitor.isRunning(watcher)) {
            System.out.println(messages[0]);

            try {
                if (!FileMonitor.getFile(watcher).exists()) {
                    System.out.println(messages[2]);

                    FileMonitor.setRunning(watcher, false);
                    break;
                }

                long lastModified = FileMonitor.getFile(watcher).lastModified();
                if (lastModified != position) {
                    // Moving the baseline reports each change once; for times 100, 100, 200, 200
                    // only the third check prints.
                    position = lastModified;

                    System.out.println(messages[1]);
                }

                // When the flag read at startup is set, the thread stops after its first check.
                if (cond) {
                    System.out.println(messages[2]);

                    FileMonitor.setRunning(watcher, false);
                    break;
                }

                Thread.sleep(FileMonitor.getInterval(watcher));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 124;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x66 : i%5 == 1 ? 0x37 : i%5 == 2 ? 0x01 : i%5 == 3 ? 0x27 : 0x7c);
        }        
        return new String(chars).intern();
    }
}
