/*
 * A wizard step that wraps a ServiceEditorPanel built from the given editors. Every ServiceEditor
 * method except reset casts innerPanel to that type and forwards the call. The step header shows
 * the inner panel's toString and description.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ServicePanel extends WizardStepPanel implements ServiceEditor
{

    /**
     * @noinspection BooleanParameter *
     */
    public ServicePanel (EventContext context, String panelName, String label, String description, ServiceEditor[ ] panels,
                         boolean servicePanel)
    {
        super(context, new ServiceEditorPanel(panelName, label, description, panels, servicePanel));
        // innerPanel is the panel passed to super, so this cast matches the object created just
        // above.
        ServiceEditorPanel servicePanelItem = (ServiceEditorPanel) innerPanel;
        dataPanel.setHeader(servicePanelItem.toString(), servicePanelItem.getDescription());
    }

    public boolean accepts (ServiceDescriptor d)
    {
        return ((ServiceEditorPanel) innerPanel).accepts(d);
    }

    public ServiceDescriptor getDescriptor ()
    {
        return ((ServiceEditorPanel) innerPanel).getDescriptor();
    }

    public void setDescriptor (ServiceDescriptor descriptor)
    {
        ((ServiceEditorPanel) innerPanel).setDescriptor(descriptor);
    }

    /**
     * Empty: unlike the other ServiceEditor methods, reset is not forwarded to the inner panel.
     */
    public void reset ()
    {
    }

    public boolean isCorrect ()
    {
        return ((ServiceEditorPanel) innerPanel).isCorrect();
    }

    public String toString ()
    {
        return innerPanel.toString();
    }

}
