/*
 * Answers VirtualFileEvents whose descriptor is a VirtualLocalFileDescriptor by setting a
 * LocalFileDescriptorAdapter around it as the result; other descriptor types are left without a
 * result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;

public class LocalFileEventHandler extends AbstractEventSubscriber
{

    public LocalFileEventHandler(EventContext context)
    {
        super(context);
    }

    public void onConfigurationEvent(VirtualFileEvent event)
    {
        VirtualFileDescriptor descriptor = event.getDescriptor();
        if(descriptor instanceof VirtualLocalFileDescriptor)
            event.setResult(new LocalFileDescriptorAdapter((VirtualLocalFileDescriptor)descriptor));
    }
}
