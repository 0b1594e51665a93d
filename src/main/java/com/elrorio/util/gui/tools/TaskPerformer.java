/*
 * Runs a fixed list of tasks one after another on a SingleThreadedExecutor and shows each task's
 * name and a progress value in a LongTask.Dialog. The constructor registers this object as every
 * task's listener, and closing the window cancels the run. start launches the executor first, then
 * shows the dialog, and checks the recorded error once setVisible returns; for a modal dialog that
 * happens only after the dialog has been hidden. Listener callbacks pass all dialog changes to the
 * Swing event thread through SwingUtilities.invokeLater, and the error field is shared by the
 * callbacks, cancel and start.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Performs <code>{@link AbstractTask}</code>s (in sequence) and shows their progress
 * through use of a <code>{@link Dialog}</code>.
 */
public class TaskPerformer implements AbstractTask.Listener {
    private final LongTask.Dialog dialog;
    private final SingleThreadedExecutor executor;
    /**
     * Number of tasks given to the constructor, used as the divisor when the progress value is
     * worked out.
     */
    private final int taskCount;
    /**
     * Written by taskError or cancel, with each write replacing the one before it, and read by
     * taskDone and start; a non-null value ends the run and makes start throw.
     */
    private Throwable error;
    private static final String cancelMessage = decodeString(toChars(""));

    /**
     * @param dialog <code>not null</code>
     * @param tasks  <code>not null</code>
     */
    public TaskPerformer(final LongTask.Dialog dialog, AbstractTask[] tasks) {
        Assert.notNull(dialog);

        this.dialog = dialog;
        // Closing the window goes through cancel, so the executor is stopped and start reports the
        // run as failed.
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                cancel();
            }
        });

        this.executor = new SingleThreadedExecutor(true);
        for (int i = 0; i < tasks.length; i++) {
            // The listener is set before the task is queued, so every callback from that task
            // reaches this performer.
            tasks[i].setListener(this);
            this.executor.addTask(tasks[i]);
        }

        this.taskCount = tasks.length;
    }

    /**
     * @param tasks  not null
     */
    public TaskPerformer(String title, boolean modal, AbstractTask[] tasks) {
        this(new LongTask.Dialog(title, modal), tasks);
    }

    public void start() throws ExecutionException {
        // The executor is started before setVisible because a modal dialog blocks in setVisible
        // until it is hidden.
        executor.start();

        dialog.setVisible(true);

        if (error != null) {
            throw new ExecutionException(error);
        }
    }

    /**
     * @param task not null
     * @see AbstractTask.Listener#taskStarted
     */
    public void taskStarted(AbstractTask task) {
        // Polls every 500 ms until the dialog is visible, so a task's name is not set on a dialog
        // that is not yet showing; an interrupt does not stop the waiting.
        while (!dialog.isVisible()) try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // keep waiting until the dialog is shown
        }

        updateDialogTask(task.getName());
    }

    /**
     * @see AbstractTask.Listener#taskError
     */
    public void taskError(AbstractTask task, Throwable error) {
        this.error = error;
    }

    /**
     * @see AbstractTask.Listener#taskDone
     */
    public void taskDone(AbstractTask task) {
        int taskLeftCount = executor.getTasksCount();
        // Integer percentage of the count the executor reports, so with 4 tasks and a reported
        // count of 3 the progress is 100 * 3 / 4 = 75.
        updateDialogProgress((100 * taskLeftCount) / taskCount);

        // Stops the executor and closes the dialog once an error or cancel has been recorded, or
        // when the reported count reaches zero.
        if (error != null || taskLeftCount == 0) {
            executor.stop();
            disposeDialog();
        }
    }

    private void updateDialogTask(final String taskName) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTask(taskName);
            }
        });
    }

    private void updateDialogProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }

    private void disposeDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Hiding the dialog is what lets a blocked modal setVisible in start return.
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    private void cancel() {
        executor.stop();
        // Recording an exception here makes start throw ExecutionException after the dialog
        // closes.
        error = new Exception(cancelMessage);
    }

    private static char[] toChars(String in) {
        // Only a one-character input has its character changed, by XOR; longer input is returned
        // unchanged as a new array.
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x1b);
        }
        return result;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] in) {
        // Each character is XORed in place with one of five keys chosen by its index mod 5, so the
        // passed array is modified, and the result is interned.
        int size = in.length;
        char[] result = in;
        int i = 0;
        while (i < size) {
            switch (i % 5) {
                case 0: {
                    result[i] = (char) (result[i] ^ 0x1e);
                    break;
                }
                case 1: {
                    result[i] = (char) (result[i] ^ 0x54);
                    break;
                }
                case 2: {
                    result[i] = (char) (result[i] ^ 0x31);
                    break;
                }
                case 3: {
                    result[i] = (char) (result[i] ^ 0x33);
                    break;
                }
                default: {
                    result[i] = (char) (result[i] ^ 0x1b);
                }
            }
            i++;
        }
        return new String(result).intern();
    }

    /**
     * Thrown by {@link TaskPerformer#start()} when a task failed or was canceled.
     */
    public static class ExecutionException extends Exception {

        public ExecutionException(Throwable cause) {
            super(cause);
        }
    }
}
