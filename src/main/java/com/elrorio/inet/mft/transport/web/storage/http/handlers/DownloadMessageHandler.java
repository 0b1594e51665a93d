/*
 * Serves file downloads from the web storage interface. After binding itself to a session for
 * DownloadMsg, it looks up the requested path in the session's virtual file system, dispatches a
 * CountEvent, and checks security. It then streams the file through a StreamCompressor as an
 * attachment response. A MkdirEvent is dispatched before the transfer and an OffsetEvent
 * afterwards, carrying the byte count and success flag from the DownloadListener. Any failure
 * becomes an error key on the ResponseResult. If the response is not yet committed, it is then
 * reset and replaced by the list view. Header names, values and error keys come from a static
 * string table built at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamCompressor;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.MkdirEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {

    private static final String ERROR_IO = decode(prepare(""));
    private static final String COMMAND_NAME = decode(prepare(""));
    private static final String ERROR_ACCESS_DENIED = decode(prepare(""));
    private static final String HEADER_CONTENT_DISPOSITION = decode(prepare(""));
    private static final String ERROR_EMPTY_FILENAME = decode(prepare(""));
    private static final String BROWSER_IE = decode(prepare(""));
    private static final String HEADER_USER_AGENT = decode(prepare(""));
    private static final String ERROR_QUOTA_EXCEEDED = decode(prepare(""));
    private static final String CT_APPLICATION_OCTET_STREAM = decode(prepare(""));


    /**
     * Stores the DownloadMsg class under COMMAND_NAME and binds that class to this handler, so
     * DownloadMsg messages on this session reach handle(DownloadMsg).
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();

        session.setOption(COMMAND_NAME ,  class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg = class$(STRINGS[6])));
        session.bind(class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg = class$(STRINGS[6])), this);
    }

    /**
     * Validates the path before downloading. An invalid path only gets an error key, unless
     * guardFlag is nonzero, in which case download still runs.
     */
    public void handle(DownloadMsg downloadMsg) {
        String path = downloadMsg.getPath();
        ResponseResult result = downloadMsg.getResult();

        if (!StringTools.isValidString(path)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);

            if (AbstractMessageHandler.guardFlag != 0) {
                download(downloadMsg);
            }
        }
        else {
            download(downloadMsg);
        }

        // The list view can replace the response only while nothing has been committed. Once file
        // bytes have reached the client, a failure keeps its error key but no page is rendered.
        if (result.isError()) {
            if (!downloadMsg.getResponse().isCommitted()) {
                downloadMsg.getResponse().reset();
                createListView(STRINGS[5], downloadMsg).render(downloadMsg.getRequest(), downloadMsg.getResponse());
            }
        }

        downloadMsg.setHandled();
    }

    /**
     * Order matters here. Lookup, CountEvent and security check all run before any stream is
     * opened, so a refused download writes nothing. The response is reset only after
     * getOutputStream and before the headers are set, clearing anything buffered earlier.
     */
    private void download(DownloadMsg downloadMsg) {
        Session session = downloadMsg.getSession();
        String path = downloadMsg.getPath();
        HttpServletResponse response = downloadMsg.getResponse();
        ResponseResult result = downloadMsg.getResult();
        InputStream source = null;
        OutputStream destination = null;

        try {
            VirtualFile file = getVFS(session).getFile(path);
            checkOperationPermission(session, file);
            checkSecurity(file, downloadMsg.getRequest());
            // Reading starts at offset 0, so the whole file is always sent.
            source = file.getInputStream(0L);
            destination = response.getOutputStream();
            Transfer transfer = new StreamCompressor();
            DownloadListener listener = new DownloadListener(session, getAccount(session), file);
            response.reset();
            setHeaders(downloadMsg.getRequest(), response, file);
            (new MkdirEvent(session, getAccount(session), file)).dispatch();
            // MkdirEvent is dispatched just before the bytes are sent. The OffsetEvent after the
            // flush reports success only when the listener recorded no error.
            transfer.send(source, destination, listener);
            destination.flush();
            (new OffsetEvent(session, getAccount(session), file, listener.getTotalBytes(), listener.getError() == null)).dispatch();
        }
        catch (PermissionException pe) {
            //this is the case when quota is exceeded, we will switch to the listview
            result.setErrorKey(ERROR_QUOTA_EXCEEDED);
        }
        catch (SecurityException se) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        }
        catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * The dispatched CountEvent may throw a PermissionException, which download reports with the
     * quota-exceeded key.
     */
    private void checkOperationPermission(Session session, VirtualFile file) throws PermissionException {
        CountEvent countEvent = new CountEvent(session, getAccount(session), file);
        countEvent.dispatch();
    }

    /**
     * Content-Length is taken from file.getLength(), so it matches the bytes sent only if the file
     * does not change during the transfer.
     */
    private void setHeaders(HttpServletRequest request, HttpServletResponse response, VirtualFile file) throws Exception {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, getContentDispositionValue(request, file.getPath()));
        response.setHeader("Content-Length", String.valueOf(file.getLength()));
    }

    /**
     * URL-encodes the full virtual path, not just its last segment, using the charset name in the
     * table, then applies a regex replacement from the table. The header prefix depends on whether
     * the client looks like Internet Explorer.
     */
    private String getContentDispositionValue(HttpServletRequest request, String path) throws UnsupportedEncodingException, AccessDeniedException {
        String encodedPath = URLEncoder.encode(path, STRINGS[1]).replaceAll(STRINGS[0], STRINGS[4]);
        return isMSIE(request) ? STRINGS[3] + encodedPath : STRINGS[2] + encodedPath;
    }

    /**
     * A missing User-Agent header counts as not Internet Explorer. The match is a case-sensitive
     * substring search.
     */
    private boolean isMSIE(HttpServletRequest request) {
        String userAgent = request.getHeader(HEADER_USER_AGENT);
        return userAgent != null && userAgent.indexOf(BROWSER_IE) != -1;
    }

    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
     * original exception as its cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cached DownloadMsg class, filled on the first registration and reused afterwards.
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$DownloadMsg;
    private static final String[] STRINGS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Only one-character strings are altered here, XORing their single character with 0x2c before
     * decode runs.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String decode(char[] chars) {
        int length = chars.length;

        // Each character is XORed with a key chosen by index % 5. Index 6, for example, gives 1
        // and key 113.
        for (int j = 0; length > j; j++) {
            char c = chars[j];
            int key;
            switch (j % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[j] = (char) (c ^ key);
        }

        return new String(chars).intern();
    }
}
