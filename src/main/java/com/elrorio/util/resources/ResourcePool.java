package com.elrorio.util.resources;

/**
 * Hands out resources and takes them back for reuse.
 */
public interface ResourcePool {

    /**
     * A resource for the descriptor: a released one if the pool holds one, else a new one.
     */
    Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException;

    /**
     * Gives a resource back: the pool keeps it for reuse or closes it.
     */
    void releaseResource(Resource resource);
}
