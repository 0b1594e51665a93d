/*
 * A task that hands one event to the triggers in array order, stopping after the first when
 * TriggerContainer.singleStep is nonzero.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.task.AbstractTask;

public final class TriggerExecutor extends AbstractTask {

    private final Trigger[] triggers;

    private final Event event;

    public TriggerExecutor(Trigger[] triggers, Event event) {
        this.triggers = triggers;
        this.event = event;
    }

    protected void execute()
            throws Exception {
        // The flag is read once per run. An empty array processes nothing, and an exception from
        // process skips the remaining triggers.
        int singleStep = TriggerContainer.singleStep;
        int i = 0;
        do {
            if (i >= triggers.length) {
                break;
            }
            triggers[i].process(event);
            i++;
            if (singleStep != 0) {
                break;
            }
        } while (true);
    }
}
