package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import com.elrorio.util.workflow.Context;

/**
 * Asks the bound {@link Workflow}s to turn the text of an action parameter into a value
 * of the parameter's type.
 */
public class ParameterValueResolver extends Request {

    private final SubstitutionRequest request;

    public ParameterValueResolver(EventContext eventContext, Class type, String value, Context evaluationContext) {
        super(eventContext);
        request = new SubstitutionRequest(type, value, evaluationContext);
    }

    /**
     * Errors are checked before the handled state, so a failure a workflow reports is raised in
     * preference to an unhandled request.
     */
    public ParameterValueResolver evaluate() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandled();
        return this;
    }

    public Object getValue() {
        return request.getResult();
    }

    protected void accept(EventHandler handler) {
        ((Workflow) handler).substituteVariables(request);
        // All workflows share one request; a result set by any of them, even null, marks this
        // handled.
        if (request.isResolved()) setHandled();
    }
}
