/*
 * Answers property-query events for directory fields: when the queried descriptor's field type is
 * a DirectoryField it sets a new DirectoryFieldEditor as the event result, and for any other type
 * it leaves the event untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldHandler extends EventBindingBase {
	public DirectoryFieldHandler(EventContext context) {
		super(context);
	}

	public void handleEvent(PropertyQueryEvent event) {
		if (event.getDescriptor().getFieldType() instanceof DirectoryField) {
			event.setResult(new DirectoryFieldEditor(context, event.getDescriptor()));
		}
	}
}
