/*
 * Callback contract for handlers that receive a NumericCommand through onUpload.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UploadEventHandler extends EventHandler {
    void onUpload(NumericCommand numericCommand);
}
