package com.elrorio.util.resources;

/**
 * Something costly to create (e.g. a connection to a remote server) that a
 * {@link ResourcePool} hands out again after it was released.
 */
public interface Resource {

    /**
     * The descriptor the resource was created from.
     */
    ResourceDescriptor getDescriptor();

    /**
     * Closed resources are purged by the pool's timer task.
     */
    boolean isClosed();

    /**
     * Whether the resource has lived too long to be handed out again.
     */
    boolean isExpired();

    /**
     * Ends the resource; pools close the resources they do not keep.
     */
    void close();
}
