package com.elrorio.util.serialization.xml.sax;

public class Builder$InvalidDataException
    extends Exception {

    public Builder$InvalidDataException() {
    }

    public Builder$InvalidDataException(String message) {
        super(message);
    }

    public Builder$InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public Builder$InvalidDataException(Throwable cause) {
        super(cause);
    }
}
