/*
 * Links an event class to a boolean expression and an ordered list of action descriptions. process
 * builds an evaluation context from the incoming event and computes the expression. Only when the
 * result is TRUE does it build one action per ActionContext and run them one after another on the
 * calling thread. A watchdog task is scheduled for each action on a private daemon Timer. The run
 * stops at the first action that fails or is canceled, and an optional TriggerErrorEvent reports
 * that action. Any throwable raised in process is logged and swallowed.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Trigger {

    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];
    private static final ContextBuilder CONTEXT_FACTORY = new ContextBuilder();
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long DEFAULT_TIMEOUT = 1000 * 60 * 60 * 24;
    
    private String name;
    private String description;
    private Domain domain;
    private Class eventClass;
    private Expression expression;
    private ActionContext[] contexts;
    private boolean allowErrorEvent;

    private static final String logMessage = decode(prepare(""));

    public Trigger() {
        // An empty array rather than null lets cloneContexts and createActions work before
        // setContexts is called.
        contexts = DEFAULT_CONTEXTS;
    }

    public Trigger(Trigger trigger) {
        name = trigger.name;
        description = trigger.description;
        domain = trigger.domain;
        eventClass = trigger.eventClass;
        expression = trigger.expression;
        // Each context is copied, so editing the copy's parameters leaves this trigger unchanged;
        // the expression and domain are shared by reference.
        contexts = cloneContexts(trigger.contexts);
        allowErrorEvent = trigger.allowErrorEvent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public ActionContext[] getContexts() {
        return contexts;
    }

    public void setContexts(ActionContext[] contexts) {
        // Stores the caller's array as is; a null here makes createActions throw, and process logs
        // it on the next matching event.
        this.contexts = contexts;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    public void process(Event event) {
        try {
            Context context = CONTEXT_FACTORY.buildContext(event);
            // A null or non-Boolean result throws here, and the catch below logs it instead of
            // running actions.
            Boolean result = (Boolean) expression.compute(context);
            // All actions are built before any runs, so a build failure for one context means none
            // of them execute.
            if (result.equals(Boolean.TRUE)) execute(createActions(context, event));
        }
        catch (Throwable t) {
            Logger.getAnonymousLogger().log(Level.WARNING, logMessage, t);
        }
    }

    private ActionContext[] cloneContexts(ActionContext[] contexts) {
        // A null source array gives an empty copy.
        ActionContext[] clone = new ActionContext[contexts != null ? contexts.length : 0];
        for (int i = 0 ; i < clone.length ; i++) clone[i] = new ActionContext(contexts[i]); 
        return clone;
    }

    private AbstractAction[] createActions(Context context, Event event) throws Exception {
        AbstractAction[] actions = new AbstractAction[contexts.length];
        for (int i = 0 ; i < contexts.length ; i++) {
            // Each action is built from its own ActionContext and the shared evaluation context;
            // domain must already be set, or this throws.
            AbstractAction action = new ActionBuilder(domain.getEnclosedContext(), domain, contexts[i], context).build().getAction();
            setupAction(action, event);
            actions[i] = action;
        }
        return actions;
    }

    private void setupAction(AbstractAction action, Event event) {
        if (event instanceof LogUpdatedEvent) {
            // Actions started by a LogUpdatedEvent skip the ActionExecutedEvent that
            // AbstractAction.onDone would otherwise fire.
            action.setLogAction(false);
        }
    }

    private void execute(AbstractAction[] actions) {
        // The true argument makes the timer thread a daemon, and the finally block stops the timer
        // even if an action throws.
        Timer timer = new Timer(true);
        try {
            for (int i = 0 ; i < actions.length ; i++) {
                AbstractAction action = actions[i];
                TriggerTimeoutTask trigger = new TriggerTimeoutTask(action);
                timer.schedule(trigger, DEFAULT_TIMEOUT);
                // Runs synchronously, so the watchdog is cancelled as soon as the action returns
                // and the next action starts only then.
                action.run();
                trigger.cancel();
                if (hasError(action)) {
                    fireErrorEvent(action);
                    // Once one action fails or is canceled, the later actions in the list do not
                    // run.
                    break;
                }
            }
        }
        finally {
            timer.cancel();
        }
    }

    private boolean hasError(AbstractAction action) {
        // Unlike AbstractAction.onDone, which counts a cancel without an error as success, this
        // treats a canceled action as a failure.
        return action.isCanceled() || action.getError() != null;
    }

    private void fireErrorEvent(AbstractAction action) {
        if (allowErrorEvent) 
            new TriggerErrorEvent(domain, this, action).fire();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
