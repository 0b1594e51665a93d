/*
 * Handles upload messages for a session: the SourceEvent handler sets a session option and binds
 * this object for UploadMsg. handle(UploadMsg) passes each multipart file field to upload in turn
 * and stops early once the progress token is canceled. It then renders one of two JSTL views
 * depending on whether the result holds an error. upload validates the field, refuses while
 * another token is copying, runs the permission and security checks, and drives a Transfer with an
 * UploadListener for progress. Failures become error keys on the ResponseResult rather than
 * exceptions, and token cleanup plus closing the input stream run on every path that reaches the
 * copy.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.StreamCompressor;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.StreamCompressor2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler {

    private final static String ERROR_EMPTY_FILENAME;
    private final static String ERROR_PERMISSION_DENIED;
    private final static String ERROR_IO;
    private final static String ERROR_UPLOAD_IN_PROGRESS;
    private final static String MODE_PARAM;
    private final static String ASCII_MODE_VALUE;
    private static final String[] strings;

    static {
        // Index 0 and 1 are the view names passed to JstlView for error and success, index 2
        // prefixes the warning for a failed delete, and index 4 is the session option key.
        String[] values = new String[5];
        ERROR_IO = decode(unmask(""));
        ERROR_PERMISSION_DENIED = decode(unmask(""));
        ERROR_UPLOAD_IN_PROGRESS = decode(unmask(""));
        ERROR_EMPTY_FILENAME = decode(unmask(""));
        MODE_PARAM = decode(unmask(""));
        ASCII_MODE_VALUE = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        values[4] = decode(unmask(""));
        strings = values;
    }

    public UploadMessageHandler() {
    }

    public void handle(SourceEvent event) {
        Connection2 session = event.getSession();
        session.setOption(strings[4], UploadMsg.class);
        session.bind(UploadMsg.class, this);
    }

    public void handle(UploadMsg message) {
        Connection2 session = message.getSession();
        HttpServletRequest httpRequest = message.getRequest();
        RequestContext request = message.getRequestContext();
        ResponseContext response = message.getResponseContext();
        // A request that is not multipart uploads nothing but still renders a view and is marked
        // handled.
        if (httpRequest instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) httpRequest;
            Iterator iterator = multipartRequest.getFieldNames();
            // Cancellation is checked before each field, so a cancel during one file stops the
            // remaining fields but not the current copy.
            do {
                if (!iterator.hasNext())
                    break;
                if (isUploadCanceled(request))
                    break;
                MultipartFile multipartFile = multipartRequest.getFile((String) iterator.next());
                // A failing field only calls setErrorKey, and the loop goes on with the next
                // field.
                upload(session, multipartFile, request, response);
            } while (true);
        }
        ResponseResult result = message.getResult();
        // The view choice reads message.getResult() after all fields, while upload writes its
        // error keys to responseContext.getResult().
        View view = new JstlView(result.isError() ? strings[0] : strings[1]);
        view.addObject(result);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void upload(Connection2 session, MultipartFile multipartFile, RequestContext requestContext,
                        ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // A null field or one with an invalid name is rejected before the try, so no file is
        // opened and setUploadComplete does not run for it.
        if (!isValid(multipartFile)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            return;
        }
        // Returning before the try keeps this refusal from completing the running upload's token
        // or deleting its file.
        if (isUploadInProgress(requestContext)) {
            result.setErrorKey(ERROR_UPLOAD_IN_PROGRESS);
            return;
        }
        VirtualFile virtualFile = null;
        InputStream inputStream = null;
        try {
            // The field's name is used as the path in the session's virtual file system.
            virtualFile = getVFS(session).getFile(multipartFile.getName());
            // Both checks run before any stream is opened; a PermissionException from the size
            // check lands in the permission-denied catch.
            checkOperationPermission(session, virtualFile);
            checkSecurity(virtualFile, requestContext.getRequest());
            // A missing mode parameter counts as binary, because equalsIgnoreCase(null) returns
            // false.
            Transfer transfer = isAsciiMode(requestContext) ? new StreamCompressor2() : new StreamCompressor();
            inputStream = multipartFile.getInputStream();
            // Output starts at offset 0L, so the file is written from its beginning.
            OutputStream outputStream = virtualFile.getOutputStream(0L);
            UploadProgressToken token = UploadProgressToken.newInstance(requestContext, inputStream, multipartFile.getSize());
            UploadListener listener = new UploadListener(session, requestContext, responseContext, getAccount(session), virtualFile, token);
            new ListEvent(session, getAccount(session), virtualFile).dispatch();
            transfer.receive(inputStream, outputStream, listener);
            // Reads the listener only after receive returns; the success flag is true only when
            // transferCompleted got no throwable.
            new SeekEvent(session, getAccount(session), virtualFile, listener.getTotalBytes(), listener.getError() == null).dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_PERMISSION_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        } finally {
            // Runs after success or any exception, so a canceled upload still gets its file
            // deleted and a finished one its token completed.
            setUploadComplete(requestContext, virtualFile);
            IOTools.close(inputStream);
        }
    }

    private void checkOperationPermission(Connection2 session, VirtualFile file) throws PermissionException {
        new SizeEvent(session, getAccount(session), file).fire();
    }

    private boolean isValid(MultipartFile multipartFile) {
        return multipartFile != null && StringTools.isValidString(multipartFile.getName());
    }

    private boolean isAsciiMode(RequestContext request) {
        return ASCII_MODE_VALUE.equalsIgnoreCase(request.getParameter(MODE_PARAM));
    }

    private boolean isUploadInProgress(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        return token != null && token.isCopying();
    }

    private boolean isUploadCanceled(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        return token != null && token.isCanceled();
    }

    /**
     * A canceled token makes this delete the target file and return without setComplete; a failed
     * delete is only logged with its message.
     */
    private void setUploadComplete(RequestContext requestContext, VirtualFile file) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        if (token == null)
            return;
        if (token.isCanceled())
            try {
                file.delete(true);
                return;
            } catch (Exception e) {
                Logger.getAnonymousLogger().warning(strings[2] + e.getMessage());
                return;
            }
        // Reached only when a token exists and was not canceled.
        token.setComplete();
    }

    // Prepares a masked string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            // The key cycles with the position, e.g. index 9 gives 9 % 5 = 4 and the default key
            // 54.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;

                case 1:
                    key = 41;
                    break;

                case 2:
                    key = 52;
                    break;

                case 3:
                    key = 56;
                    break;

                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }

}
