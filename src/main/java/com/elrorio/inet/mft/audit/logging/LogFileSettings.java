package com.elrorio.inet.mft.audit.logging;

/**
 * Receives the settings of a {@link FileAuditLog}.
 */
public interface LogFileSettings {

    /**
     * The format the log files are written in.
     */
    void setListener(AuditLog listener);

    void applyStrategy(LogFileStrategy strategy);

    void setVerbose(boolean verbose);
}
