/*
 * Event handler contract with one callback, onFile, which takes an UpperCaseArgument.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * File listener interface.
 */
public interface FileListener extends EventHandler {

    void onFile(UpperCaseArgument upperCaseArgument);

}
