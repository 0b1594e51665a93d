/*
 * Reports the failed or canceled action of a trigger to each bound TriggerHandler. The trigger's
 * name, the action's class name and the action's result message are copied when the event is made.
 * Later changes to the trigger or the action therefore do not show in the event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * An action of a trigger failed or was canceled. Triggers on this event may not fire it again.
 */
public class TriggerErrorEvent extends DomainEvent {

    private final String triggerName;
    private final String actionName;
    private final String message;

    public TriggerErrorEvent(Domain domain, Trigger trigger, AbstractAction action) {
        super(domain);
        Assert.notNull(trigger);
        Assert.notNull(action);
        triggerName = trigger.getName();
        actionName = action.getClass().getName();
        message = action.getResultMessage();
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only runs the handlers. No handled check follows, so the event may reach no handler at all.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((TriggerHandler) handler).onTriggerError(this);
    }
}
