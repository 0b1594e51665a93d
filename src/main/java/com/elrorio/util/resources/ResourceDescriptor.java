package com.elrorio.util.resources;

/**
 * Describes a resource by its settings; pools keep equal descriptors' resources together.
 *
 * @see CreateResourceRequest
 */
public interface ResourceDescriptor {

    /**
     * Pools group resources by equal descriptors, not by this name.
     */
    String getName();

    /**
     * How long, in milliseconds, a resource created from the descriptor may be reused;
     * null: without limit.
     */
    Long getTimeToLive();
}
