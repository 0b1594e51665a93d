/*
 * Turns virtual-file-system callbacks on a connection into transport events fired on a Domain.
 * handle binds this instance on the Session for twelve handler types. Each callback then casts the
 * event context to Connection2, reads the local and remote address and port from the underlying
 * connection, looks up the logged-in user and describes the affected file before firing the
 * matching transport event. The byte-count callbacks differ: they are dispatched again on the
 * Domain with the same account, file, amount and forced flag, and carry no connection data. Class
 * names and the account option key come from a static table decoded at class initialization.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccessHandler;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.ByteCountNoticeHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.ItemEvent2;
import com.elrorio.inet.vfs.ItemHandler;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.ListHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.MkdirEvent;
import com.elrorio.inet.vfs.MkdirHandler;
import com.elrorio.inet.vfs.MountEvent;
import com.elrorio.inet.vfs.MountHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.OffsetHandler;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.ReadHandler;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.RecursiveHandler;
import com.elrorio.inet.vfs.RmdirEvent;
import com.elrorio.inet.vfs.RmdirHandler;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

public class TransportEventDispatcher implements CommandEventHandler2, ReadHandler, ItemHandler, RecursiveHandler, MountHandler,
        MkdirHandler, AccessHandler, OffsetHandler, DeleteHandler, ListHandler, ByteCountNoticeHandler, FileEventHandler, RmdirHandler {

    /**
     * Domain passed to every event this class fires or dispatches again.
     */
    private final Domain session;

    /**
     * Rejects a null Domain through Assert.notNull before storing it, so the callbacks never see a
     * null session.
     */
    public TransportEventDispatcher(Domain session) {
        Assert.notNull(session);
        this.session = session;
    }

    public void handle(SourceEvent event) {
        Session source = event.getSource();

        // Uses encodedNames entries 1 through 12 in mixed order. Entry 0 is not bound here;
        // getUserLogin reads it as an option key. Each class is loaded once and cached in a static
        // field that all instances share.
        source.bind(cachedClassB == null ? (cachedClassB = loadClass(encodedNames[1])) : cachedClassB, this);
        source.bind(cachedClassC == null ? (cachedClassC = loadClass(encodedNames[10])) : cachedClassC, this);
        source.bind(cachedClassD == null ? (cachedClassD = loadClass(encodedNames[6])) : cachedClassD, this);
        source.bind(cachedClassE == null ? (cachedClassE = loadClass(encodedNames[9])) : cachedClassE, this);
        source.bind(cachedClassF == null ? (cachedClassF = loadClass(encodedNames[8])) : cachedClassF, this);
        source.bind(cachedClassG == null ? (cachedClassG = loadClass(encodedNames[4])) : cachedClassG, this);
        source.bind(cachedClassH == null ? (cachedClassH = loadClass(encodedNames[5])) : cachedClassH, this);
        source.bind(cachedClassI == null ? (cachedClassI = loadClass(encodedNames[12])) : cachedClassI, this);
        source.bind(cachedClassJ == null ? (cachedClassJ = loadClass(encodedNames[2])) : cachedClassJ, this);
        source.bind(cachedClassK == null ? (cachedClassK = loadClass(encodedNames[3])) : cachedClassK, this);
        source.bind(cachedClassL == null ? (cachedClassL = loadClass(encodedNames[7])) : cachedClassL, this);
        source.bind(cachedClassM == null ? (cachedClassM = loadClass(encodedNames[11])) : cachedClassM, this);
    }

    public void onDirectoryCreate(ReadEvent event) {
        // Every connection-based callback assumes the event context is a Connection2; any other
        // context type throws ClassCastException at this cast.
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile file = event.getFile();

        // Builds the event from the connection endpoints, the user login, the file's path, its
        // parent directory with a trailing separator, its link target or an empty string, and the
        // forced flag.
        new DirectoryCreateEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                    commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                    file.getPath(), describePath(file), getLinkTarget(file), event.isForced()).fire();
    }

    /**
     * The current directory comes from event.getFile and the destination from event.getTarget.
     */
    public void onDirectoryChange(ItemEvent2 event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile currentDir = event.getFile();
        VirtualFile newDir = event.getTarget();

        // Both directories are reported as their internal path with a separator appended, instead
        // of getPath plus a parent description as in the other callbacks.
        new DirectoryChangeEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                    commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                    currentDir.getInternalPath() + PathUtils.getSeparator(), getLinkTarget(currentDir),
                    newDir.getInternalPath() + PathUtils.getSeparator(), getLinkTarget(newDir),
                    event.isForced()).fire();
    }

    public void onDelete(RecursiveEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile deletedFile = event.getFile();

        // The recursive flag alone decides the event type: recursive deletes are reported as
        // directory deletes, all others as file deletes. The early return keeps both events from
        // firing.
        if (event.isRecursive()) {
            new DirectoryDeleteEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                    commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                    deletedFile.getPath(), describePath(deletedFile), getLinkTarget(deletedFile),
                    event.isForced()).fire();
            return;
        }
        new FileDeleteEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                deletedFile.getPath(), describePath(deletedFile), getLinkTarget(deletedFile),
                event.isForced()).fire();
    }

    public void onRename(MountEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile renamedFile = event.getFile();

        // The extra path argument comes from the event's mount point and sits between the link
        // target and the forced flag.
        new FileRenameEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                renamedFile.getPath(), describePath(renamedFile), getLinkTarget(renamedFile),
                event.getMountPoint().getPath(), event.isForced()).fire();
    }

    public void onDownloadStarted(MkdirEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile startedlyDownloadedFile = event.getFile();

        // Started events carry no forced flag, unlike the completed and delete events.
        new FileDownloadStartedEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                startedlyDownloadedFile.getPath(), describePath(startedlyDownloadedFile),
                getLinkTarget(startedlyDownloadedFile)).fire();
    }

    public void onAccess(ByteCountEvent event) {
        // Dispatched again on the Domain rather than fired, with the same account, file, amount
        // and forced flag; no connection or path data is added.
        new ByteCountEvent(session, event.getAccount(), event.getFile(), event.getAmount(), event.isForced()).dispatch();
    }

    public void onDownloadComplete(OffsetEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile completedlyDownloadedFile = event.getFile();

        // The event's offset is passed through as an extra argument, placed just before the forced
        // flag.
        new FileDownloadEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                completedlyDownloadedFile.getPath(), describePath(completedlyDownloadedFile),
                getLinkTarget(completedlyDownloadedFile), event.getOffset(), event.isForced()).fire();
    }

    public void handle(ByteCountNotice event) {
        // Same pass-through as onAccess, but for the notice type, so both byte-count paths reach
        // the Domain unchanged.
        new ByteCountNotice(session, event.getAccount(), event.getFile(), event.getAmount(), event.isForced()).dispatch();
    }

    public void handleSeek(SeekEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile completedlyUploadedFile = event.getFile();

        // Fires the upload-complete event with the seek position, so this seek callback is
        // reported as a finished upload at that position.
        new FileUploadEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                completedlyUploadedFile.getPath(), describePath(completedlyUploadedFile),
                getLinkTarget(completedlyUploadedFile), event.getPosition(), event.isForced()).fire();
    }

    public void onDownloadAborted(DeleteEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile abortedlyDownloadedFile = event.getFile();

        // Like the started events, aborted events leave out the forced flag.
        new FileDownloadAbortedEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                abortedlyDownloadedFile.getPath(), describePath(abortedlyDownloadedFile),
                getLinkTarget(abortedlyDownloadedFile)).fire();
    }

    public void onUploadStarted(ListEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile startedlyUploadedFile = event.getFile();

        new FileUploadStartedEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                startedlyUploadedFile.getPath(), describePath(startedlyUploadedFile),
                getLinkTarget(startedlyUploadedFile)).fire();
    }

    public void onUploadAborted(RmdirEvent event) {
        Connection2 connection = (Connection2) event.getContext();
        com.elrorio.inet.util.connection.Connection commonConnection = connection.getConnection();
        VirtualFile abortedlyUploadedFile = event.getFile();

        // Mirrors onDownloadAborted for uploads and reports only the endpoints, login, path,
        // parent directory and link target.
        new FileUploadAbortedEvent(session, commonConnection.getLocalAddress(), commonConnection.getLocalPort(),
                commonConnection.getRemoteAddress(), commonConnection.getRemotePort(), getUserLogin(connection),
                abortedlyUploadedFile.getPath(), describePath(abortedlyUploadedFile),
                getLinkTarget(abortedlyUploadedFile)).fire();
    }

    private String getUserLogin(Connection2 connection) {
        // The account is stored as a connection option under encodedNames[0] and cast to Account.
        // When no option is set, the login is null, and that null is passed into the fired event.
        Account account = (Account) connection.getOption(encodedNames[0]);
        return account != null ? account.getLogin() : null;
    }

    private String describePath(VirtualFile file) {
        // Takes PathUtils.getParentPath of the internal path and appends the separator, so every
        // event reports the containing directory ending in a separator.
        return PathUtils.getParentPath(file.getInternalPath()) + PathUtils.getSeparator();
    }

    private String getLinkTarget(VirtualFile file) {
        // Only a LocalVirtualFile reports a target, its getAbsolutePath2 value; every other
        // VirtualFile yields an empty string, never null.
        return isLink(file) ? ((LocalVirtualFile) file).getAbsolutePath2() : "";
    }

    private boolean isLink(VirtualFile file) {
        // A pure type test with no file-system query, so the result depends only on the runtime
        // class of the file.
        return file instanceof LocalVirtualFile;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns the same error object, so the cast is valid and the lookup failure
            // is kept as the cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        // Rewrites the given array in place by XORing each char with key 108, 94, 90, 70 or 7,
        // picked by index mod 5; for example, index 9 gives 9 % 5 = 4 and key 7. The string is
        // then interned, so equal names share one instance.
        for(int index = 0; (length = length) > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
            case 0:
                key = 108;
                break;
            case 1:
                key = 94;
                break;
            case 2:
                key = 90;
                break;
            case 3:
                key = 70;
                break;
            default:
                key = 7;
            }

            target[position] = (char)(current ^ key);
        }

        return (new String(buffer)).intern();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A single-char input is XORed with 7 here and then with 108 at index 0 in decodeString.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 7);
        }

        return chars;
    }

    // Fields
    private static final String[] encodedNames = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    /**
     * Twelve class caches, one per binding in handle; they stay null until handle first runs and
     * are shared by all instances.
     */
    static Class cachedClassB;
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
    static Class cachedClassF;
    static Class cachedClassG;
    static Class cachedClassH;
    static Class cachedClassI;
    static Class cachedClassJ;
    static Class cachedClassK;
    static Class cachedClassL;
    static Class cachedClassM;
}
