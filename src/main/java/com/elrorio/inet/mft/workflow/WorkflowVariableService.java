package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Turns action parameters of type boolean into values: the {@link WorkflowBase} beside
 * {@link NameBinding} (String) for one more of the property types {@link ContextBuilder} knows.
 */
public class WorkflowVariableService extends WorkflowBase {

    public WorkflowVariableService(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isAccepted(Class type) {
        return type == boolean.class;
    }

    protected Object lookupValue(String value) {
        // " TRUE " gives true. Any other text, including an empty one, gives false and never
        // throws.
        return Boolean.valueOf(value.trim());
    }
}
