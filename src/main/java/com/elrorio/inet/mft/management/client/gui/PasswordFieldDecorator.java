/*
 * Answers property-editor queries: when the queried descriptor's field type is a PasswordField it
 * supplies a PasswordPropertyEditor, and otherwise it leaves the event's result untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordFieldDecorator extends EventBindingBase {
    public PasswordFieldDecorator(EventContext ctx) {
        super(ctx);
    }

    public void handleEvent(PropertyQueryEvent event) {
        if (event.getDescriptor().getFieldType() instanceof PasswordField) {
            event.setResult(new PasswordPropertyEditor(context, event.getDescriptor()));
        }
    }
}
