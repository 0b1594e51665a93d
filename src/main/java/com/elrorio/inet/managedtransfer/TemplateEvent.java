package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event, using the {@link com.elrorio.util.event} package, requesting
 * that an account template be added.
 * 
 */
public class TemplateEvent extends Event {

    // ------------------------------------------------------------------------
    // V A R I A B L E S
    // ------------------------------------------------------------------------

    private final AccountTemplate template;

    // ------------------------------------------------------------------------
    // C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     * Constructs a new template request event with the specified context and template.
     *
     * @param context The management domain context.
     * @param template to add
     */
    public TemplateEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    // ------------------------------------------------------------------------
    // A C C E S S O R S
    // ------------------------------------------------------------------------

    /**
     * Returns the template requested to add.
     *
     * @return the template.
     */
    public AccountTemplate getTemplate() {

        return template;

    }

    // ------------------------------------------------------------------------
    // E V E N T - S P E C I F I C
    // ------------------------------------------------------------------------

    /**
     * Signals that a template request has been handled.
     */
    public void setHandled() {

        super.setHandled();

    }

    // ------------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    // ------------------------------------------------------------------------

    /**
     * Dispatches this event to any registered handlers.  Just fires to the
     * {@link com.elrorio.util.event.EventContext} and does not check for
     * {@link TemplateNotFoundException}s.
     */
    public void dispatch() {

        iterateHandlers();

    }

    /**
     * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
     */
    protected void accept(EventHandler handler) {

        ((TemplateEventHandler) handler).templateRequested(this);

    }

}
