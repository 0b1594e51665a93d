/*
 * Callback interface whose onMove method receives a FileOffsetRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface MoveHandler extends EventHandler {

    void onMove(FileOffsetRequest request);

}
