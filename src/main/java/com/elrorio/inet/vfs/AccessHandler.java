/*
 * Callback interface whose onAccess receives a ByteCountEvent; it extends EventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccessHandler extends EventHandler {

    void onAccess(ByteCountEvent event);

}
