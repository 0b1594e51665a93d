package com.elrorio.util.task;

/**
 * A piece of work that runs once and can be canceled.
 */
public interface Task extends Runnable {

    /**
     * In AbstractTask this only sets a flag; the task may still be running when it returns.
     */
    void cancel();
}
