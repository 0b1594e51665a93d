/*
 * Callback interface whose onFileSystemEvent method receives a FileSystemEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileSystemEventHandler extends EventHandler {

    void onFileSystemEvent(FileSystemEvent e);

}
