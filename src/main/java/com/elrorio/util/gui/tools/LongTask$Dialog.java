package com.elrorio.util.gui.tools;

/**
 * Progress dialog of a long task: shows the current step and the progress.
 */
public class LongTask$Dialog extends GuiTask$ProgressBarDialog {

    public LongTask$Dialog(String title, boolean modal) {
        super(title, modal);
    }

    public void setTask(String task) {
        setTaskName(task);
    }

    public void setProgress(int progress) {
        setTaskProgress(progress);
    }
}
