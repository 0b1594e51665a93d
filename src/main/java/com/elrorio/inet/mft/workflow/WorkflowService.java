package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Turns action parameters of type long into values: the {@link WorkflowBase} beside
 * {@link NameBinding} (String) for one more of the property types {@link ContextBuilder} knows.
 */
public class WorkflowService extends WorkflowBase {

    public WorkflowService(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isAccepted(Class type) {
        return type == long.class;
    }

    protected Object lookupValue(String value) {
        // " 42 " gives 42L. An empty or non-numeric text throws NumberFormatException.
        return Long.valueOf(value.trim());
    }
}
