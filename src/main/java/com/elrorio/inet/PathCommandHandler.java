/*
 * A callback for event handlers that receive PathCommand2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PathCommandHandler extends EventHandler {

    void onEvent(PathCommand2 pathCommand2);

}
