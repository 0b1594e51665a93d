/*
 * Permission request for one account removing one file, delivered as
 * FileRemovalHandler.onFileRemoval calls. fire runs all handlers, then throws PermissionException
 * if the request was denied, and returns this.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileRemovalRequest extends FilePermissionRequest {

    public FileRemovalRequest(EventContext eventContext, Account account, VirtualFile virtualFile) {
        super(eventContext, account, virtualFile);
    }

    public FileRemovalRequest fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        // Any other handler type causes a ClassCastException.
        FileRemovalHandler handler = (FileRemovalHandler) eventHandler;
        handler.onFileRemoval(this);
    }

}
