/*
 * Runs a task on a TaskExecutor while a modal progress dialog blocks the calling thread. execute
 * wraps the task in a TaskAdapter whose listener is this object, queues it, and then shows the
 * dialog. taskStarted polls until the dialog is visible. taskDone hides the dialog on the Swing
 * thread, which releases the blocking setVisible call so the dialog can be disposed. Closing the
 * window cancels the wrapped task, and the adapter reports that cancellation through isCanceled.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.AbstractTask.Listener;
import com.elrorio.util.task.TaskExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class GuiTask extends AbstractTask implements AbstractTask.Listener {

    private final JDialog dialog;
    private final AbstractTask task;
    private final TaskExecutor executor;


    public GuiTask(GuiTask.ProgressBarDialog dialog, AbstractTask task, TaskExecutor executor) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(executor);
        this.executor = executor;
        // Closing the dialog cancels the original task. TaskAdapter forwards isCanceled to that
        // task, so the queued adapter reports the same flag.
        this.dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                GuiTask.this.task.cancel();
            }
        });
    }

    public GuiTask(String title, boolean modal, AbstractTask task, TaskExecutor executor) {
        this(new GuiTask.ProgressBarDialog(title, modal), task, executor);
    }

    public void taskStarted(AbstractTask t) {
        boolean breakEarly = StringResource.invertedRendering;
        // Polls every 100 ms until the dialog is showing or the task is canceled, blocking the
        // thread that reports the start. A cancel from the close button ends the wait.
        while (!dialog.isVisible() && !t.isCanceled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                if (breakEarly) break;
            }
        }
    }

    public void taskError(AbstractTask t, Throwable e) {}

    public void taskDone(AbstractTask t) {
        // Posted to the event dispatch thread, where Swing components are changed. Hiding the
        // modal dialog lets showDialog's setVisible call in execute return.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                hideDialog();
            }
        });
    }

    public JDialog getDialog() {
        return dialog;
    }


    protected void execute() throws Exception {
        // Order matters: the task is queued before the modal dialog opens because showDialog
        // blocks until taskDone hides the dialog, and disposal only follows that release.
        startTask();
        showDialog();
        disposeDialog();
    }

    private void startTask() {
        GuiTask.TaskAdapter task = new GuiTask.TaskAdapter(this.task);
        task.setListener(this);
        executor.addTask(task);
        task.waitUntilStarted();
    }

    private void showDialog() {
        // On a modal dialog this call blocks until the dialog is hidden.
        dialog.setVisible(true);
    }

    private void hideDialog() {
        dialog.setVisible(false);
    }

    private void disposeDialog() {
        dialog.dispose();
    }

    public static class ProgressBarDialog extends JDialog {

        private final JProgressBar bar;

        private static final Dimension BAR_SIZE = new Dimension(300, 20);


        public ProgressBarDialog(String title, boolean stringPainted) {
            // A null owner frame leaves the dialog ownerless, and setLocationRelativeTo(null)
            // below centers it on screen.
            super((Frame) null, title);
            bar = createProgressBar(stringPainted);
            compose();
            // With the window listener added in GuiTask, a user close both disposes the dialog and
            // cancels the task.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setResizable(false);
            // The dialog is modal in every case; the boolean argument only selects the bar's
            // indeterminate mode.
            setModal(true);
            pack();
            setLocationRelativeTo(null);
        }

        public void setTaskName(String taskName) {
            bar.setString(taskName);
        }

        public void setTaskProgress(int progress) {
            bar.setValue(progress);
        }

        private void compose() {
            setContentPane(createContentPanel());
        }

        private JPanel createContentPanel() {
            JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            cp.add(bar);
            return cp;
        }

        private JProgressBar createProgressBar(boolean stringPainted) {
            JProgressBar bar = new JProgressBar();
            // The flag turns on the indeterminate animation. String painting is always on, so the
            // text set by setTaskName is shown, and it starts blank.
            bar.setIndeterminate(stringPainted);
            bar.setStringPainted(true);
            bar.setPreferredSize(BAR_SIZE);
            bar.setString("");
            return bar;
        }
    }

    static class TaskAdapter extends AbstractTask {

        private final AbstractTask task;


        TaskAdapter(AbstractTask task) {
            this.task = task;
        }

        public boolean isCanceled() {
            // Delegates to the wrapped task, so cancel() on that task is reported by this adapter
            // too.
            return task.isCanceled();
        }


        protected void execute() throws Exception {
            // Runs the wrapped task through its public run entry rather than its protected
            // execute.
            task.run();
        }
    }
}
