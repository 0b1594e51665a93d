/*
 * Permission request for one account acting on one file at a non-negative offset. A caller builds
 * it and calls fire. That runs every registered handler, each receiving the request through accept
 * as a MoveHandler.onMove call, and then throws PermissionException if the request ended up
 * denied. The offset is checked once in the constructor and read back through getOffset.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileOffsetRequest extends FilePermissionRequest {

    private final long offset;
    private static final String encodedString = decode(prepare(""));

    public FileOffsetRequest(EventContext eventContext, Account account, VirtualFile virtualFile,
                             long offset) {
        super(eventContext, account, virtualFile);
        // Negative offsets are rejected, so zero is the smallest accepted value; encodedString is
        // the failure message.
        Assert.greaterOrEqual(offset, 0L, encodedString);
        this.offset = offset;
    }

    public FileOffsetRequest fire() throws PermissionException {
        // Handlers run before the check so that any of them can deny the request first; returning
        // this lets callers chain on the result.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    protected void accept(EventHandler eventHandler) {
        // A registered handler that is not a MoveHandler causes a ClassCastException here.
        MoveHandler handler = (MoveHandler) eventHandler;
        handler.onMove(this);
    }

    /**
     * Only a one-character input is changed here, XORed with 45 before decode applies its position
     * key; other lengths pass through unchanged.
     */
    private static char[] prepare(String input) {
        char[] xorChars = input.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 45;
        }
        return xorChars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] x) {
        final char[] input = x;
        // output is the same array as input, so each character is overwritten in place before the
        // array is wrapped in a new String; intern makes equal results share one instance.
        char[] output = input;
        int inputLength = x.length;
        int i = 0;
        while (inputLength > i) {
            switch (i % 5) {
                case 0:output[i] = (char) (input[i] ^ 48);
                break;
                case 1:output[i] = (char) (input[i] ^ 68);
                break;
                case 2:output[i] = (char) (input[i] ^ 126);
                break;
                case 3:output[i] = (char) (input[i] ^ 33);
                break;
                default:output[i] = (char) (input[i] ^ 45);
                break;
            }
            i++;
        }

        String decoded = new String(output);
        
        return decoded.intern();
    }
}
