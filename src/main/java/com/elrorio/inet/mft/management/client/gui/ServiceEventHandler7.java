/*
 * Handler contract through which an implementer receives an AccountTemplatesEvent in handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler7 extends EventHandler {
    public void handle(AccountTemplatesEvent event);
}
