package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Turns action parameters of type short into values: the {@link WorkflowBase} beside
 * {@link NameBinding} (String) for one more of the property types {@link ContextBuilder} knows.
 */
public class WorkflowActionService extends WorkflowBase {

    public WorkflowActionService(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isAccepted(Class type) {
        return type == short.class;
    }

    protected Object lookupValue(String value) {
        // " 42 " gives 42. "40000" is outside the short range and throws NumberFormatException, as
        // an empty text does.
        return Short.valueOf(value.trim());
    }
}
