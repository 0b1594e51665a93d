/*
 * Answers a PropertyQueryEvent with a BooleanPropertyEditor when the descriptor's field type is a
 * BooleanField. For any other type, the event's result is left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

public class BooleanFieldHandler extends EventBindingBase
{
  public BooleanFieldHandler(EventContext context) {
    super(context);
  }

  public void handleEvent(PropertyQueryEvent event)
  {
    if (event.getDescriptor().getFieldType() instanceof BooleanField)
    {
      event.setResult(new BooleanPropertyEditor(context, event.getDescriptor()));
    }
  }
}
