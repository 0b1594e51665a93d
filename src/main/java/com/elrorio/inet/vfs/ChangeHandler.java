/*
 * Callback interface whose handle method receives a FileRangeRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ChangeHandler extends EventHandler {

    void handle(FileRangeRequest request);

}
