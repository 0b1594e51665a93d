/*
 * Turns a line-based text key blob into a KeyPair. generateKeyPair parses the blob into an
 * EncryptedSecret and, only when the secret reports itself changed, decrypts it with a key derived
 * from the passphrase. The result goes to the subclass's parseKeyData, which supplies the
 * KeyPairBuilder; the subclass also names the algorithm that the blob's first line must match. The
 * cipher registry is per instance and gets its one entry in the constructor, before any decryption
 * can use it.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class KeyPairDecoder
        implements KeyPairProvider {

    private final static String algorithmPrefix = xorDecode(toXorChars(""));


    private static final String publicPrefix = xorDecode(toXorChars(""));


    private static final String privatePrefix = xorDecode(toXorChars(""));

    private static final String sizePrefix = xorDecode(toXorChars(""));

    private static final String secondSizePrefix =
            xorDecode(toXorChars(""));

    private static final String extraPrefix = xorDecode(toXorChars(""));

    /**
     * Indexes 0 and 1 go into the cipher registry. Index 2 is the message for a failed parse, 3
     * for a section that readLines rejects, and 4 for an algorithm mismatch.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static final String emptyString = "";
    private static final String charsetName = xorDecode(toXorChars(""));

    private final Base64 base64 = new Base64();
    private final CipherRegistry keyParameters = new CipherRegistry();


    protected KeyPairDecoder() {
        keyParameters.register(strings[1], strings[0], 32);
    }

    /**
     * Parse failures leave parseKeyBlob as IllegalArgumentException, outside the try. Only an
     * IOException or GeneralSecurityException from decrypting or building is rewrapped as
     * CryptoException, and only its message is kept.
     */
    public KeyPair generateKeyPair(byte[] data, String passphrase)
            throws CryptoException {
        Assert.notNull(data);
        Assert.notNull(passphrase);

        EncryptedSecret secret = parseKeyBlob(data);

        try {
            if (secret.isChanged()) {
                KeyDeriver deriver = new KeyDeriver(passphrase);
                secret = secret.decrypt(keyParameters, deriver);
            }

            return parseKeyData(secret).generateKeyPair();
        } catch (IOException e) {
            throw new CryptoException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }


    protected abstract KeyPairBuilder parseKeyData(EncryptedSecret secret)
            throws IOException;

    protected abstract String getAlgorithm();

    /**
     * The fields must come in this order: algorithm, public value, private value, private line
     * count and that many base64 lines, public line count and its lines, then one extra line. Any
     * Exception along the way, such as a non-numeric count or a missing line, is replaced by a
     * single IllegalArgumentException that does not keep the cause.
     */
    private EncryptedSecret parseKeyBlob(byte blob[]) {

        try {
            BufferedReader reader = new BufferedReader(new StringReader(new String(blob, charsetName)));

            String algorithmLine = reader.readLine();
            String algorithm = stripPrefix(algorithmPrefix, algorithmLine);

            Assert.isTrue(algorithm.equalsIgnoreCase(getAlgorithm()), strings[4]);

            String publicValueLine = reader.readLine();
            String publicValue = stripPrefix(publicPrefix, publicValueLine);

            String privateValueLine = reader.readLine();
            String privateValue = stripPrefix(privatePrefix, privateValueLine);

            String privateBlobLineCountLine = reader.readLine();
            int privateBlobLineCount = Integer.parseInt(stripPrefix(sizePrefix, privateBlobLineCountLine));

            String privateBlobLines = readLines(reader, privateBlobLineCount);
            byte[] privateBlob = base64.decode(privateBlobLines.toCharArray());

            String publicBlobLineCountLine = reader.readLine();
            int publicBlobLineCount = Integer.parseInt(stripPrefix(secondSizePrefix, publicBlobLineCountLine));

            String publicBlobLines = readLines(reader, publicBlobLineCount);
            byte[] publicBlob = base64.decode(publicBlobLines.toCharArray());

            String extraLine = reader.readLine();
            String extra = stripPrefix(extraPrefix, extraLine);

            return new EncryptedSecret(algorithm, publicValue, privateValue,
                    privateBlob, publicBlob, extra);

        } catch (Exception e) {
            throw new IllegalArgumentException(strings[2]);
        }
    }

    private String stripPrefix(String prefix, String line) {
        Assert.notNull(line);
        // A null line, which means the reader ran out early, fails here, and the prefix check
        // enforces the field order.
        Assert.isTrue(line.startsWith(prefix), strings[2]);
        return (StringTools.split(line, emptyString, false)[1]).trim();
    }

    private String readLines(BufferedReader reader, int count)
            throws IOException {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < count; i++) {

            String line = reader.readLine();

            // Each of the count lines must exist and lineLimit must be zero, or an IOException
            // stops the read, so a section shorter than its stated count fails. The accepted lines
            // are joined with no separator before base64 decoding.
            if (line != null && lineLimit == 0) {
                buffer.append(line);
            } else {
                throw new IOException(strings[3]);
            }
        }

        return buffer.toString();
    }


    /**
     * Equality depends only on the concrete class, so any two instances of the same subclass are
     * equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        return getClass().equals(o.getClass());
    }

    public static int lineLimit;

 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '\u001c';
  }
  return chars; }

 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 67;
    case 1 -> 119;
    case 2 -> 82;
    case 3 -> 33;
    default -> 28;
   });
  }
  return new String(chars).intern(); }
}
