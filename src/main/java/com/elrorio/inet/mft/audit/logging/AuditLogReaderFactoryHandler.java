/*
 * Supplies the reader by calling setReader on the factory event it receives.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link AuditLogReaderFactory}s.
 */
public interface AuditLogReaderFactoryHandler extends EventHandler {

    void handleReaderFactory(AuditLogReaderFactory factory);
}
