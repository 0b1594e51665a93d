/*
 * Streams upload progress to the browser as JavaScript function calls while a Transfer copies data
 * into a VirtualFile. On each chunk, dataTransferred dispatches a byte-count notice, stores the
 * running total on the shared UploadProgressToken and runs a range permission check. It writes a
 * progress call only when the whole percentage rises. transferCompleted records the final total
 * and any throwable, which the caller reads back through getTotalBytes and getError once the
 * transfer returns.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.RmdirEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.math.BigDecimal;

public class UploadListener implements TransferListener {

    private final static String UPLOAD_PROGRESS;
    private final static String UPLOAD_TIME_PROGRESS;
    private final static String SPEED_KB_SEC;
    private final static String ERROR_PERMISSION_DENIED;
    private final static String ERROR_IO;
    private final Connection2 session;
    private final Account account;
    private final VirtualFile file;
    private final JavaScriptWriter writer;
    private RequestContext requestContext;
    /**
     * Last percentage written; it starts at -1 so the first callback, even at 0%, produces a
     * progress call.
     */
    private int previousPercent;
    private UploadProgressToken token;
    /**
     * Holds the throwable passed to transferCompleted; it stays null before completion and after a
     * successful transfer.
     */
    private Throwable error;
    private static final String[] strings;

    static {
        // Function names for the writer: index 0 is used for progress updates, index 1 for the
        // error report in transferCompleted.
        String[] values = new String[2];
        SPEED_KB_SEC = decode(unmask(""));
        ERROR_PERMISSION_DENIED = decode(unmask(""));
        UPLOAD_PROGRESS = decode(unmask(""));
        UPLOAD_TIME_PROGRESS = decode(unmask(""));
        ERROR_IO = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        strings = values;
    }

    public UploadListener(Connection2 session, RequestContext requestContext, ResponseContext responseContext,
                          Account account, VirtualFile file, UploadProgressToken token) throws IOException {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        // The writer wraps this request's response writer, and each write is followed by flush, so
        // progress reaches the client while the transfer is still running.
        this.writer = new JavaScriptWriter(responseContext.getResponse().getWriter(), true);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(token);
        this.token = token;
        // The token is left in copying state, which the upload handler's isCopying test sees for
        // further uploads on the same request context.
        this.token.setCopying();
        this.previousPercent = -1;
    }


    /**
     * Returns the bytes recorded on the token, which is the last total passed to either callback,
     * not the expected size.
     */
    public long getTotalBytes() {
        return token.getBytesCopied();
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(Transfer transfer, long delta, long total) {
        // The notice carries only delta, the bytes of this chunk; the cumulative total goes to the
        // token next.
        new ByteCountNotice(session, account, file, delta, true).dispatch();
        token.setBytesCopied(total);
        // Runs after the total is stored, so the range request covers every byte copied so far; a
        // denial leaves this method as a SecurityException before any progress is written.
        checkWriteOperationPermission();
        // The progress fraction is scaled to percent and truncated, e.g. 0.4567 gives 45.67 and
        // then 45, so many small chunks yield one write per whole percent.
        int percent = (new BigDecimal(token.getCopyProgress() * 100.0)).intValue();
        if (percent > previousPercent) {
            Object[] args = new Object[]{
                    new Integer(percent),
                    getProgressMessage(),
                    getTimeMessage()
            };
            writer.writeFunction(strings[0], args);
            writer.flush();
            previousPercent = percent;
        }
    }

    public void transferCompleted(Transfer transfer, long total, Throwable throwable) {
        token.setBytesCopied(total);
        this.error = throwable;
        // Reset to -1 so a reused listener would report again from 0%.
        previousPercent = -1;
        if (throwable != null) {
            writer.writeFunction(strings[1], getErrorMessage(throwable));
            writer.flush();
            new RmdirEvent(session, account, file).dispatch();
        }
    }

    private String getErrorMessage(Throwable th) {
        // A SecurityException, as thrown by checkWriteOperationPermission, selects the
        // permission-denied key; any other throwable gets the I/O key.
        return requestContext.getMessage(th instanceof SecurityException ? ERROR_PERMISSION_DENIED : ERROR_IO);
    }

    private String getProgressMessage() {
        // Dividing by 1024 expresses the speed in kilobytes per second, e.g. 2048 gives 2.
        String speedMessage = requestContext.getMessage(SPEED_KB_SEC, new Double(token.getSpeed() / 1024L));
        return requestContext.getMessage(UPLOAD_PROGRESS, new Object[]{
                file.getPath(),
                new Long(token.getBytesCopied()),
                new Long(token.getBytesTotal()),
                new Double(token.getCopyProgress()),
                speedMessage
        });
    }

    private String getTimeMessage() {
        return requestContext.getMessage(UPLOAD_TIME_PROGRESS, new Object[]{
                token.getElapsedTimeString(),
                token.getRemainingTimeString()
        });
    }

    private void checkWriteOperationPermission() {
        try {
            new FileRangeRequest(session, account, file, token.getBytesCopied()).fire();
        } catch (PermissionException e) {
            // Rethrown unchecked because dataTransferred declares no checked exceptions.
            throw new SecurityException(e.getMessage());
        }
    }

    // Prepares a masked string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            // The key cycles with the position, e.g. index 7 gives 7 % 5 = 2 and key 84.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;

                case 1:
                    key = 32;
                    break;

                case 2:
                    key = 84;
                    break;

                case 3:
                    key = 69;
                    break;

                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        // intern returns the pooled instance, so equal constants share one String.
        return (new String(chars)).intern();
    }

}
