package com.elrorio.util;

public class DataProperties$MissingPropertyException
        extends RuntimeException {
    private final String key;

    public DataProperties$MissingPropertyException(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
