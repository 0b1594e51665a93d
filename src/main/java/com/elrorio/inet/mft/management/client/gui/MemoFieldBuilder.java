/*
 * Answers property-query events with a memo editor panel when the descriptor's field type is
 * MemoField, leaving every other descriptor for other handlers to answer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class MemoFieldBuilder
  extends EventBindingBase
{
  public MemoFieldBuilder(EventContext context)
  {
    super(context);
  }
  
  public void handleEvent(PropertyQueryEvent event)
  {
    PropertyDescriptor descriptor = event.getDescriptor();
    if ((descriptor.getFieldType() instanceof MemoField)) {
      event.setResult(new MemoEditorPanel(this.context, descriptor));
    }
  }
}
