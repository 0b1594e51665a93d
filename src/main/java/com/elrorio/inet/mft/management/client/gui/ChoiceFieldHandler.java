/*
 * Supplies a ChoiceFieldEditor for property queries whose field type is a ChoiceField.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

public class ChoiceFieldHandler extends EventBindingBase {

  public ChoiceFieldHandler(EventContext context) {
    super(context);
  }

  /**
   * Other field types leave the event's result untouched, so a different handler can answer the
   * query.
   */
  public void handleEvent(PropertyQueryEvent event) {
    if (event.getDescriptor().getFieldType() instanceof ChoiceField) {
      event.setResult(new ChoiceFieldEditor(context, event.getDescriptor()));
    }
  }

}
