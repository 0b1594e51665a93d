/*
 * Callback for listeners told when a template is removed.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface TemplateRemovedListener extends EventHandler {

    void templateRemoved(TemplateRemovedEvent event);
}
