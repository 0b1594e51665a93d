/*
 * Event handler callback that receives each BinaryDataCommand through onRecord.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RecordEventHandler extends EventHandler {

  void onRecord(BinaryDataCommand command);

}
