/*
 * A wizard step that wraps a ProviderSelectionPanel and forwards every ResourceEditor call to it,
 * casting the inherited innerPanel back on each call. The step header is set once in the
 * constructor from the inner panel's toString and help text, so later changes to those texts are
 * not reflected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DescriptorEditorPanel extends WizardStepPanel implements ResourceEditor {

    public DescriptorEditorPanel(EventContext context, boolean offerPublic) {
        super(context, new ProviderSelectionPanel(context, offerPublic));

        // The cast depends on innerPanel holding the ProviderSelectionPanel that was handed to the
        // superclass.
        ProviderSelectionPanel panel = (ProviderSelectionPanel)innerPanel;
        dataPanel.setHeader(panel.toString(), panel.getHelpText());
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ProviderSelectionPanel)innerPanel).accepts(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((ProviderSelectionPanel)innerPanel).getResource();
    }

    public void setResource(ResourceDescriptor resource) {
        ((ProviderSelectionPanel)innerPanel).setResource(resource);
    }

    public boolean isCorrect() {
        return ((ProviderSelectionPanel)innerPanel).isCorrect();
    }

    public String toString() {
        return innerPanel.toString();
    }
}
