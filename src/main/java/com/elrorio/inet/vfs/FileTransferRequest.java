/*
 * Permission request for one account transferring one file, delivered as
 * FileTransferHandler.onFileTransfer calls. fire runs all handlers, then throws
 * PermissionException if the request was denied, and returns the same request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileTransferRequest extends FilePermissionRequest {

    public FileTransferRequest(EventContext eventContext, Account account, VirtualFile virtualFile) {
        super(eventContext, account, virtualFile);
    }

    public FileTransferRequest fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        FileTransferHandler handler = (FileTransferHandler) eventHandler;
        handler.onFileTransfer(this);
    }

}
