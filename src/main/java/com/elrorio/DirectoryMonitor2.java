/*
 * Holds the directories and poll delay for a background polling thread that start launches. The
 * thread reads this state through the static accessors and sets the running flag itself once it
 * begins.
 */
package com.elrorio;

import java.io.File;

public class DirectoryMonitor2 {
    private boolean running = false;

    private DirectoryPollingThread thread;

    private File[] directories;

    private int delay;

    public DirectoryMonitor2(File[] directories, int delay) {
        this.directories = directories;
        this.delay = delay;
    }

    public void start() {
        synchronized (this) {
            // A monitor whose thread has already marked it running is not started again.
            if (running) return;

            thread = new DirectoryPollingThread(this);
            thread.start();
        }
    }

    public void stop() {
        running = false;
    }

    static File[] getDirectories(DirectoryMonitor2 monitor) {
        return monitor.directories;
    }

    static boolean setRunning(DirectoryMonitor2 monitor, boolean running) {
        return (monitor.running = running);
    }

    static int getDelay(DirectoryMonitor2 monitor) {
        return monitor.delay;
    }
}
