package com.elrorio.util.workflow;

/**
 * A step of a workflow, executed against the variables of a {@link Context}.
 */
public interface Statement {

    /**
     * The context is passed on every call.
     */
    void execute(Context context);
}
