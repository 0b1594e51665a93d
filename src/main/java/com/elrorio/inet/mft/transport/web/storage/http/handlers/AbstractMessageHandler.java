/*
 * Builds the directory-listing page shared by the web storage handlers. It reads the connection's
 * virtual file system and current root, checks list permission and the request scheme, lists the
 * entries, then wraps and sorts them by the session's sort order token and fills a JstlView model
 * with the listing, login info and per-connection display options. Settings come from Connection2
 * options, while per-user UI state comes from HTTP session attributes keyed by token class names;
 * those Class objects are loaded lazily and cached in static fields. A failure while listing never
 * aborts rendering: it sets an error key on the message's ResponseResult, and the page is built
 * from whatever was gathered.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.managedtransfer.PermissionEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.FileRemovalRequest;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements CommandEventHandler2 {
    /**
     * Used as the fallback root path shown when the listing fails before the root is read, and as
     * the entry name that getDirListing drops from every listing.
     */
    protected static final String CURRENT_DIR = "";
    /**
     * This instance field uses the last slot of the static key table, which the static block has
     * already filled by the time any instance is constructed.
     */
    protected final Logger logger = Logger.getLogger(strings[26]);

    /**
     * ERROR_ACCESS_DENIED and ERROR_IO are the keys createListView writes into the ResponseResult.
     * The two scheme constants are compared case-insensitively with the servlet request scheme.
     */
    protected static final String ERROR_ACCESS_DENIED = decodeString(prepareChars(""));
    protected static final String LOGIN_INFO_VISIBLE = decodeString(prepareChars(""));
    protected static final String HTTPS_SCHEME = decodeString(prepareChars(""));
    protected static final String ERROR_IO = decodeString(prepareChars(""));
    protected static final String HTTP_SCHEME = decodeString(prepareChars(""));

    /**
     * A null field means the class is not loaded yet. The loaded class's name is the session
     * attribute key for the matching token.
     */
    static Class authTokenClass;
    static Class autoLogoutTokenClass;
    static Class sortOrderTokenClass;

    public static int guardFlag;
    /**
     * Key table filled once at class initialisation. Methods index it directly, so entries must
     * keep their positions.
     */
    private static final String[] strings;

    // decoded string constants
    static
    {
        // Each ++index fills the next slot, so the order of these lines fixes each key's index.
        // The array size must cover every assignment, or class initialisation fails.
        String values[] = new String[27];
        byte index = -1;

        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        strings = values;
    }

    protected AbstractMessageHandler() {
    }

    protected boolean isHttpScheme(RequestContext context) {
        return HTTP_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext context) {
        return HTTPS_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    /**
     * Throws an unchecked SecurityException for a secured entry reached over any scheme other than
     * HTTPS. createListView catches it in its generic Throwable branch, so the page reports
     * ERROR_IO, not access denied.
     */
    protected void checkSecurity(VirtualFile virtualFile, HttpServletRequest httpServletRequest) {
        if (virtualFile.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(httpServletRequest.getScheme())) {
            throw new SecurityException();
        }
    }

    /**
     * The order in the try block matters. The root is read before the permission and scheme
     * checks, so rootDir is still reported when they fail, and the listing runs only after both
     * checks pass.
     */
    protected View createListView(String viewName, WebMsg list) {
        int f = guardFlag;
        Connection2 connection = list.getConnection();
        HttpServletRequest request = list.getRequest();
        ResponseResult cwdResult = list.getResult();

        View model;
        SortOrderToken sortOrderToken = getSortOrderToken(request);
        String rootDir = CURRENT_DIR;
        // Starts empty, so if any step in the try block throws, the wrap, sort and model steps
        // still run with zero entries.
        FileInfo[] fileList = new FileInfo[0];
        try {
            VirtualFileSystem vfs = getVFS(connection);
            VirtualFile currentDir = vfs.getRoot();
            rootDir = currentDir.getInternalPath();
            checkListOperationPermission(connection, currentDir);
            checkSecurity(currentDir, request);
            fileList = getDirListing(vfs, currentDir);
        } catch (PermissionException pe) {
            cwdResult.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            cwdResult.setErrorKey(ERROR_IO);
        }
        List fileInfoList = new ArrayList();
        int i = 0;
        do {
            if (i >= fileList.length)
                break;
            fileInfoList.add(new WebFileInfo(fileList[i]));
            i++;
            if (f != 0) {
                Event.eventToggle = !(Event.eventToggle);
                break;
            }
        } while (true);
        sortFiles(fileInfoList, sortOrderToken);
        // Model keys come from the decoded table. The result object is added without a key, and
        // the login-info map is merged in as a whole.
        model = new JstlView(viewName);
        model.addObject(cwdResult);
        model.addModel(createLoginInfoModel(list));
        model.addObject(strings[4], sortOrderToken);
        model.addObject(strings[9], getAutoLogoutToken(request));
        model.addObject(strings[1], getConnectionTimeout(connection));
        model.addObject(strings[7], Boolean.valueOf(isEmailFileDenied(connection)));
        model.addObject(strings[10], Boolean.valueOf(isEmailServiceEnabled(connection)));
        model.addObject(strings[3], isAppletUiAllowed(connection, request));
        model.addObject(strings[6], getShowButtonsShortcuts(connection));
        model.addObject(strings[2], getShowTransferType(connection));
        model.addObject(strings[5], rootDir);
        model.addObject(strings[8], fileInfoList);
        return model;
    }

    /**
     * Domain and username come from the session's AuthToken. The last entry is fixed at
     * Boolean.FALSE, whatever the connection settings are.
     */
    protected Map createLoginInfoModel(WebMsg list) {
        Connection2 connection = list.getConnection();
        AuthToken authToken = getAuthToken(list.getRequest());
        Map model = new HashMap();
        model.put(strings[22], authToken.getDomain());
        model.put(strings[21], authToken.getUsername());
        model.put(strings[24], isLoginInfoVisible(connection));
        model.put(strings[23], isShowAccountLink(connection));
        model.put(strings[25], Boolean.FALSE);
        return model;
    }

    /**
     * The VFS is stored as a connection option; an option of another type fails the cast with a
     * ClassCastException.
     */
    protected VirtualFileSystem getVFS(Connection2 connection) {
        return (VirtualFileSystem) connection.getOption(strings[20]);
    }

    protected Account getAccount(Connection2 connection) {
        return (Account) connection.getOption(strings[12]);
    }

    /**
     * Column 1 sorts by name, 2 by size and 3 by date; any other column keeps the order the VFS
     * returned. A descending order is produced by reversing the sorted list, not by sorting with a
     * reversed comparator.
     */
    private void sortFiles(List files, SortOrderToken sortOrderToken) {
        int f = guardFlag;
        switch (sortOrderToken.getColumn()) {
            case 1:
                Collections.sort(files, new WebFileInfo.FilenameComparator());
                if (f != 0) {
                    Collections.sort(files, new WebFileInfo.FileSizeComparator());
                    Collections.sort(files, new WebFileInfo.FileDateComparator());
                }
                break;
            case 2:
                Collections.sort(files, new WebFileInfo.FileSizeComparator());
                if (f != 0)
                    Collections.sort(files, new WebFileInfo.FileDateComparator());
                break;
            case 3:
                Collections.sort(files, new WebFileInfo.FileDateComparator());
                break;
            default:
                break;
        }
        if (!sortOrderToken.isAscending()) {
            // leading directories and the files after them are reversed separately
            int directoriesEndIndex = 0;
            // Only the leading run of directories counts. For [dirA, dirB, f1, dirC, f2] the index
            // stops at 2, so the result is [dirB, dirA, f2, dirC, f1].
            for (int i = 0, max = files.size(); i < max; i++) {
                if (!((WebFileInfo) files.get(i)).isDirectory())
                    break;
                directoriesEndIndex = i + 1;
                if (f != 0)
                    break;
            }

            // subList returns views, so both reversals rearrange the caller's list in place.
            Collections.reverse(files.subList(0, directoriesEndIndex));
            Collections.reverse(files.subList(directoriesEndIndex, files.size()));
        }
    }

    /**
     * Permission is checked by firing a FileRemovalRequest on the directory. Any
     * PermissionException it raises propagates, and createListView maps it to ERROR_ACCESS_DENIED.
     */
    protected void checkListOperationPermission(Connection2 connection, VirtualFile directory) throws PermissionException {
        (new FileRemovalRequest(connection, getAccount(connection), directory)).fire();
    }

    protected AuthToken getAuthToken(HttpServletRequest request) {
        // getSession() creates a session if none exists, so a fresh session simply yields no
        // token.
        return (AuthToken) request.getSession().getAttribute((authTokenClass == null ? (authTokenClass = loadClass(strings[13])) : authTokenClass).getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
        request.getSession().setAttribute((authTokenClass == null ? (authTokenClass = loadClass(strings[13])) : authTokenClass).getName(), authToken);
    }

    /**
     * Copies the VFS listing into a new array without any entry whose name equals CURRENT_DIR.
     * Exceptions from vfs.list propagate to the caller.
     */
    protected FileInfo[] getDirListing(VirtualFileSystem vfs, VirtualFile currentDir) throws Exception {
        int f = guardFlag;
        List fileInfos = new ArrayList();
        FileInfo files[] = vfs.list(currentDir);
        for (int i = 0; i < files.length; i++) {
            FileInfo fileInfo = files[i];
            if (!CURRENT_DIR.equals(fileInfo.getName()))
                fileInfos.add(fileInfo);
            if (f != 0)
                break;
        }

        return (FileInfo[]) fileInfos.toArray(new FileInfo[fileInfos.size()]);
    }

    protected Boolean isLoginInfoVisible( Connection2 connection) {
        return (Boolean) connection.getOption(strings[15]);
    }

    private Boolean isShowAccountLink(Connection2 connection) {
        return (Boolean) connection.getOption(strings[19]);
    }

    protected boolean isEmailFileDenied(Connection2 connection) {
        EmailFileAllowedRequest request = new EmailFileAllowedRequest(getDomainContext(connection).getEnclosedContext());
        // fire() always runs first. Email is then denied if the request reports denial or if the
        // email service is disabled for this connection.
        return request.fire().isDenied() || !isEmailServiceEnabled(connection);
    }

    /**
     * Enabled only when the account allows email file transfer and the permission event is
     * granted. Any Exception, including a NullPointerException from a missing account option, is
     * logged at WARNING and treated as disabled.
     */
    private boolean isEmailServiceEnabled( Connection2 connection) {
        try {
            Account account = (Account) connection.getOption(strings[12]);
            return account.isEmailFileTransferAllowed() && (new PermissionEvent(getDomainContext(connection))).dispatch().isGranted();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[11], e);
            return false;
        }
    }

    private Boolean isAppletUiAllowed(Connection2 connection, HttpServletRequest request) {
        // The answer depends on the domain context and on the request's scheme, so the same user
        // can get different results over HTTP and HTTPS.
        GetAllowedWebUiRequest getAllowedWebUiRequest = new GetAllowedWebUiRequest(getDomainContext(connection), request.getScheme());
        return getAllowedWebUiRequest.fire().isAppletUiAllowed();
    }

    private Boolean getShowButtonsShortcuts(Connection2 connection) {
        return (Boolean) connection.getOption(strings[18]);
    }

    private Boolean getShowTransferType( Connection2 connection) {
        return (Boolean) connection.getOption(strings[17]);
    }

    private Long getConnectionTimeout(Connection2 connection) {
        return (Long) connection.getOption(strings[16]);
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute((autoLogoutTokenClass == null ? (autoLogoutTokenClass = loadClass(strings[14])) : autoLogoutTokenClass).getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return (SortOrderToken) request.getSession().getAttribute((sortOrderTokenClass == null ? (sortOrderTokenClass = loadClass(strings[0])) : sortOrderTokenClass).getName());
    }

    /**
     * The domain context sits two enclosing levels above the connection.
     */
    private EventContext getDomainContext( Connection2 connection) {
        return connection.getEnclosedContext().getEnclosedContext();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the cause, so
     * the lazy-load expressions can call it inline without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Only a one-character input gets this extra XOR before decoding; longer inputs pass through
     * unchanged.
     */
    private static char[] prepareChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 97;
        return chars;
    }

    /**
     * XORs each character with one of five keys, chosen by its position modulo 5, and modifies the
     * given array in place. The result is interned, so equal keys share one String instance.
     */
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;

                case 1:
                    key = 123;
                    break;

                case 2:
                    key = 108;
                    break;

                case 3:
                    key = 52;
                    break;

                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return (new String(chars)).intern();
    }
}
