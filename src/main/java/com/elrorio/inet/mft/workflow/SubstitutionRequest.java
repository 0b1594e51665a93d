package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.Context;

/**
 * The text of one action parameter, the type it must be turned into and the variables
 * of the event that fired the trigger. The {@link Workflow} that accepts the type sets the result.
 */
public class SubstitutionRequest {

    private final Class type;
    private final String value;
    private final Context context;
    private Object result;
    private boolean resolved;

    public SubstitutionRequest(Class type, String value, Context context) {
        Assert.notNull(type);
        Assert.notNull(context);
        this.type = type;
        // A null text becomes "", so workflows can trim it without a null check.
        this.value = value != null ? value : "";
        this.context = context;
    }

    public Class getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Context getContext() {
        return context;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
        // Set even for a null result, so isResolved, not getResult() != null, shows that a
        // workflow accepted the type.
        resolved = true;
    }

    public boolean isResolved() {
        return resolved;
    }
}
