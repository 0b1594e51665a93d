/*
 * Carries the outcome of one workflow action to ActionExecutedListener handlers; the constructor
 * fixes all three values, and the inherited fire hands the event to the handlers through accept.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A workflow action ran, with success or not.
 */
public class ActionExecutedEvent extends AbstractDomainEvent {

    private final Class actionClass;
    private final String message;
    private final boolean success;

    public ActionExecutedEvent(EventContext context, Class actionClass, String message, boolean success) {
        super(context);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        // A null message is stored as an empty string, so getMessage does not return null.
        this.message = message != null ? message : "";
        this.success = success;
    }

    public String getActionClass() {
        // Returns the class's name, e.g. "java.lang.String" for String.class, not the Class
        // itself.
        return actionClass.getName();
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Handlers bound to this event must implement ActionExecutedListener, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ActionExecutedListener) handler).logActionExecuted(this);
    }
}
