/*
 * Tells each TemplateAddedListener reached by handler iteration that a template was stored.
 * TemplateManager fires it after every TemplateEvent it handles, including one that replaced a
 * template of the same name.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateAddedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public TemplateAddedEvent(EventContext context, AccountTemplate template) {
        super(context);
        // A null template is refused here, so getTemplateName never dereferences null.
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public String getTemplateName() {
        return template.getName();
    }

    protected void accept(EventHandler handler) {
        ((TemplateAddedListener) handler).templateAdded(this);
    }
}
