/*
 * Runs a task on its own thread while a progress dialog is shown, and closes that dialog when the
 * task finishes or is canceled. start launches the worker and then shows the dialog, while onStart
 * holds the worker back until the dialog is visible or the task is canceled. Step text and
 * progress reach the dialog through the Swing event queue. An error passed to onError is kept so
 * that assertSuccess can rethrow it later.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public abstract class LongTask extends AbstractTask {
    protected final LongTask.Dialog dialog;
    protected Throwable error;
    
    protected LongTask(String title, boolean modal) {
        this(new LongTask.Dialog(title, modal));
    }
    
    protected LongTask(LongTask.Dialog dialog) {
        Assert.notNull(dialog);
        
        this.dialog = dialog;
        
        // Closing the dialog window aborts the task, so the work does not keep running with no
        // dialog on screen.
        this.dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                abort();
            }
        });
    }
    
    public LongTask.Dialog getDialog() {
        return dialog;
    }
    
    /**
     * The thread is started, and confirmed started, before setVisible is called, so the wait in
     * onStart can see the dialog appear.
     */
    protected void start() {
        new Thread(this).start();
        waitUntilStarted();
        dialog.setVisible(true);
    }
    
    public void cancel() {
    	super.cancel();
    	disposeDialog();
    }
    
    /**
     * Clears any error left from an earlier run, then polls every 500 ms until the dialog is
     * visible or the task is canceled.
     */
    protected void onStart() {
        boolean invertedRendering = StringResource.invertedRendering;
    	error = null;
        
        // wait until the dialog is shown or the task is canceled
        while(!dialog.isVisible() && canceled.isFalse()) {
            try { Thread.sleep(500); }
            catch(InterruptedException e) {
                if(invertedRendering)
                    break;
            }
        }
    }
    
    protected void onError(Throwable error) {
        this.error = error;
    }
    
    protected void onDone() {
        super.onDone();
        disposeDialog();
    }
    
    /**
     * Updates are posted with invokeLater so the dialog is changed only on the event dispatch
     * thread, even when the worker thread calls this.
     */
    protected void updateDialogTask(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTask(text);
            }
        });
    }
    
    protected void updateDialogProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }
    
    /**
     * Rethrows the error stored by onError, if there is one. The error is reset only when onStart
     * runs again.
     */
    protected void assertSuccess() throws Throwable {
    	if(error != null)
    		throw error;
    }
    
    protected void disposeDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
    }
    
    public static boolean waitingFlag = false;

    /**
     * Progress dialog of a long task: shows the current step and the progress.
     */
    public static class Dialog extends GuiTask.ProgressBarDialog {

        public Dialog(String title, boolean modal) {
            super(title, modal);
        }

        public void setTask(String task) {
            setTaskName(task);
        }

        public void setProgress(int progress) {
            setTaskProgress(progress);
        }
    }
}
