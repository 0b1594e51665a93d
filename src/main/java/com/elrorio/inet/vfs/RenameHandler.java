/*
 * Callback interface whose onRename method receives a LoginEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface RenameHandler extends EventHandler {
    void onRename(LoginEvent event);

}
