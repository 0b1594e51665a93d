package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks for the domain of a name among those of a context. The domain stays
 * null when there is none of that name.
 */
public class DomainFinder extends Event {

    private final String name;
    private Domain domain;

    public DomainFinder(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Called by the domain of that name; null is refused, so a non-null result always means a
     * domain was found.
     */
    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
        setHandled();
    }

    /**
     * Returns this so getDomain can be chained; getDomain is null when no domain answered.
     */
    public DomainFinder execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Visitable) handler).visitDomain(this);
    }
}
