/*
 * Keeps the EventContext passed to the constructor, checked first with Assert.notNull, and hands
 * that same stored reference back from getApplicationContext.
 */
package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebApplicationContextImpl implements WebApplicationContext {

    private EventContext context;
    public static int bypassFlag = 0;


    public WebApplicationContextImpl(EventContext context) {
        Assert.notNull(context);

        this.context = context;
    }

    public EventContext getApplicationContext() {
        return context;
    }
}
