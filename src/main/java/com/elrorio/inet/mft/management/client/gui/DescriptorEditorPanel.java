package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DescriptorEditorPanel extends WizardStepPanel implements ResourceEditor {

    public DescriptorEditorPanel(EventContext context, boolean offerPublic) {
        super(context, new ProviderSelectionPanel(context, offerPublic));

        ProviderSelectionPanel panel = (ProviderSelectionPanel)this.panel;
        header.setText(panel.toString(), panel.getHelpText());
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ProviderSelectionPanel)panel).accepts(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((ProviderSelectionPanel)panel).getResource();
    }

    public void setResource(ResourceDescriptor resource) {
        ((ProviderSelectionPanel)panel).setResource(resource);
    }

    public boolean isCorrect() {
        return ((ProviderSelectionPanel)panel).isCorrect();
    }

    public String toString() {
        return panel.toString();
    }
}
