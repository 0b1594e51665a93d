/*
 * Tracks the bytes received during one upload and reports them to an UploadProgressToken for the
 * request. start must run first: it reads the request's content-length header and creates the
 * token. bytesRead then advances the token in steps, and done sets it to the full total and drops
 * the token. All state changes are synchronized on the listener.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

public class FileUploadListener implements OutputStreamListener {
	
	public static final String HEADER_CONTENT_LENGTH = decodeXor(toXorChars(""));

    private RequestContext context;

    private long bytesRead;

    private double previousProgress;

    private UploadProgressToken token;

    public FileUploadListener(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
        bytesRead = 0;
        previousProgress = -1.0;
    }

    public synchronized void start() {
        // Long.parseLong throws NumberFormatException if the header is missing or not numeric.
        long contentLength = Long.parseLong(context.getRequest().getHeader(HEADER_CONTENT_LENGTH));
        token = UploadProgressToken.newInstance(context, contentLength);
    }

    public synchronized void bytesRead(int numBytes) {
        bytesRead += numBytes;
        double currentProgress = (double)bytesRead / (double)token.getBytesTotal();
        // The token is updated only once progress passes the stored mark, which is then moved two
        // percent beyond it. For example, with a total of 1000 and 100 bytes read, progress is
        // 0.1, the mark becomes 0.12 and the token is set to 120. There is no further update until
        // more than 120 bytes have arrived, and Math.min keeps the reported value at or below the
        // total.
        if (currentProgress > previousProgress) {
            previousProgress = currentProgress + 0.02;
            long completed = Math.min(token.getBytesTotal(), (long)(token.getBytesTotal() * previousProgress));
            token.setBytesUploaded(completed);
        }
    }

    public synchronized void error(String message) {
        // do nothing
    }

    public synchronized void done() {
        token.setBytesUploaded(token.getBytesTotal());
        token = null;
    }
    
    /**
     * A single-character input is first XORed with a fixed value; input of any other length passes
     * through unchanged.
     */
    private static char[] toXorChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }
    
    /**
     * Each char is XORed with a five-entry key cycled by index, and the result is interned.
     */
    private static String decodeXor(char[] chars) {
        char[] counterOneChars = new char[] { 88, 75, 96, 16, 95 };
        for (int i = 0, len = chars.length; i < len; i++) {
            char counterOneChar = counterOneChars[i % 5];
            chars[i] ^= counterOneChar;
        }
        return new String(chars).intern();
    }
}
