/*
 * Implemented by handlers that DomainDeleter.accept casts to and then calls onDomainDeleted on.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DomainDeleter}.
 */
public interface DomainDeletedHandler extends EventHandler {

    void onDomainDeleted(DomainDeleter event);
}
