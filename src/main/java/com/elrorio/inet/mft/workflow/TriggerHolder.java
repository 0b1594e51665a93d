package com.elrorio.inet.mft.workflow;

/**
 * Takes the triggers a {@link TriggerRegistry} holds.
 */
public interface TriggerHolder {

    /**
     * Receives all the triggers of a TriggerRegistry as one array.
     */
    void setTriggers(Trigger[] triggers);
}
