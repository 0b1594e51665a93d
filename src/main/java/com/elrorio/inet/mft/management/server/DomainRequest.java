/*
 * Resolves the storage directory of a domain by running handlers cast to ManagerHandler, any of
 * which may answer through setDomainDirectory. execute then calls assertHandled before returning
 * the request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

/**
 * Asks for the directory that holds the stored data of a domain.
 */
public class DomainRequest extends Event {

    private final Domain domain;
    /**
     * Stays null until setDomainDirectory runs. If several handlers answer, the directory from the
     * last one is kept.
     */
    private File domainDirectory;

    public DomainRequest(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public File getDomainDirectory() {
        return domainDirectory;
    }

    /**
     * The only call here that marks the event handled, so the assertHandled check in execute
     * depends on some handler reaching it.
     */
    public void setDomainDirectory(File domainDirectory) {
        Assert.notNull(domainDirectory);
        this.domainDirectory = domainDirectory;
        setHandled();
    }

    public DomainRequest execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ManagerHandler) handler).sendDomainDirectory(this);
    }
}
