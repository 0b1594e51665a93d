package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * A domain, answering the searches for domains made in the context enclosing it.
 */
public interface Visitable extends EventHandler {

    /**
     * Answers through setDomain when this is the domain the finder names.
     */
    void visitDomain(DomainFinder finder);

    void visitEvent(DomainProvider provider);
}
