/*
 * Answers a PropertyQueryEvent whose descriptor has a StringField type by setting a
 * StringPropertyEditor for that descriptor as the result. Events for other field types are left
 * without a result from this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class StringFieldHandler extends EventBindingBase {
    public StringFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyQueryEvent event) {
        if (event.getDescriptor().getFieldType() instanceof StringField) {
            event.setResult(new StringPropertyEditor(context, event.getDescriptor()));
        }
    }
}
