/*
 * Hands a domain, an action context and an evaluation context to each bound ActionHandler and
 * collects the action that one of them makes. build first runs iterateHandlers and then calls
 * assertHandled. A handler reports its result through setAction, which stores the action and calls
 * setHandled, so that call is what the check after the iteration follows. getAction returns null
 * until some handler has called setAction.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.workflow.Context;

/**
 * Asks the bound {@link ActionHandler}s to make the action of a trigger, with its parameters
 * computed in the variables of the event that fired the trigger.
 */
public class ActionBuilder extends Event {

    private final Domain domain;
    private final ActionContext actionContext;
    private final Context evaluationContext;
    /**
     * Stays null until setAction is called. Each call to setAction replaces the stored action.
     */
    private AbstractAction action;

    public ActionBuilder(EventContext eventContext, Domain domain, ActionContext actionContext, Context evaluationContext) {
        super(eventContext);
        Assert.notNull(domain);
        Assert.notNull(actionContext);
        Assert.notNull(evaluationContext);
        this.domain = domain;
        this.actionContext = actionContext;
        this.evaluationContext = evaluationContext;
    }

    public Domain getDomain() {
        return domain;
    }

    public ActionContext getActionContext() {
        return actionContext;
    }

    public Context getEvaluationContext() {
        return evaluationContext;
    }

    public AbstractAction getAction() {
        return action;
    }

    public void setAction(AbstractAction action) {
        Assert.notNull(action);
        this.action = action;
        setHandled();
    }

    /**
     * Returns this, so a caller can write build().getAction().
     */
    public ActionBuilder build() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each bound handler must be an ActionHandler, or this cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ActionHandler) handler).executeAction(this);
    }
}
