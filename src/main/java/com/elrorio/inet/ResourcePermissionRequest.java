/*
 * Permission request for a named resource that carries caller-supplied flags and an initial
 * granted state, offered to ResourcePermissionHandler handlers through checkConnection.
 * iterateAndCheck runs the handlers, then calls assertNotDenied, which can throw
 * PermissionException, and returns itself for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ResourcePermissionRequest
    extends PermissionRequest
{

    public ResourcePermissionRequest(EventContext context, String resourceName, int flags, boolean isGranted)
    {
        super(context);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
        // The flags are stored exactly as given; nothing here interprets or checks them.
        this.flags = flags;
        granted = isGranted;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public int getPermissionFlags()
    {
        return flags;
    }

    public boolean isGranted()
    {
        return granted;
    }

    public ResourcePermissionRequest iterateAndCheck()
        throws PermissionException
    {
        iterateHandlers();
        // Runs only after every handler has had its turn, so a denial from any of them is seen
        // here.
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((ResourcePermissionHandler)handler).checkConnection(this);
    }

    private final String resourceName;
    private final int flags;
    private final boolean granted;
}
