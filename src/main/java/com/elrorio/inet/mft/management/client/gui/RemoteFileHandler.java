/*
 * Answers VirtualFileEvents for remote files by wrapping the descriptor in a RemoteFileEntry and
 * setting that as the event's result. This subscriber gives no result for descriptors of any other
 * type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;

public class RemoteFileHandler extends AbstractEventSubscriber {
    public RemoteFileHandler(EventContext ec) {
        super(ec);
    }

    public void onConfigurationEvent(VirtualFileEvent e) {
        VirtualFileDescriptor descriptor = e.getDescriptor();
        if (descriptor instanceof VirtualRemoteFileDescriptor) {
            RemoteFileEntry entry = new RemoteFileEntry((VirtualRemoteFileDescriptor)descriptor);
            e.setResult(entry);
        }
    }
}
