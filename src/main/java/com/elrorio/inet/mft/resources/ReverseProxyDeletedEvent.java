package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A remote resource (a server that users reach through the domain, as through a
 * reverse proxy) was deleted in a domain. Fired as one of its subclasses, one per
 * kind of server.
 */
public abstract class ReverseProxyDeletedEvent extends Event {

    private final RemoteResourceDescriptor reverseProxy;

    protected ReverseProxyDeletedEvent(EventContext context, RemoteResourceDescriptor reverseProxy) {
        super(context);
        Assert.notNull(reverseProxy);
        this.reverseProxy = reverseProxy;
    }

    /**
     * The domain name comes from the event context, not from the descriptor.
     */
    public String getDomainName() {
        return context.getName();
    }

    public RemoteResourceDescriptor getReverseProxy() {
        return reverseProxy;
    }

    public String getReverseProxyName() {
        return reverseProxy.getName();
    }

    /**
     * These read the descriptor on each call, so later changes to it show through.
     */
    public String getHost() {
        return reverseProxy.getHost();
    }

    public int getPort() {
        return reverseProxy.getPort();
    }

    /**
     * No handled check: the event is only a notice and may have no handlers.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Told of {@link ReverseProxyDeletedEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(ReverseProxyDeletedEvent event);
    }
}
