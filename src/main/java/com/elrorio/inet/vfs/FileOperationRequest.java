/*
 * Permission request for one account acting on one file, delivered to handlers as
 * CopyHandler.onCopy calls. fire runs all handlers, then throws PermissionException if the request
 * was denied, and returns the same request for chaining.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileOperationRequest extends FilePermissionRequest {

    public FileOperationRequest(EventContext eventContext, Account account, VirtualFile virtualFile) {
        super(eventContext, account, virtualFile);
    }

    public FileOperationRequest fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        // Any other handler type causes a ClassCastException.
        CopyHandler handler = (CopyHandler) eventHandler;
        handler.onCopy(this);
    }

}
