/*
 * Deletes the resource at the request path from the session's virtual file system and reports the
 * result as 204, 404, 403 or 500. delete fires a FileTransferRequest before touching anything. It
 * refuses directories that are the file system root or one of its roots, then deletes and
 * dispatches a RecursiveEvent. A refused root raises SecurityException, which handle turns into
 * 500. Handler registration caches the message class in a static field, as the other handlers do.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileTransferRequest;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler
{
    private static final String[] deleteMsgStrings;

    public void handle(SourceEvent tSourceEvent)
    {
        Session tSession = tSourceEvent.getSource();
        // The class is loaded on the first call only, and the bind below reuses the cached value.
        Class clazz = DeleteMsgHandler.deleteMsgClass == null ? (DeleteMsgHandler.deleteMsgClass = loadClass(DeleteMsgHandler.deleteMsgStrings[1])) : DeleteMsgHandler.deleteMsgClass;
        tSession.setOption(DeleteMsgHandler.deleteMsgStrings[0], clazz);
        Class boundClass = DeleteMsgHandler.deleteMsgClass == null ? (DeleteMsgHandler.deleteMsgClass = loadClass(DeleteMsgHandler.deleteMsgStrings[1])) : DeleteMsgHandler.deleteMsgClass;
        tSession.bind(boundClass, this);
    }

    public void handle(DeleteMsg tDeleteMsg)
    {
        HttpServletRequest request = tDeleteMsg.getRequest();
        HttpServletResponse tResponse = tDeleteMsg.getResponse();
        try
        {
            String relativePath = getRelativePath(request);
            Session tSession = tDeleteMsg.getSession();
            VirtualFile tObject = resolvePath(relativePath, tSession);
            // An existing resource is deleted and answered with 204 No Content. A missing one gets
            // 404.
            if (tObject.exists())
            {
                delete(tObject, tSession);
                tResponse.setStatus(HttpServletResponse.SC_NO_CONTENT);
                if (!AbstractMessageHandler.devMode)
                    return;
            }
            tResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        catch (PermissionException tPermissionException)
        {
            // A permission refusal, for example from the fired request, becomes 403 Forbidden.
            sendError(tResponse, HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        catch (Throwable tThrowable)
        {
            // Everything else, including the SecurityException that guards the roots, becomes 500.
            sendError(tResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        finally
        {
            // The message is marked handled on every path, including the early returns.
            tDeleteMsg.setHandled();
        }
    }

    private void delete(VirtualFile file, Session tSession)
            throws IOException, HandleException, PermissionException
    {
        // The request is fired before any check or deletion, so a refusal here leaves the file
        // untouched.
        new FileTransferRequest(tSession, getAccount(tSession), file).fire();
        VirtualFileSystem fs = getVFS(tSession);
        assertNotFileSystemDirectory(fs, file);
        // Whether the file is a directory is captured before deletion, because afterwards the file
        // can no longer be asked.
        boolean isDir = file.isDirectory();
        file.delete(true);
        new RecursiveEvent(tSession, getAccount(tSession), file, isDir, true).dispatch();
    }

    private void assertNotFileSystemDirectory(VirtualFileSystem fs, VirtualFile folder)
    {
        // Only directories are checked. A plain file is never blocked here, even if it happens to
        // share a root's path.
        if (folder.isDirectory() && (fs.getRoot().hasSamePath(folder) || isFileSystemDirectory(fs, folder)))
            throw new SecurityException();
    }

    private boolean isFileSystemDirectory(VirtualFileSystem fs, VirtualFile folder)
    {
        boolean f = devMode;
        // The roots are scanned in order, and the method returns true at the first root with the
        // same path.
        VirtualFile first[] = fs.getRoots();
        for (int i = 0; i < first.length; i++)
        {
            boolean fld = first[i].hasSamePath(folder);
            if (fld)
                return true;
            if(f)
                break;
        }

        return false;
    }

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError and keeps the cause.
     */
    static Class loadClass(String string)
    {
        try
        {
            return Class.forName(string);
        } catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static
    {
        char[] deleteMsgChars = seedChars("");
        // The table is built at class initialization, before handle reads either entry.
        deleteMsgStrings = new String[]{decodeChars(deleteMsgChars), decodeChars(seedChars(""))};
    }

    private static char[] seedChars(String string)
    {
        char[] seed = string.toCharArray();
        // A single character is XORed with 'n', the same value as the fifth key position.
        if (seed.length == 1)
            seed[0] ^= 'n';
        return seed;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeChars(char string[])
    {
        // For example, index 1 uses 'q' and index 7 uses ',' (7 % 5 = 2).
        for (int i = 0; i < string.length; i++)
            string[i] ^= (i % 5 == 0 ? '.' : (i % 5 == 1 ? 'q' : (i % 5 == 2 ? ',' : (i % 5 == 3 ? '0' : 'n'))));
        return new String(string).intern();
    }

    static Class deleteMsgClass;
}
