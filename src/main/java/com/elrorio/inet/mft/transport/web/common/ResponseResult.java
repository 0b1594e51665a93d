package com.elrorio.inet.mft.transport.web.common;

/**
 * Outcome of a web request shown to the user: a message key of the domain's resources with its
 * arguments, and whether it reports success or an error.
 */
public class ResponseResult {

    /**
     * Null until a key is set.
     */
    private String key;
    /**
     * Never null: it starts empty, and setKey replaces a null array with an empty one.
     */
    private Object[] arguments = new Object[0];
    private boolean error;

    public void setErrorKey(String key) {
        setKey(key, new Object[0], false);
    }

    public void setErrorKey(String key, Object argument) {
        setKey(key, new Object[] {argument}, false);
    }

    public void setErrorKey(String key, Object[] arguments) {
        setKey(key, arguments, false);
    }

    public void setSuccessKey(String key) {
        setKey(key, new Object[0], true);
    }

    public void setSuccessKey(String key, Object argument) {
        setKey(key, new Object[] {argument}, true);
    }

    public void setSuccessKey(String key, Object[] arguments) {
        setKey(key, arguments, true);
    }

    /**
     * The flag is stored inverted, so a new result with no key set counts as a success.
     */
    public void setKey(String key, Object[] arguments, boolean success) {
        this.key = key;
        this.arguments = arguments != null ? arguments : new Object[0];
        this.error = !success;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return !error;
    }
}
