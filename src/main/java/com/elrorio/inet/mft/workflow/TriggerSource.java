package com.elrorio.inet.mft.workflow;

/**
 * Holder of the configured triggers a {@link TriggerRegistry} registers.
 */
public interface TriggerSource {

    /**
     * Returns all the configured triggers as one array.
     */
    Trigger[] getTriggers();
}
