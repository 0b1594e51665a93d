/*
 * Callback interface whose single method receives a NamedValueEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {
    void handleNamedValue(NamedValueEvent event);
}
