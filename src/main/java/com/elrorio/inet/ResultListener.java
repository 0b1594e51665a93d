/*
 * Event handler contract with one callback, onResult, which takes an ArgumentCommand2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Result listener interface.
 */
public interface ResultListener extends EventHandler {

    void onResult(ArgumentCommand2 textPayload);

}
