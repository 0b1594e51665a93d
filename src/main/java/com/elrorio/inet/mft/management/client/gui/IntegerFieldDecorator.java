/*
 * Answers property queries for fields of integer type by supplying an integer editor; for any
 * other field type it sets no result on the event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldDecorator extends EventBindingBase {

    public IntegerFieldDecorator(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyQueryEvent event) {
        if (event.getDescriptor().getFieldType() instanceof IntegerField) {
            event.setResult(new IntegerFieldEditor(context, event.getDescriptor()));
        }
    }
}
