package com.elrorio.inet.mft.audit.logging;

/**
 * Settings of a {@link FileAuditLog}: the file format, the file strategy, and
 * whether the commands and replies of the sessions are logged too.
 */
public interface AuditLogSink {

    /**
     * The format the log files are written in.
     */
    AuditLog getListener();

    LogFileStrategy createStrategy();

    boolean isVerbose();
}
