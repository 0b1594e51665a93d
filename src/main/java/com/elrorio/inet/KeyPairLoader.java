package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KeyPairLoader implements KeyPairProvider {

    private static final String charsetName =
        fromXorChars(toXorChars(""));
    private static final String FOOTER =
        fromXorChars(toXorChars(""));
    private static final String HEADER =
        fromXorChars(toXorChars(""));
    private static final String EMPTY = "";

    // when nonzero, the parsing loops stop after their first pass
    public static int breakFlag;

    // ------------- instance fields -------------

    private final Base64 decoder = new Base64();

    // ------------- constants -------------

    private static final String[] strings = new String[] {
        fromXorChars(toXorChars("")), //$NON-NLS-1$
        fromXorChars(toXorChars("")), //$NON-NLS-1$
    };

    // ------------- public methods -------------

    @Override
    public KeyPair generateKeyPair(final byte[] input, final String password)
        throws CryptoException {

        Assert.notNull(input);
        Assert.notNull(password);

        EncryptedContainer container = parseEnvelope(input);

        try {
            if (container.isEncrypted()) {
                throw new CryptoException(strings[1]);
            }

            return createReader(container).generateKeyPair();

        } catch (IOException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    // ------------- abstract methods -------------

    protected abstract String getFormat();

    protected abstract KeyPairBuilder createReader(EncryptedContainer container)
        throws IOException;

    // ------------- private methods -------------

    private EncryptedContainer parseEnvelope(byte[] input) {
        int flag = breakFlag;

        Assert.notNull(input);

        try {
            String text = new String(input, charsetName);
            String[] lines = splitLines(text);
            Map headers = new HashMap();
            int offset = parseHeaders(lines, headers);

            StringBuffer sb = new StringBuffer();
            for (int x = offset; x < lines.length; x++) {
                sb.append(lines[x]);
                if (flag != 0) {
                    break;
                }
            }

            byte[] bytes = decoder.decode(sb.toString().toCharArray());
            DataReader2 reader = new DataReader2(new ByteArrayInputStream(bytes));

            reader.readInt(); // value not used
            byte[] saltBytes = reader.readByteArray();
            String doType = reader.readString();
            byte[] encryptedKey = reader.readByteArray();
            byte[] eofBytes = reader.readByteArray();

            return new EncryptedContainer(getFormat(), doType, headers, saltBytes,
                                          encryptedKey, eofBytes);

        } catch (Exception ex) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    private String[] splitLines(String lines) throws IOException {
        int flag = breakFlag;
        BufferedReader reader = new BufferedReader(new StringReader(lines));
        Assert.isTrue(reader.readLine().startsWith(HEADER), strings[0]);

        List l = new ArrayList();
        String line;
        while ((line = reader.readLine()) != null) {
            l.add(line);
            if (flag != 0) {
                break;
            }
        }

        Assert.isTrue(((String) l.remove(l.size() - 1)).startsWith(FOOTER),
                      strings[0]);
        return (String[]) l.toArray(new String[l.size()]);
    }

    private int parseHeaders(String[] array, Map headers) {
        int flag = breakFlag;
        int i = 0;
        int loc = array[i].indexOf("");
        while (i < array.length && loc >= 0) {
            headers.put(array[i].substring(0, loc).trim(), (loc < array[i].length() - 1 ?
                                 // skip leading space
                                 array[i].substring(loc + 1).trim() : EMPTY));
            i++;
            loc = array[i].indexOf("");
            if (flag != 0) {
                break;
            }
        }

        return i;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return getClass().equals(obj.getClass());
    }
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ '-');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? 'W' : i % 5 == 1 ? 'v' :
                                i % 5 == 2 ? '\u000e' : i % 5 == 3 ? '\n' : '-'));
        }

        return new String(arr).intern();
    }
}
