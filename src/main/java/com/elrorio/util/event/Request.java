/*
 * Base for request events. A handler reports failure through setError, which stores the cause and
 * marks the event handled, so no further handler runs; assertNoErrors then wraps that cause in a
 * RequestException.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class Request extends Event {

    protected Throwable error;

    protected Request(EventContext context) {
        super(context);
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    protected void assertNoErrors() throws RequestException {
        if (error != null) {
            throw new RequestException(error);
        }
    }

    /**
     * Because setError also sets handled, this check passes after an error; call assertNoErrors
     * first to tell a failure apart from a success.
     */
    protected void assertHandledExplicitly() throws RequestException {
        if (!handled) {
            throw new RequestNotHandledException();
        }
    }

    public static class RequestException extends Exception {

        public RequestException() {}

        public RequestException(String message) {
            super(message);
        }

        public RequestException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public RequestException(Throwable throwable) {
            super(throwable);
        }

    }

    /**
     * Extends RequestException so callers can catch an unhandled request on its own or together
     * with other request failures.
     */
    public static class RequestNotHandledException extends RequestException {}

}
