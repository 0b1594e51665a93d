/*
 * A handler interface whose single callback receives NamedParameterEvent2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseHandler2 extends EventHandler {

    public void handleNamedParameter( NamedParameterEvent2 event );
}
