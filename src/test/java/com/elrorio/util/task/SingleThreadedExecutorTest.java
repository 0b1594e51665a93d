package com.elrorio.util.task;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SingleThreadedExecutorTest {

    static class Step extends AbstractTask {
        final List log;
        final String name;
        final boolean fail;

        Step(List log, String name, boolean fail) {
            this.log = log;
            this.name = name;
            this.fail = fail;
        }

        protected void execute() throws Exception {
            log.add(name);
            if (fail) {
                throw new IllegalStateException(name + " failed");
            }
        }

        protected void onError(Throwable error) {
        }
    }

    @Test
    public void runsTasksInOrderAndReportsAFailureWithoutStopping() throws Exception {
        final List log = Collections.synchronizedList(new ArrayList());
        final List errors = Collections.synchronizedList(new ArrayList());
        final int[] done = new int[1];
        AbstractTask.Listener listener = new AbstractTask.Listener() {
            public void taskStarted(AbstractTask task) {
            }

            public void taskError(AbstractTask task, Throwable error) {
                errors.add(error.getMessage());
            }

            public void taskDone(AbstractTask task) {
                synchronized (done) {
                    done[0]++;
                    done.notifyAll();
                }
            }
        };
        SingleThreadedExecutor executor = new SingleThreadedExecutor(true);
        String[] names = {"a", "b", "c"};
        for (int i = 0; i < names.length; i++) {
            Step step = new Step(log, names[i], i == 1);
            step.setListener(listener);
            executor.addTask(step);
        }
        assertEquals("tasks ran before start", 0, log.size());
        executor.start();
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (done[0] < 3 && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        executor.stop();
        assertEquals(3, done[0]);
        assertEquals(java.util.Arrays.asList(names), log);
        assertEquals(Collections.singletonList("b failed"), errors);
        assertEquals(0, executor.getTasksCount());
    }

    @Test
    public void runsLaterTasksAfterOneWasAbortedWithoutBlocking() throws Exception {
        final List log = Collections.synchronizedList(new ArrayList());
        SingleThreadedExecutor executor = new SingleThreadedExecutor(true);
        executor.addTask(new Step(log, "aborted", false) {
            protected void execute() throws Exception {
                super.execute();
                abort();
            }
        });
        executor.start();
        long end = System.currentTimeMillis() + 5000;
        while (log.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        executor.addTask(new Step(log, "next", false));
        end = System.currentTimeMillis() + 5000;
        while (log.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        executor.stop();
        assertEquals(java.util.Arrays.asList(new String[] {"aborted", "next"}), log);
    }
}
