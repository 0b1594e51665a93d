package com.elrorio.util.serialization.xml.sax;

public class BuilderFinder$FindException
    extends Exception
{

    public BuilderFinder$FindException() {
    }

    public BuilderFinder$FindException(String message) {
        super(message);
    }

    public BuilderFinder$FindException(String message, Throwable cause) {
        super(message, cause);
    }

    public BuilderFinder$FindException(Throwable cause) {
        super(cause);
    }


    public static int count;

}
