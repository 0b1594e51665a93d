/*
 * Handles a PutMsg by writing the request body into the virtual file named by the request path.
 * The path and its parent are resolved against the session, and a missing parent path, a parent
 * that is not a directory, or a target that is a directory gives 409 Conflict. Otherwise a
 * security check runs and the body is written, starting at an offset read from a request header
 * when the file already exists. The reply is 204 for an existing file or 201 for a new one, with a
 * header carrying the file's length. A session event registers the class as the PutMsg handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

    /**
     * Prefix the range header value must start with; getOffsetValue strips it before reading the
     * number.
     */
    private static final String CONTENT_RANGE_PREFIX = decode(toChars(""));

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public void handle(SourceEvent e) {
        Session session;

        session = e.getSession();

        session.setOption(STRINGS[0], PutMsg.class);
        session.bind(PutMsg.class, this);
    }

    public void handle(PutMsg msg) {
        HttpServletRequest request;
        HttpServletResponse response;
        String              relPath, relParentPath;
        Session session;
        VirtualFile parentFile, file;
        boolean             fileExists;

        request  = msg.getRequest();
        response = msg.getResponse();

        try {
            relPath       = this.getRelativePath(request);
            relParentPath = this.getParentPath(relPath);

            session          = msg.getSession();
            file       = this.resolvePath(relPath, session);
            parentFile = this.resolvePath(relParentPath, session);

            // If any of the three conditions holds, the reply is 409 and nothing is written.
            if (relParentPath == null || !parentFile.isDirectory() || file.isDirectory()) {
                this.sendError(response, HttpServletResponse.SC_CONFLICT);
            }
            else {
                // checkSecurity runs before any byte is written; a HandleException it throws is
                // answered below with 403.
                checkSecurity(file, msg.getRequest());

                // A new file keeps offset 0, so it is written from its first byte; only an
                // existing file can be continued at the header's offset.
                long offset = 0L;
                // Existence is read before setFileContent, so the 204 or 201 choice reflects the
                // state before the write.
                fileExists = file.exists();
                if (fileExists) {
                    offset = getOffsetValue(request);
                }

                this.setFileContent(file, request.getInputStream(), session, offset);

                response.setStatus(fileExists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
                // The length is read after setFileContent returns, so it reflects the file after
                // this write.
                response.setHeader(STRINGS[2], String.valueOf(file.getLength()));
            }

        }
        catch (HandleException e) {
            // HandleException maps to 403; any other failure, including a NumberFormatException
            // from a malformed offset header, maps to 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        }
        catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally {
            // The finally block marks the message handled on every path, errors included.
            msg.setHandled();
        }
    }

    /**
     * Returns 0 when the header is missing or fails StringTools.isValidString, lacks
     * CONTENT_RANGE_PREFIX, has nothing after the prefix, or has no separator; otherwise it parses
     * the text between the prefix and the separator as a long.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String value = request.getHeader(STRINGS[3]);
        long result = 0;
        if (!StringTools.isValidString(value) || !value.startsWith(CONTENT_RANGE_PREFIX)) {
            return result;
        }
        value = value.substring(CONTENT_RANGE_PREFIX.length());

        if (!StringTools.isValidString(value)) {
            return result;
        }
        int index = value.indexOf("");
        if (index == -1) {
            return result;
        }
        // Long.parseLong throws NumberFormatException on non-numeric text, and that exception
        // propagates to handle.
        return Long.parseLong(value.substring(0, index));
    }

    /**
     * A single-character input is XORed with 0x54 before decode runs; other inputs are returned as
     * is.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(char[] chars) {
        // Keys by index % 5 are 39, 112, 36, 49 and 84; for example index 6 gives 6 % 5 = 1 and
        // key 112.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
