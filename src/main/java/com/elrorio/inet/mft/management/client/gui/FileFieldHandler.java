/*
 * Answers property queries for file-typed fields by supplying a FilePathFieldPanel editor. Queries
 * for any other field type get no result from this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldHandler extends EventBindingBase
{

    public FileFieldHandler(EventContext context)
    {
        super(context);
    }

    public void handleEvent(PropertyQueryEvent query)
    {
        if(query.getDescriptor().getFieldType() instanceof FileField)
            query.setResult(new FilePathFieldPanel(context, query.getDescriptor()));
    }
}
