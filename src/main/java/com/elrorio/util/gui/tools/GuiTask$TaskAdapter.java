package com.elrorio.util.gui.tools;

import com.elrorio.util.task.AbstractTask;

class GuiTask$TaskAdapter extends AbstractTask {

    private final AbstractTask task;


    GuiTask$TaskAdapter(AbstractTask task) {
        this.task = task;
    }

    public boolean isCanceled() {
        return task.isCanceled();
    }


    protected void execute() throws Exception {
        task.run();
    }
}
