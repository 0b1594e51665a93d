package com.elrorio;

import java.io.File;
import java.util.Vector;

/**
 *  The FileMonitor class watches a file from a background thread.
 */
public class FileMonitor {
    private File file;
    private int interval;

    private FileWatchThread thread;
    private boolean running = false;

    private Vector pending = new Vector();

    /**
     * Creates a file monitor for the specified file and polling interval.
     *
     * @param file the file to watch
     * @param interval how often the file is polled
     */

    public FileMonitor(File file, int interval) {
        this.file = file;
        this.interval = interval;
    }

    /**
     * Starts the file monitor.
     */

    public void start() {
        synchronized(this) {
            if(!running) {
                FileMonitor.this.thread = new FileWatchThread(this);
                FileMonitor.this.thread.start();
            }
        }
    }

    /**
     * Stops the file monitor.
     */

    public void stop() {
        running = false;
    }

    static void setRunning(FileMonitor monitor, boolean running) {
        monitor.running = running;
    }

    static boolean isRunning(FileMonitor monitor) {
        return monitor.running;
    }

    static File getFile(FileMonitor monitor) {
        return monitor.file;
    }

    static int getInterval(FileMonitor monitor) {
        return monitor.interval;
    }

    private static class FileWatchThread extends Thread {
        private FileMonitor monitor;

        public FileWatchThread(FileMonitor monitor) {
            this.monitor = monitor;

            monitor.running = true;
        }

        public void run() {
            while(monitor.running) {
                try {
                    Thread.sleep(monitor.interval);
                } catch(InterruptedException e) {
                    // ignore exception
                }
            }
        }
    }
}
