/*
 * Answers resource events for SFTP descriptors: a ResourceEvent gets an SftpResourcePanel editor,
 * and a ResourceEvent2 gets an SftpResourceInfo. Events whose descriptor is of another type are
 * left without a response. The alias list is fetched again from getAliases2 for each event that
 * builds a panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourceActions extends AbstractEventBinder {
  public SftpResourceActions(EventContext parent) {
    super(parent);
  }

  public void handle(ResourceEvent event) {
    ResourceDescriptor descriptor = event.getResourceDescriptor();
    if((descriptor instanceof SftpResourceDescriptor)){
      String[] aliases = getAliases2();
      SftpResourcePanel editor =
              new SftpResourcePanel(context, aliases, (SftpResourceDescriptor) descriptor);
      event.setResponse(editor);
    }
  }

    public void handleEvent(ResourceEvent2 event) {
    ResourceDescriptor descriptor = event.getDescriptor();
    if(descriptor instanceof SftpResourceDescriptor){
      SftpResourceInfo info = new SftpResourceInfo((SftpResourceDescriptor) descriptor);
      event.setResult(info);
    }
  }

  /**
   * Unlike the other two handlers, this one checks nothing about the event and always adds a new
   * panel built with the flag set to true.
   */
  public void onServiceEvent(ItemsEvent itemsEvent) {
    String[] aliases = getAliases2();
    SftpResourcePanel sftpResourcePanel = new SftpResourcePanel(context, aliases, true);
    itemsEvent.addItem(sftpResourcePanel);
  }
}
