/*
 * Permission request for one account acting on one file at a non-negative offset, delivered to
 * handlers as ChangeHandler.handle calls. fire runs every handler first and then throws
 * PermissionException if any of them denied the request. The offset is validated once and exposed
 * through getOffset.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileRangeRequest extends FilePermissionRequest {

    private final long offset;
    private static final String encodedString = decode(prepare(""));

    public FileRangeRequest(EventContext eventContext, Account account, VirtualFile virtualFile, long offset) {
        super(eventContext, account, virtualFile);
        // Negative offsets fail this check, with encodedString as the message; zero is accepted.
        Assert.greaterOrEqual(offset, 0L, encodedString);
        this.offset = offset;
    }

    public FileRangeRequest fire() throws PermissionException {
        // Handlers must run before the denial check, otherwise no denial could be seen.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler that is not a ChangeHandler causes a ClassCastException.
        ChangeHandler handler = (ChangeHandler) eventHandler;
        handler.handle(this);
    }

    /**
     * A one-character input is XORed with 63 first; longer inputs are left as they are.
     */
    private static char[] prepare(String input) {
        char[] xorChars = input.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 63;
        }
        return xorChars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] x) {
        final char[] input = x;
        // The array is modified in place because output and input are the same reference; the
        // interned result is shared with any equal string.
        char[] output = input;
        int inputLength = x.length;
        int i = 0;
        while (inputLength > i) {
            switch (i % 5) {
                case 0:output[i] = (char) (input[i] ^ 105);
                break;
                case 1:output[i] = (char) (input[i] ^ 4);
                break;
                case 2:output[i] = (char) (input[i] ^ 123);
                break;
                case 3:output[i] = (char) (input[i] ^ 47);
                break;
                default:output[i] = (char) (input[i] ^ 63);
                break;
            }
            i++;
        }

        String decoded = new String(output);

        return decoded.intern();
    }
}
