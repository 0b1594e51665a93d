/*
 * Handler contract with a single callback, handle, that receives a SizeEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileSystemChangeHandler extends EventHandler {

    void handle(SizeEvent sizeEvent);

}
