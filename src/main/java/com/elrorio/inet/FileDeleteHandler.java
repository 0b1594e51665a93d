/*
 * Handles a request to delete a single file through the session's virtual file system. handle
 * attaches this object to the session and registers its message codecs, after which handleEvent
 * runs for each request. handleEvent resolves the path, checks permission, deletes, replies with a
 * status code and then dispatches a follow-up event. Every outcome, success or failure, ends with
 * the request marked handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileTransferRequest;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileDeleteHandler extends BaseAccountHandler implements EventListener2 {
    
    /**
     * Codecs registered on every session that handle attaches to.
     */
    private static final MessageCodec5[] handlers = new MessageCodec5[] {
        new LongBytesCodec2(),
        new ConnectionMessageCodec()
    };
    /**
     * Lazily resolved on first use and reused after that.
     */
    static Class cachedClass;
    private static final String lookupKey = xorDecode(toXorChars(""));

    /**
     * Binding must happen before registerAll so the registered codecs find this handler on the
     * session.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();
        session.bind(cachedClass==null ? (cachedClass = loadClass(lookupKey)) : cachedClass,this);
        registerAll(session,handlers);
    }
    
    public void handleEvent(DataEvent2 req) {           
        Session session = req.getSession();
        
        try {
            // Directories are refused with an error status (postError with null gives code 4);
            // only plain files are deleted.
            VirtualFile file = getFileSystemSession(session).getFile(req.getDataString());
        
            if(!file.isDirectory()) {
                // Runs before the delete, so a refused permission throws into the catch and
                // nothing is removed.
                checkPermission(session,file);
                file.delete(false);
                postEvent(session,req.getId());
                new RecursiveEvent(session,getAccount(session),file,false,true)
                    .dispatch();
            }
            else {
                postError(session,req.getId(),null);
            }  
        }
        catch(Throwable t) {
            // Any failure, including a permission refusal, becomes an error status for the same
            // request id.
            postError(session,req.getId(),t);
        }
        finally {
            // Runs on every path, so the request is marked handled even when a reply failed.
            req.setHandled();
        }
    }
    
    protected void checkPermission(Session session, VirtualFile file) throws PermissionException {
        new FileTransferRequest(session,getAccount(session),file).fire();        
    }
    
    protected void postEvent(Session session, long reference) {
        new StatusMessage(session,reference,0).send();
    }
    
    /**
     * A HandleException yields status 3; anything else, including a null throwable, yields status
     * 4.
     */
    protected void postError(Session session, long reference, Throwable t) {
        if(t instanceof HandleException) {
            new StatusMessage(session,reference,3).send();
        }
        else {
            new StatusMessage(session,reference,4).send();
        }        
    }
    
    /**
     * Wraps a missing class in NoClassDefFoundError, keeping the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            Class found  = Class.forName(name);
            return found;
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'N';
                case 1 -> 'g';
                case 2 -> 'A';
                case 3 -> 'M';
                default -> 5;
            };
        }

        return new String(chars).intern();
    }

}
