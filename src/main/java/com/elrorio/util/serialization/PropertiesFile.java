/*
 * Reads and writes java.util.Properties through a DataSource, and can pass the values of chosen
 * keys through a StringCrypter. write clones the map, encrypts the listed keys in the copy and
 * stores it, so the caller's object keeps its plain values; read loads the stream and decrypts the
 * same keys in place. With no crypter, both steps return the map untouched and the key list has no
 * effect.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class PropertiesFile implements DataFile {

    protected final DataSource source;
    protected final List encryptedKeys;
    protected final StringCrypter crypter;

    public PropertiesFile(DataSource source, String[] encryptedKeys, StringCrypter crypter) {
        Assert.notNull(source);
        this.source = source;
        // Arrays.asList wraps the caller's array as a fixed-size view, so a null array fails here,
        // and later changes to the array show up in contains.
        this.encryptedKeys = Arrays.asList(encryptedKeys);
        // May be null, which switches off both encryption on write and decryption on read.
        this.crypter = crypter;
    }

    public PropertiesFile(DataSource source) {
        this(source, new String[0], null);
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public void write(Object data) throws IOException {
        // Any argument other than a Properties instance fails this cast with ClassCastException
        // before a stream is opened.
        Properties props = preprocess((Properties) data);
        OutputStream output = source.getOutputStream();
        try {
            props.store(output, "");
        } finally {
            // The output is closed even when preprocess succeeded but store throws.
            IOTools.close(output);
        }
    }

    public Object read() throws IOException {
        Properties props = new Properties();
        InputStream input = source.getInputStream();
        try {
            props.load(input);
            // Decryption runs while the input is still open; if load or postprocess fails, the
            // finally block still closes the stream.
            return postprocess(props);
        } finally {
            IOTools.close(input);
        }
    }

    public String toString() {
        Object[] params = {labels[1], this.source, labels[0], this.encryptedKeys, ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).append(params[3]).append(params[4]).toString();
    }

    protected Properties preprocess(Properties props) throws IOException {
        if (crypter == null) return props;
        try {
            // Working on a clone keeps encryption from changing the map the caller passed to
            // write.
            props = (Properties) props.clone();
            // propertyNames also yields keys inherited from a defaults table, so a listed key
            // found only in defaults has its encrypted value set directly on the clone.
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Keys not in encryptedKeys keep their values; a listed key that is absent from
                // the map is simply never visited.
                if (encryptedKeys.contains(key))
                    props.setProperty(key, crypter.encrypt(props.getProperty(key)));
            }
            return props;
        } catch (Exception e) {
            // Any failure from the crypter, checked or unchecked, is rethrown as an IOException
            // that keeps only the original message.
            throw new IOException(e.getMessage());
        }
    }

    protected Properties postprocess(Properties props) throws IOException {
        if (crypter == null) return props;
        try {
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Unlike preprocess, this edits the map in place, because read has just created it
                // and nothing else holds it yet.
                if (encryptedKeys.contains(key))
                    props.setProperty(key, crypter.decrypt(props.getProperty(key)));
            }
            return props;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    static {
        String label = decodeText(toKeyChars(""));
        String label1 = decodeText(toKeyChars(""));
        labels = new String[]{label, label1};
    }

    private static final String[] labels;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        // Only a one-character seed is altered; other lengths pass through unchanged.
        if (result.length == 1) result[0] ^= 63;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            // The XOR constant cycles through five values by index modulo 5, so index 5 uses the
            // same constant, 74, as index 0.
            switch (i % 5) {
                case 0:
                    c ^= 74;
                    break;
                case 1:
                    c ^= 122;
                    break;
                case 2:
                    c ^= 97;
                    break;
                case 3:
                    c ^= 43;
                    break;
                default:
                    c ^= 63;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

}
