package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * The server's event context as the web application sees it; kept as a servlet context attribute
 * under {@link #APPLICATION_CONTEXT_KEY}.
 */
public interface WebApplicationContext {

    /**
     * The fully qualified class name keeps this attribute key apart from other attribute names.
     */
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
