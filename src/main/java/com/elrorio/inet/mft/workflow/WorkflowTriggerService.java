package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Turns action parameters of type int into values: the {@link WorkflowBase} beside
 * {@link NameBinding} (String) for one more of the property types {@link ContextBuilder} knows.
 */
public class WorkflowTriggerService extends WorkflowBase {

    public WorkflowTriggerService(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isAccepted(Class type) {
        return type == int.class;
    }

    protected Object lookupValue(String value) {
        // " 42 " gives 42. "3000000000" is outside the int range and throws NumberFormatException,
        // as an empty text does.
        return Integer.valueOf(value.trim());
    }
}
