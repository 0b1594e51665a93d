/*
 * Handler contract that adds a single callback, handleSeek, taking a SeekEvent, to EventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {

    void handleSeek(SeekEvent seekEvent);

}
