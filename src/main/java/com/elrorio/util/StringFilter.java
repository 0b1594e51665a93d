package com.elrorio.util;

/**
 * A transformation of strings. Filters chain: a filter applies its own transformation,
 * then hands the result to the filter it wraps.
 */
public abstract class StringFilter {

    private final StringFilter next;

    protected StringFilter() {
        this(null);
    }

    /**
     * @param next the filter applied to this filter's result, or null
     */
    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    public final String apply(String s) throws ProcessException {
        String result = doApply(s);
        return next != null ? next.apply(result) : result;
    }

    /**
     * Releases what this filter and the filters it wraps hold.
     */
    public final void dispose() {
        try {
            doDispose();
        } finally {
            if (next != null) {
                next.dispose();
            }
        }
    }

    protected abstract String doApply(String s) throws ProcessException;

    protected void doDispose() {
    }

    /**
     * Raised when a filter fails to transform a string.
     */
    public static class ProcessException extends Exception {

        private final transient StringFilter filter;

        public ProcessException(StringFilter filter, Throwable cause) {
            super(cause != null ? cause.getMessage() : null, cause);
            this.filter = filter;
        }

        public ProcessException(StringFilter filter, String message) {
            super(message);
            this.filter = filter;
        }

        public StringFilter getFilter() {
            return filter;
        }
    }
}
