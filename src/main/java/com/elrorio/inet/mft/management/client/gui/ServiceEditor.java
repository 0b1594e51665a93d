package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * A panel that edits one kind of service descriptor.
 */
public interface ServiceEditor {

    /**
     * Returns <code>true</code> if this editor edits descriptors of the given one's kind.
     */
    boolean accepts(ServiceDescriptor descriptor);

    /**
     * Returns a descriptor built from the user's input.
     */
    ServiceDescriptor getDescriptor();

    /**
     * Shows the given descriptor for editing.
     */
    void setDescriptor(ServiceDescriptor descriptor);

    /**
     * Releases what the editor holds (handlers it bound) when it is no longer shown.
     */
    void reset();

    /**
     * Validates the user's input, telling the user what is wrong.
     */
    boolean isCorrect();
}
