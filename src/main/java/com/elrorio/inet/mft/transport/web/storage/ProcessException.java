package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * A web request that cannot be carried out: the message is for the log, the error key (of the
 * domain's page texts, if any) for the user.
 */
public class ProcessException extends Exception {

    private final String errorKey;

    public ProcessException(String message, String errorKey) {
        super(message);
        this.errorKey = errorKey;
    }

    /**
     * Shows the error to the user through the result of the response.
     */
    public void setupResult(ResponseResult result) {
        // A null key leaves the result unchanged; the message is never put on the result.
        if (errorKey != null) {
            result.setErrorKey(errorKey);
        }
    }
}
