/*
 * Forwards every action event to VirtualFileDescriptorEditor.refreshState for the editor given at
 * construction, ignoring the event's contents.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegateListener implements ActionListener {
    private final VirtualFileDescriptorEditor owner;

    ActionDelegateListener(VirtualFileDescriptorEditor owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        VirtualFileDescriptorEditor.refreshState(owner);
    }
}
