/*
 * Exposes one file on disk as a DataSource: it counts as available when the path exists and is a
 * regular file, reads open a FileInputStream and writes open a FileOutputStream on the same File,
 * and each call returns a new stream that the caller must close.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String path) {
        this(new File(path));
    }

    public boolean isAvailable() {
        // A directory or a missing path reports false; getInputStream can still be called, and
        // then FileInputStream throws FileNotFoundException.
        return file.exists() && file.isFile();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(this.file);
    }

    public OutputStream getOutputStream() throws IOException {
        // FileOutputStream opened with only a File truncates an existing file rather than
        // appending, so each write replaces what was there.
        return new FileOutputStream(file);
    }

    public String toString() {
        Object[] params = {label, this.file, ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).toString();
    }

    /**
     * <code>File</code>, for which this <code>FileSource</code> wraps.
     */
    protected final File file;

    static {
        // Computed once when the class is initialized: toKeyChars turns the seed into an array,
        // and decodeText transforms it into an interned string.
        label = decodeText(toKeyChars(""));
    }

    private static final String label;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        // Only a one-character seed is altered here; empty or longer seeds pass to decodeText
        // unchanged.
        if (result.length == 1) result[0] ^= 104;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            // Each character is XORed with one of five constants picked by its index modulo 5, so
            // index 7 gives 7 % 5 = 2 and uses 42.
            switch (i % 5) {
                case 0:
                    c ^= 127;
                    break;
                case 1:
                    c ^= 98;
                    break;
                case 2:
                    c ^= 42;
                    break;
                case 3:
                    c ^= 54;
                    break;
                default:
                    c ^= 104;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

}
