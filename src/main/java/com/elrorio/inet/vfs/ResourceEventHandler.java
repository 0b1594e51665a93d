/*
 * Callback interface whose onResource method receives a ResourceEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler extends EventHandler {

    void onResource(ResourceEvent rsEvent);

}
