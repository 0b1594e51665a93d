/*
 * Base for long-running manager operations, which wraps a ManagerTask in a LongTask. execute runs
 * the task and copies its error into the inherited error field. onDone then posts a completion
 * status message only when no error was recorded. Subclasses pass the context, a display name and
 * the task, and the three-argument constructor always runs in the background.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public abstract class TaskBase extends LongTask {

    /**
     * Resource key of the status text that is fired after an error-free run.
     */
    private static final String completionMessage = xorToString(xorChars(""));
    protected final EventContext context;
    protected final ManagerTask task;
    public static int count;

    protected TaskBase(EventContext context, String name, boolean background, ManagerTask task) {
        super(name, background);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(task);
        this.task = task;
    }

    /**
     * Same as the four-argument constructor, with background fixed to true.
     */
    protected TaskBase(EventContext context, String name, ManagerTask task) {
        super(name, true);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(task);
        this.task = task;
    }

    public void cancel() {
        // cancel task
        super.cancel();
    }

    protected void execute() throws Exception {
        task.run();
        // Copies the task's error, null after a successful run as onDone assumes, into the
        // inherited field.
        error = task.getError();
    }

    protected void onDone() {
        super.onDone();
        // Any recorded error suppresses the completion status message.
        if (error == null) {
            new StatusEvent(context, new StringResource(context, completionMessage).toString()).fire();
        }
    }

    /**
     * Returns the wrapped task's context, which is read from the task rather than from the context
     * field set in the constructor.
     */
    protected EventContext getContext() {
        return task.getContext();
    }

    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= '`';
        }
        return k;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, then interns the string so
     * equal values share one instance.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = '\n';
                    break;
                case 1:
                    hash = '8';
                    break;
                case 2:
                    hash = '\u001c';
                    break;
                case 3:
                    hash = '.';
                    break;

                default:
                    hash = '`';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
