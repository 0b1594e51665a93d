package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event, using the {@link com.elrorio.util.event} package, to locate and
 * return a user template for a user account.
 * 
 */
public class TemplateLookupEvent extends Event {

    // ------------------------------------------------------------------------
    // V A R I A B L E S
    // ------------------------------------------------------------------------

    private final String name;
    private AccountTemplate template;

    // ------------------------------------------------------------------------
    // C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     * Constructs a new template look up event.
     *
     * @param context The management domain context.
     * @param name template name
     */
    public TemplateLookupEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    // ------------------------------------------------------------------------
    // A C C E S S O R S
    // ------------------------------------------------------------------------

    /**
     * Returns the name of the template.
     *
     * @return the name of the template.
     */
    public String getName() {

        return name;

    }

    /**
     * Returns the template found for the account.
     *
     * @return the template found for the account.
     */
    public AccountTemplate getTemplate() {

        return template;

    }

    /**
     * Sets the template found for the account.
     *
     * @param template The template found for the account.
     */
    public void setTemplate(AccountTemplate template) {

        Assert.notNull(template);
        this.template = template;
        setHandled();

    }

    /**
     * Creates a new user account based on the template found.
     *
     * @param username      The user's name.
     * @param email  The user's email.
     * @param password      The user's password.
     *
     * @return the user account object just created.
     */
    public Account createAccount(
            String username,
            String email,
            char[] password) {

        return template.createAccount(username, email, password);

    }

    // ------------------------------------------------------------------------
    // E V E N T - S P E C I F I C
    // ------------------------------------------------------------------------

    /**
     * Dispatches this event to any registered handlers.  Throws a
     * {@link TemplateNotFoundException} if the template was not found.
     *
     * @throws TemplateNotFoundException if no template was found.
     */
    public TemplateLookupEvent dispatch() throws TemplateNotFoundException {

        iterateHandlers();

        if (template == null) {
            throw new TemplateNotFoundException();
        }

        return this;
    }

    /**
     * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
     */
    protected void accept(EventHandler handler) {

        ((TemplateLookupHandler) handler).templateLookup(this);

    }

}
