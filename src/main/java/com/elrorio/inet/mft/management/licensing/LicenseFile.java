/*
 * Saves a License to a file as delimited text followed by a hex-encoded signature, and loads it
 * back by rebuilding the License and verifying that signature. save serializes the fields, signs
 * the encoded bytes with the Signer and writes the text plus the signature. load reads the whole
 * file, splits it into fields and re-serializes the rebuilt License to check the signature, so
 * serialize must reproduce exactly the text that was signed. Constant strings are computed at
 * class load through toChars and toString.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.SignatureSigner;
import com.elrorio.Signer;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseFile implements LicenseStore {
    private static final String EMPTY = "";
    
    /**
     * Save and load both use these constants, so a file written under one date pattern or charset
     * will not re-serialize to the same signed bytes under another.
     */
    private static final String dateFormat = toString(toChars(""));
    private static final String charset = toString(toChars(""));
    private static final String nullHostMarker = toString(toChars(""));
    private static final String nullDateMarker = toString(toChars(""));
    private static final String verifyMessage = toString(toChars(""));

    private final File file;
    private final Signer cipher;

    public LicenseFile(File file, Signer cipher) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public LicenseFile(String filename, PublicKey publicKey, PrivateKey privateKey) {
        this(new File(filename), new SignatureSigner(publicKey, privateKey));
    }

    public void save(License license) throws IOException {
        int count = License.loadCount;
        String data = serialize(license);
        // The signature covers only the serialized fields. The hex form is appended after the last
        // separator, so parse2 reads it back as the sixth field.
        byte[] signature = cipher.sign(StringTools.encode(data, charset));
        OutputStream output = new FileOutputStream(file);
        try {
            output.write(StringTools.encode(data + HexFormat.formatData(signature), charset));
        } finally {
            IOTools.close(output);
        }
        if (count != 0) {
            Event.flag = !Event.flag;
        }
    }

    public License load() throws IOException {
        int count = License.loadCount;
        FileInputStream input = new FileInputStream(file);
        // The buffer is sized from the file length, so the whole file is read in a single pass
        // before any decoding.
        byte[] data = new byte[(int) file.length()];
        License license;
        try {
            IOTools.read(data, input);
            license = parse2(StringTools.decode(data, charset));
        } finally {
            IOTools.close(input);
        }
        if (Event.flag) {
            count++;
            License.loadCount = count;
        }
        return license;
    }

    private String serialize(License license) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(license.getProduct());
        buffer.append(EMPTY);
        buffer.append(license.getOwner());
        buffer.append(EMPTY);
        buffer.append(license.getType());
        buffer.append(EMPTY);
        // Every field, including the last, is followed by EMPTY. A null host or date becomes its
        // marker, and parse2 turns a field equal to that marker, ignoring case, back into null.
        buffer.append(license.getHost() != null ? license.getHost() : nullHostMarker);
        buffer.append(EMPTY);
        buffer.append(license.getExpirationDate() != null ? new SimpleDateFormat(dateFormat).format(license.getExpirationDate()) : nullDateMarker);
        buffer.append(EMPTY);
        return buffer.toString();
    }

    private License parse2(String s) throws LicenseException {
        Assert.isValidString(s);
        try {
            // Indexes 0 to 5 follow serialize's order. If there are fewer pieces, the array access
            // throws, and the catch below turns that into a LicenseException.
            String[] strings = StringTools.split(s, EMPTY, false);
            String product = strings[0];
            String owner = strings[1];
            String type = strings[2];
            String host = !strings[3].equalsIgnoreCase(nullHostMarker) ? strings[3] : null;
            String dateAsString = strings[4];
            Date expirationDate = !dateAsString.equalsIgnoreCase(nullDateMarker) ? new SimpleDateFormat(dateFormat).parse(dateAsString) : null;
            String signatureAsString = strings[5];
            License license = new License(product, owner, type, host, expirationDate);
            // The signed text is rebuilt from the parsed License rather than taken from the raw
            // file bytes. Any changed field, or any change in date formatting, makes verify return
            // false and Assert.isTrue fail.
            Assert.isTrue(cipher.verify(StringTools.encode(serialize(license), charset), HexFormat.parseData(signatureAsString)), verifyMessage);
            return license;
        } catch (Exception e) {
            throw new LicenseException(e.getMessage());
        }
    }

    /**
     * When the input has exactly one character, that character is XORed with 71. Other inputs pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] cc = value.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 71;
        }
        return cc;
    }

    /**
     * Each char is XORed in place with a value picked by its index modulo 5: 119, 81, 36, 44, then
     * 71. The result is interned.
     */
    private static String toString(char[] cc) {
        for (int i = 0, s = cc.length; i < s; i++) {
            cc[i] ^= i % 5 == 0 ? 119 : i % 5 == 1 ? 81 : i % 5 == 2 ? 36 : i % 5 == 3 ? 44 : 71;
        }
        return new String(cc).intern();
    }
}
