/*
 * Wizard step that wraps a ResourceEditor panel under a title and description header. It forwards
 * accepts, getResource, setResource and isCorrect to that panel, so the step can stand in for the
 * editor it wraps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class ContextResourcePanel
extends WizardStepPanel
implements ResourceEditor {
    public ContextResourcePanel(EventContext eventContext, String title, String description, ResourceEditor resourceEditor) {
        // The editor must also be a JPanel, or this cast throws ClassCastException. The superclass
        // keeps it as innerPanel, which every forwarding method casts back to ResourceEditor.
        super(eventContext, (JPanel)resourceEditor);
        this.dataPanel.setHeader(title, description);
    }

    @Override
    public boolean accepts(ResourceDescriptor resourceDescriptor) {
        return ((ResourceEditor)this.innerPanel).accepts(resourceDescriptor);
    }

    @Override
    public ResourceDescriptor getResource() {
        return ((ResourceEditor)this.innerPanel).getResource();
    }

    @Override
    public void setResource(ResourceDescriptor resourceDescriptor) {
        ((ResourceEditor)this.innerPanel).setResource(resourceDescriptor);
    }

    @Override
    public boolean isCorrect() {
        return ((ResourceEditor)this.innerPanel).isCorrect();
    }

    @Override
    public String toString() {
        // The step shows the wrapped editor's own text rather than text of its own.
        return this.innerPanel.toString();
    }
}
