package com.elrorio.util.task;

/**
 * Runs tasks.
 */
public interface TaskExecutor {

    void addTask(AbstractTask task);

    /**
     * Executors that run tasks as they are added do nothing here.
     */
    void start();

    /**
     * Cancels the tasks still running or waiting.
     */
    void stop();
}
