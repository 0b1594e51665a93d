/*
 * Callback for listeners told when a template is stored.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface TemplateAddedListener extends EventHandler {

    void templateAdded(TemplateAddedEvent event);
}
