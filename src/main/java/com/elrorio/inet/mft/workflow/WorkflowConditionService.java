package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Turns action parameters of type byte into values: the {@link WorkflowBase} beside
 * {@link NameBinding} (String) for one more of the property types {@link ContextBuilder} knows.
 */
public class WorkflowConditionService extends WorkflowBase {

    public WorkflowConditionService(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isAccepted(Class type) {
        return type == byte.class;
    }

    protected Object lookupValue(String value) {
        // " 7 " gives 7. "200" is outside the byte range and throws NumberFormatException, as an
        // empty text does.
        return Byte.valueOf(value.trim());
    }
}
