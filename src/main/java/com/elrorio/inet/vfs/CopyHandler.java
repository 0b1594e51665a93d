/*
 * Callback interface whose onCopy method receives a FileOperationRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface CopyHandler extends EventHandler {

    void onCopy(FileOperationRequest request);

}
