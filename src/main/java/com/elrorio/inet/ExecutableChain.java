/*
 * Runs its queued ClientTasks as fallbacks, in order. Before each later task it clears error and
 * sleeps for the delay, and it stops at the first task whose run leaves error null.
 */
package com.elrorio.inet;

public class ExecutableChain extends AbstractTaskQueue {

    public ExecutableChain() {
    }

    public ExecutableChain(ExecutableChain source) {
        super(source);
    }

    public Object clone() {
        // A copy is made through the copy constructor, which passes the source to
        // AbstractTaskQueue.
        return new ExecutableChain(this);
    }

    protected void execute() throws Exception {
        int num = tasks.size();
        for (int i = 0; i < num; i++) {
            if (i > 0) {
                // error is reset before each retry, so the break test below looks only at the task
                // that just ran.
                error = null;
                sleepForDelay();
            }
            ClientTask task = (ClientTask) tasks.get(i);
            runTask(task);
            if (error == null) {
                break;
            }
        }
    }

}
