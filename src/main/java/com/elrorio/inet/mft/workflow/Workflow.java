package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ParameterValueResolver}: turns the text of an action parameter,
 * with the trigger's variables put in, into a value of the type it accepts.
 */
public interface Workflow extends EventHandler {

    /**
     * An implementation that accepts the type calls setResult; the others leave the request alone.
     */
    void substituteVariables(SubstitutionRequest request);
}
