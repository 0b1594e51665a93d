/*
 * Runs a WatchdogThread over a DownloadThread whose connection attempts always fail, and checks
 * that the watchdog stops on its own within five seconds. It must also call the task queue's
 * uncaughtException exactly once. A latch keeps the worker blocked until after the watchdog's
 * state is sampled, so the watchdog cannot have ended because the worker ended.
 */
package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * A watchdog whose worker's connection stays down: once its retries are spent it reports the
 * failure once and ends, while the worker is still running.
 */
public class WatchdogThreadTest {

    @Test
    public void endsAfterReportingThatReconnectingFailed() throws Exception {
        // This is a one-element array so the anonymous handler can increment a count held by the
        // enclosing method.
        final int[] reports = {0};
        final CountDownLatch release = new CountDownLatch(1);
        ConnectionProfile profile = new ConnectionProfile("localhost", "user", "secret") {
            public FileClientApi createConnection() {
                return (FileClientApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[] {FileClientApi.class}, (proxy, method, args) -> {
                            // Every connect call fails. Any other method returns false if it
                            // returns boolean and null otherwise.
                            if (method.getName().equals("connect"))
                                throw new FtpException("connection refused");
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        });
            }
        };
        FileTransferClient parent = new FileTransferClient();
        TaskQueue queue = new TaskQueue(Thread.currentThread().getThreadGroup(), "queue", profile,
                new File("."), null, 0, parent) {
            // This is synchronized on the queue, as is the read near the end of the test, so that
            // read sees every increment made from the watchdog's thread.
            public synchronized void uncaughtException(Thread thread, Throwable ex) {
                reports[0]++;
            }
        };
        DownloadThread worker = new DownloadThread(queue, 0, 0, parent, profile, new File(".")) {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        };
        worker.retries = 2;
        int timeout = WatchdogThread.timeout;
        // The static timeout is swapped only around construction and restored in finally, so later
        // tests see the original value even if the constructor throws.
        WatchdogThread.timeout = InterruptibleThread.limit;
        WatchdogThread watchdog;
        try {
            watchdog = new WatchdogThread(worker);
        } finally {
            WatchdogThread.timeout = timeout;
        }
        // Daemon, so a watchdog that never ends cannot keep the JVM alive after the assertion
        // fails.
        watchdog.setDaemon(true);
        worker.start();
        watchdog.start();

        watchdog.join(5000);
        // The state is sampled before the worker is released. A false value therefore means the
        // watchdog ended while the worker was still blocked on the latch.
        boolean watching = watchdog.isAlive();
        release.countDown();
        worker.join(5000);

        assertFalse(watching);
        synchronized (queue) {
            assertEquals(1, reports[0]);
        }
    }
}
