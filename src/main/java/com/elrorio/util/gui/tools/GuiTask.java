package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.AbstractTask.Listener;
import com.elrorio.util.task.TaskExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class GuiTask extends AbstractTask implements AbstractTask.Listener {

    private final JDialog dialog;
    private final AbstractTask task;
    private final TaskExecutor executor;


    public GuiTask(GuiTask$ProgressBarDialog dialog, AbstractTask task, TaskExecutor executor) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(executor);
        this.executor = executor;
        this.dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                GuiTask.this.task.cancel();
            }
        });
    }

    public GuiTask(String title, boolean modal, AbstractTask task, TaskExecutor executor) {
        this(new GuiTask$ProgressBarDialog(title, modal), task, executor);
    }

    public void taskStarted(AbstractTask t) {
        boolean breakEarly = StringResource.invertedRendering;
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
        startTask();
        showDialog();
        disposeDialog();
    }

    private void startTask() {
        GuiTask$TaskAdapter task = new GuiTask$TaskAdapter(this.task);
        task.setListener(this);
        executor.addTask(task);
        task.waitUntilStarted();
    }

    private void showDialog() {
        dialog.setVisible(true);
    }

    private void hideDialog() {
        dialog.setVisible(false);
    }

    private void disposeDialog() {
        dialog.dispose();
    }
}
