/*
 * Picks line-based or byte-for-byte copying for each call, using the MIME type that the standard
 * activation file-type map gives a path. Each public transfer method builds a fresh TextTransfer
 * or BinaryTransfer on the shared SftpClient and hands the whole call to it, so this object keeps
 * no per-transfer state. Download, copy and move decide by the source path, and upload decides by
 * the target path.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.filesystem.Request2;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Transfer implementation that selects the transfer mode based on the file's
 * MIME content type.
 * <p>
 * Depending on the primary type either a line based transfer or a binary
 * transfer is used.
 */
final class ContentTypeTransfer extends AbstractTransfer {

    /**
     * Mode code 0 passed to the superclass; the delegates carry their own modes.
     */
    private static final int MODE_AUTO = 0;

    private final SftpClient transfer;

    /**
     * Primary MIME type that selects the line-based transfer; it is computed once when the class
     * loads.
     */
    private static final String encodedString = decodeXor(toXorChars(""));

    /**
     * Creates a <i>ContentTypeTransfer</i> using the given <i>SftpClient</i>.
     * @param transfer file transfer instance with which this transfer will be
     * associated.
     */
    public ContentTypeTransfer(SftpClient transfer) {
        super(transfer, MODE_AUTO);

        this.transfer = transfer;
    }

    public void copyFile(Request2 source, Request2 target, long position)
    throws ProtocolException {
        // The delegate is dropped after the call; progress and cancellation go through the
        // SftpClient it shares.
        selectTransfer(source.getPath()).copyFile(source, target, position);
    }

    public void download(Request2 source, OutputStream target, long position)
    throws ProtocolException {
        selectTransfer(source.getPath()).download(source, target, position);
    }

    public void moveFile(Request2 source, Request2 target, long position)
    throws ProtocolException {
        selectTransfer(source.getPath()).moveFile(source, target, position);
    }

    public void upload(InputStream source, Request2 target, long position)
    throws ProtocolException {
        // Upload has only a stream as its source, so the remote target's name decides the mode.
        selectTransfer(target.getPath()).upload(source, target, position);
    }

    private AbstractTransfer selectTransfer(String path) {
        return selectsLineTransfer(path) ?
               (AbstractTransfer) new TextTransfer(transfer) :
               (AbstractTransfer) new BinaryTransfer(transfer);
    }

    private boolean selectsLineTransfer(String path) {
        // A new map is built on every check rather than shared between calls.
        MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();
        // The type comes from the file name's extension; an unknown extension gives the map's
        // default application/octet-stream, which leads to binary copying.
        String fileType = mimeTypes.getContentType(path);

        try {
            MimeType mimeType = new MimeType(fileType);
            return mimeType.getPrimaryType().equals(encodedString);
        } catch (MimeTypeParseException e) {
            // A type string that cannot be parsed falls back to binary copying.
            return false;
        }
    }

    /**
     * Changes the input only when it is exactly one character, XORing that character with 0x42;
     * empty or longer input comes back unchanged.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }

        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5; for example, index 7 uses the
     * case 2 key, 97. The result is interned so equal strings share one instance.
     */
    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 121;
                    break;
                case 1:
                    k = 54;
                    break;
                case 2:
                    k = 97;
                    break;
                case 3:
                    k = 6;
                    break;
                default:
                    k = 66;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
