package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

/**
 *  This panel wraps a service editor panel and delegates
 *  all editing calls to it.
 */
public class DelegatingServicePanel extends WizardStepPanel implements ServiceEditor {

  /**
   *  Builds this instance with the context associated with this component,
   *  the title and description for the wrapping component and inner panel
   *  with the barebones UI.
   */
  public DelegatingServicePanel(EventContext context, String title, String description, ServiceEditor panel) {
    super(context, (JPanel)panel);
    dataPanel.setHeader(title, description);
  }

  public boolean accepts(ServiceDescriptor descriptor) {
    return ((ServiceEditor)innerPanel).accepts(descriptor);
  }

  public ServiceDescriptor getDescriptor() {
    return ((ServiceEditor)innerPanel).getDescriptor();
  }

  public void setDescriptor(ServiceDescriptor descriptor) {
    ((ServiceEditor)innerPanel).setDescriptor(descriptor);
  }

  public void reset() {
  }

  public boolean isCorrect() {
    return ((ServiceEditor)innerPanel).isCorrect();
  }

  public String toString() {
    return innerPanel.toString();
  }
}
