/*
 * Carries a request Domain and a ServiceDescriptor through the event handlers and turns their
 * outcome into a result. complete runs the handlers, then throws a ServiceRequestException with
 * handledMessage if none marked the event handled, rethrows the error a handler stored, or
 * otherwise returns the event itself. Handlers report failure through setError, which also marks
 * the event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequestEvent2 extends Event {

    private final Domain request;
    private final ServiceDescriptor descriptor;
    private ServiceRequestException error;
    /**
     * Decoded once at class initialization and used only when complete finds the event unhandled.
     */
    private static final String handledMessage = decode(decodeChars(""));

    public ServiceRequestEvent2(EventContext context, Domain request, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public Domain getRequest() {
        return request;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Marking the event handled here means complete reports this error instead of the generic
     * unhandled message.
     */
    public void setError(ServiceRequestException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public ServiceRequestEvent2 complete() throws ServiceRequestException {
        // Handlers must run before the checks below, since they are what set the handled flag and
        // the error.
        iterateHandlers();
        // handled is the inherited flag; the unhandled check comes first, but setError always sets
        // it, so a stored error is never hidden by it.
        if (!handled) throw new ServiceRequestException(handledMessage);
        if (error != null) throw error;
        return this;
    }

    /**
     * Each handler is cast to ServiceRequestHandler2, so a handler of any other type bound for
     * this event fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler2) handler).handle(this);
    }

    // Single-character strings get an extra XOR before the keyed pass.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Decodes an embedded string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
