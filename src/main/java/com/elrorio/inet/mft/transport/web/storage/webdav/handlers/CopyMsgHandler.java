/*
 * Copies a file or directory tree inside a session's virtual file system and maps each outcome to
 * an HTTP status. Registration works as in the other handlers: the message class is stored as a
 * session option and this handler is bound to it. handle validates the source and destination
 * paths, resolves both, and chooses between 400, 403, 412, 201 and 404, turning any throwable into
 * 500. copy recurses through directories and creates each target directory between a fired
 * FileOperationRequest and a dispatched ReadEvent. It collects failures as a map from target path
 * to status, so one failing entry does not stop its siblings.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler  implements CopyMsg.Handler
{
    private static final String[] copyMsgStrings;

    public void handle(SourceEvent tSourceEvent)
    {
        Session tSession = tSourceEvent.getSource();
        // The message class is loaded once and cached. The second lookup below reuses it.
        Class clazz = CopyMsgHandler.copyMsgClass == null ? (CopyMsgHandler.copyMsgClass = loadClass(CopyMsgHandler.copyMsgStrings[1])) : CopyMsgHandler.copyMsgClass;
        tSession.setOption(CopyMsgHandler.copyMsgStrings[0], clazz);
        Class boundClass = CopyMsgHandler.copyMsgClass == null ? (CopyMsgHandler.copyMsgClass = loadClass(CopyMsgHandler.copyMsgStrings[1])) : CopyMsgHandler.copyMsgClass;
        tSession.bind(boundClass, this);
    }

    public void handle(CopyMsg tCopyMsg)
    {
    	// devMode is read once, so every early-return check in this request sees the same value.
    	boolean f = devMode;
        HttpServletRequest request = tCopyMsg.getRequest();
        HttpServletResponse tResponse = tCopyMsg.getResponse();
        try
        {
            String relativePathFrom = getRelativePath(request);
            // A null destination gets 400 Bad Request.
            String relativePathTo = getDestinationPath(request);
            if (relativePathTo == null)
            {
                sendError(tResponse, HttpServletResponse.SC_BAD_REQUEST);
                if(!f)
                	return;
            }
            // Copying a path onto itself is refused with 403 Forbidden.
            if (relativePathTo.equals(relativePathFrom))
            {
                sendError(tResponse, HttpServletResponse.SC_FORBIDDEN);
                if(!f)
                	return;
            }
            Session tSession = tCopyMsg.getSession();
            VirtualFile from = resolvePath(relativePathFrom, tSession);
            VirtualFile to = resolvePath(relativePathTo, tSession);
            VirtualFileSystem fs = getVFS(tSession);
            // The status is chosen like this: a missing source gives 404; an existing target with
            // overwrite allowed is copied over; an existing target without overwrite gives 412; an
            // absent target is copied and gets 201.
            if (from.exists())
            {
                if (to.exists())
                {
                    if (isOverwrite(request))
                    {
                        copy(from, to, fs, tSession, request);
                        if(!f)
                        	return;
                    }
                    sendError(tResponse, HttpServletResponse.SC_PRECONDITION_FAILED);
                    if(!f)
                    	return;
                }
                copy(from, to, fs, tSession, request);
                tResponse.setStatus(HttpServletResponse.SC_CREATED);
                if(!f)
                	return;
            }
            sendError(tResponse, HttpServletResponse.SC_NOT_FOUND);
        }
        catch (Throwable tThrowable)
        {
            // Any throwable from path parsing, resolution or copying becomes 500, and finally
            // still marks the message handled.
            sendError(tResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        finally
        {
            tCopyMsg.setHandled();
        }
    }

    /**
     * The returned map only records failures, keyed by the target's internal path with the value
     * "500". Exceptions are caught inside each call, so a recursive child call never throws to its
     * parent.
     */
    private Map copy(VirtualFile from, VirtualFile to, VirtualFileSystem fs, Session tSession, HttpServletRequest request)
    {
    	boolean f = devMode;
        Map hashMap = new HashMap();
        try
        {
            if (from.isDirectory())
            {
                // The target directory is created before any child is copied, so the children have
                // a place to be written.
                createDirectory(tSession, to);
                // Children are copied only at Depth.INFINITY. Any other depth creates only the
                // empty target directory.
                if (getDepth(request) == Depth.INFINITY)
                {
                    // The security check is applied to the source directory before its listing is
                    // read.
                    checkSecurity(from, request);
                    FileInfo listing[] = getDirListing(from, tSession, request);
                    for (int i = 0; i < listing.length; i++)
                    {
                        FileInfo entry = listing[i];
                        // Each child path is its parent's internal path plus the entry name. The
                        // source and target paths are built the same way, so the tree shape is
                        // kept.
                        String relativePath = (new StringBuffer()).append(to.getInternalPath()).append("").append(entry.getName()).toString();
                        VirtualFile nextFrom = fs.getFile((new StringBuffer()).append(from.getInternalPath()).append("").append(entry.getName()).toString());
                        VirtualFile nextTo = fs.getFile(relativePath);
                        Map childResults = copy(nextFrom, nextTo, fs, tSession, request);
                        // Failures from the whole subtree are merged up into this level's map.
                        hashMap.putAll(childResults);
                        if(f)
                        	break;
                    }

                }
                if(!f)
                	return hashMap;
            }
            // For plain files, the source content is read as a stream and written to the target.
            InputStream content = getFileContent(from, tSession);
            setFileContent(to, content, tSession);
        }
        catch (Exception _ex)
        {
            // The failure is recorded under the target path, whether it came from the directory
            // step or the file step.
            String path = to.getInternalPath();
            hashMap.put(path, String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        }
        return hashMap;
    }

    /**
     * The request is fired first, so a PermissionException or HandleException stops the call
     * before the directory exists. The ReadEvent is dispatched only after it has been created.
     */
    private void createDirectory(Session tSession, VirtualFile to)
            throws HandleException, IOException, PermissionException
    {
        new FileOperationRequest(tSession, getAccount(tSession), to).fire();
        to.createDirectory();
        new ReadEvent(tSession, getAccount(tSession), to, true).dispatch();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the inline lazy lookups stay
     * unchecked.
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
        char[] copyMsgChars = seedChars("");
        // Both table entries are filled at class initialization, before handle reads index 0 or 1.
        copyMsgStrings = new String[]{decodeChars(copyMsgChars), decodeChars(seedChars(""))};
    }

    private static char[] seedChars(String string)
    {
        char[] seed = string.toCharArray();
        // A single character gets an extra XOR with 'k', the same value the key uses at every
        // fifth position.
        if (seed.length == 1)
            seed[0] ^= 'k';
        return seed;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeChars(char string[])
    {
        // For example, index 0 and index 5 both use 'R', and index 3 uses 'b'.
        for (int i = 0; i < string.length; i++)
            string[i] ^= (i % 5 == 0 ? 'R' : (i % 5 == 1 ? 'A' : (i % 5 == 2 ? ';' : (i % 5 == 3 ? 'b' : 'k'))));
        return new String(string).intern();
    }

    static Class copyMsgClass;
}
