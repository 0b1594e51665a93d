package com.elrorio.util.serialization;

import java.util.logging.Logger;

import org.apache.commons.transaction.util.Jdk14Logger;

/**
 * <code>JdkLoggerFacade</code> lets the transactional file manager log to the
 * JDK logger of the given name.
 */
public class JdkLoggerFacade extends Jdk14Logger {

    public JdkLoggerFacade(String loggerName) {
        // Logger.getLogger returns one shared logger per name, so facades given the same name log
        // alike.
        super(Logger.getLogger(loggerName));
    }

}
