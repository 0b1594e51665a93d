/*
 * Listener contract whose one callback receives an ItemsParameter event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyListener extends EventHandler {
    void onEvent(ItemsParameter event);
}
