package com.elrorio.inet.vfs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Login refused: the account does not exist, is disabled or has expired.
 * Also the log of the file system services.
 */
public class VfsLogger extends AccessException {

    /**
     * One logger, named after this package, is shared by every caller of log.
     */
    private static final Logger logger = Logger.getLogger(VfsLogger.class.getPackage().getName());

    public VfsLogger() {
        super(null);
    }

    public static void log(Level level, String message) {
        logger.log(level, message);
    }

    /**
     * Same as the two-argument form, with the error attached to the record.
     */
    public static void log(Level level, String message, Throwable error) {
        logger.log(level, message, error);
    }
}
