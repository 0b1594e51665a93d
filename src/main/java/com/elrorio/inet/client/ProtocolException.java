/*
 * An IOException that keeps the exception it wraps in its own field. getException returns that
 * exception, or null when the message-only constructor was used.
 */
package com.elrorio.inet.client;

import com.elrorio.util.ExceptionWrapper;

public class ProtocolException extends java.io.IOException
        implements ExceptionWrapper {

    //~ Instance fields ////////////////////////////////////////////////////////

    private Exception cause;

    //~ Constructors ///////////////////////////////////////////////////////////

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Exception ex) {
        this(message);
        cause = ex;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public Exception getException() {
        return cause;
    }

    public static int debugFlag;

}
