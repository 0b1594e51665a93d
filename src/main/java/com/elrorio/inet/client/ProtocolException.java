package com.elrorio.inet.client;

import com.elrorio.util.ExceptionWrapper;

public class ProtocolException extends java.io.IOException
        implements ExceptionWrapper {

    //~ Instance fields ////////////////////////////////////////////////////////

    private Exception cause;

    //~ Constructors ///////////////////////////////////////////////////////////

    public ProtocolException(String s) {
        super(s);
    }

    public ProtocolException(String s, Exception ex) {
        this(s);
        cause = ex;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public Exception getException() {
        return cause;
    }

    public static int debugFlag;

}
