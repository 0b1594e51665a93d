package com.elrorio.util.workflow;

/**
 * A statement that does nothing.
 */
public class NullStatement implements Statement {

    /**
     * Leaves the context unchanged; it fills a place where a statement is required.
     */
    public void execute(Context context) {
    }
}
