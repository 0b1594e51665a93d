/*
 * An event that asks handlers to create the resource for a descriptor. fire runs the handlers
 * through iterateHandlers, and each one is given this request through accept. A handler answers by
 * calling setResource or setError, and both record the outcome and call setHandled. After the
 * loop, fire throws if no handler answered or if the answer holds an error. Otherwise it returns
 * the request, so the caller chains getResource.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class CreateResourceRequest extends Event {

    /**
     * Set once and checked for null, so handlers can always read it.
     */
    private final ResourceDescriptor descriptor;

    /**
     * Both stay null until a handler answers through its setter.
     */
    private Resource resource;
    private CreationException error;

    public static int toggle;
    private static final String errorMessage = xorToString(toXorChars(""));

    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public Resource getResource() {
        return resource;
    }

    /**
     * Rejects a null resource, then marks the event handled, which fire tests once the handlers
     * have run.
     */
    public void setResource(Resource resource) {
        Assert.notNull(resource);
        this.resource = resource;
        setHandled();
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The stored error is rethrown by fire. Because that check comes after the handled test, an
     * error wins even if a resource was also set.
     */
    public void setError(CreationException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * Checks are ordered: no answer at all throws a new CreationException, then a recorded error
     * is thrown as is, else this request is returned.
     */
    public CreateResourceRequest fire() throws CreationException {
        iterateHandlers();
        if (!handled) {
            throw new CreationException(errorMessage);
        }
        if (error != null) {
            throw error;
        }
        return this;
    }

    /**
     * The cast requires every handler reached here to implement Handler, otherwise it throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handler of {@link CreateResourceRequest}: creates the resource a descriptor stands for.
     */
    public interface Handler extends EventHandler {

        /**
         * Should answer through setResource or setError. Leaving both unset makes fire throw.
         */
        void handle(CreateResourceRequest request);
    }

    /**
     * Raised when a resource cannot be created.
     */
    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Only a one-character string has its char XORed with a fixed key, and any other string passes
     * through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char)(arr[0] ^ 0x4d);
        }
        return arr;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5 and returns the interned string.
     */
    private static String xorToString(char[] arr) {
        int j = arr.length;
        for (int i = 0; i < j; i++) {
            int k = 0;
            switch (i % 5) {
                case 1:
                    k = 0x69;
                    break;
                case 2:
                    k = 0x11;
                    break;
                case 3:
                    k = 0x5d;
                    break;
                case 0:
                    k = 0x6b;
                    break;
                default:
                    k = 0x4d;
            }
            arr[i] = (char)(arr[i] ^ k);
        }
        return new String(arr).intern();
    }

}
