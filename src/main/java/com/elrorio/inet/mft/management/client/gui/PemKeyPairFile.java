/*
 * Stores one RSA or DSA private key as a PEM-style text block in a file. getKeyPair scans for one
 * of two begin markers and hands the rest of the stream to readPemBlock. readPemBlock gathers the
 * Base64 body, decrypts it with a password-derived key when the block is flagged as encrypted,
 * parses the DER sequence and rebuilds both keys through a KeyFactory. setKeyPair encodes the
 * private key and writes an encrypted block when the password is non-empty and a plain block when
 * it is empty. The static initializer fills the strings table at class load, and the markers,
 * algorithm names and provider name all come from it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemKeyPairFile implements KeyPairImporter, KeyPairExporter {
    /**
     * Algorithm name given to the SecretKeySpec that is built when an encrypted block is written.
     */
    private static final String keyAlgorithm;
    /**
     * Length in bytes of the key derived for writing. deriveKey turns it into bits, so 24 becomes
     * 192.
     */
    private static final int keySize = 24;
    /**
     * Optional label set by the first constructor. Neither reading nor writing uses it.
     */
    private String name;
    protected File file;
    /**
     * An empty array makes setKeyPair skip encryption. The same chars feed key derivation when an
     * encrypted block is read.
     */
    protected char[] password;
    /**
     * Lookup table of marker text, algorithm names and provider names. The class reads it only at
     * fixed positions 0 to 24.
     */
    private static final String[] strings;

    public PemKeyPairFile(String key, File file, char[] password) {
        this.setName(key);
        this.setFile(file);
        this.setPassword(password);
    }

    /**
     * Leaves the name null.
     */
    public PemKeyPairFile(File file, char[] password) {
        this((String) null, file, password);
    }

    /**
     * With an empty password, setKeyPair writes the key unencrypted.
     */
    public PemKeyPairFile(File file) {
        this(file, new char[0]);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public synchronized File getFile() {
        return this.file;
    }

    /**
     * Rejects null through Assert. This setter and the read and write methods share the instance
     * lock, so the file cannot be swapped while a read or write is in progress.
     */
    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public char[] getPassword() {
        return this.password;
    }

    /**
     * The array is stored as given, not copied. A caller that clears it afterwards also clears
     * what later reads and writes use.
     */
    public void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Returns the first key block found. A line is tested for strings[11] before strings[7], so if
     * one line holds both, the first pair of type and tail constants wins. The type passed on also
     * names the KeyFactory algorithm, so it must match the block actually present.
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(this.file));

        KeyPairRecord records;
        try {
            String temp;
            do {
                // Reaching the end of the file before either begin marker fails with an
                // IOException rather than returning null.
                if ((temp = reader.readLine()) == null) {
                    throw new IOException(strings[5]);
                }

                if (temp.indexOf(strings[11]) != -1) {
                    KeyPair keyPair = this.readPemBlock(reader, strings[8], strings[6]);
                    return new KeyPairRecord(keyPair);
                }
            } while (temp.indexOf(strings[7]) == -1);

            KeyPair keyPair = this.readPemBlock(reader, strings[9], strings[10]);
            records = new KeyPairRecord(keyPair);
        } finally {
            // Runs both on the early return inside the loop and on any exception from
            // readPemBlock.
            IOTools.close(reader);
        }

        return records;
    }

    /**
     * Writes only the private key. When the file is read back, the public half is rebuilt from
     * fields of the stored private structure.
     */
    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        // Opening the FileWriter truncates the file at once, so a failure while encoding leaves it
        // empty or partly written.
        BufferedWriter writer = new BufferedWriter(new FileWriter(this.file));

        try {
            PrivateKey key = record.getPrivate();
            // A non-empty password selects the encrypted layout. An empty one falls through to the
            // plain layout.
            if (this.password.length > 0) {
                this.writeEncryptedKey(key, this.password, writer);
                if (TransferSettingsPanel.counter == 0) {
                    return;
                }
            }

            this.writePlainKey(key, writer);
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * Expects an RSA key with CRT fields or a DSA key; any other private key fails the cast. RSA
     * keys are encoded as PKCS#1 and DSA keys through toDsaDer. The result is then encrypted and
     * written with the salt in the header.
     */
    private void writeEncryptedKey(PrivateKey key, char[] password, BufferedWriter writer) throws IOException {
        byte[] keyValue;
        if (key instanceof RSAPrivateCrtKey) {
            keyValue = this.toPkcs1Der((RSAPrivateCrtKey) key);
        } else {
            keyValue = this.encodeDsaKey((DSAPrivateKey) key);
        }

        // The 8-byte salt is both the PBE salt and the cipher IV. It is written into the header so
        // readPemBlock can recover both.
        byte[] salt = this.generateSalt();
        SecretKey derivedKey = this.deriveKey(keyAlgorithm, keySize, salt, password);
        byte[] encryptedKey = this.encrypt(keyValue, derivedKey, salt);
        // readPemBlock later compares this block type against strings[8] to choose the RSA layout.
        String pemType = key instanceof RSAPrivateCrtKey ? strings[8] : strings[9];
        this.writePemBlock(pemType, encryptedKey, salt, writer);
    }

    /**
     * Builds the PKCS#1 structure from the modulus, the public and private exponents, both primes,
     * both prime exponents and the CRT coefficient, in that order, then DER-encodes it.
     */
    private byte[] toPkcs1Der(RSAPrivateCrtKey key) throws IOException {
        RSAPrivateKeyStructure rsaStruct = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(baos);
        aos.writeObject(rsaStruct);
        // Closing before toByteArray makes sure all encoded bytes have reached the buffer.
        aos.close();
        return baos.toByteArray();
    }

    /**
     * Produces the same DER bytes as the plain path, so both layouts share one DSA encoding.
     */
    private byte[] encodeDsaKey(DSAPrivateKey key) throws IOException {
        return toDsaDer(key);
    }

    /**
     * Because every write draws a fresh random salt, the same key and password give different
     * ciphertext each time.
     */
    private byte[] generateSalt() {
        byte[] salt = new byte[8];
        (new SecureRandom()).nextBytes(salt);
        return salt;
    }

    /**
     * Uses the OpenSSL-compatible password-based key derivation from Bouncy Castle. The int
     * argument is a length in bytes, and the first String argument becomes the algorithm name of
     * the returned key.
     */
    private SecretKey deriveKey(String key, int password, byte[] data, char[] passwordArr) throws IOException {
        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(passwordArr), data);
        // generateDerivedParameters takes bits, hence the factor of 8: 24 bytes give 192 bits and
        // 8 bytes give 64.
        KeyParameter param = (KeyParameter) generator.generateDerivedParameters(password * 8);
        return new SecretKeySpec(param.getKey(), key);
    }

    /**
     * Uses transformation strings[14] from provider strings[13], with the salt as IV. This is the
     * same cipher and provider as the first decryption branch of readPemBlock.
     */
    private byte[] encrypt(byte[] value, SecretKey key, byte[] salt) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(strings[14], strings[13]);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(salt));
            return cipher.doFinal(value);
        } catch (Exception ex) {
            // Any failure, including a missing provider or an unusable key, becomes an IOException
            // whose message keeps only the text of the cause.
            throw new IOException(strings[22] + ex.toString());
        }
    }

    /**
     * Writes, in order: the begin line, the strings[20] header that readPemBlock uses to flag
     * encryption, a header line ending in the hex salt, a blank line, the Base64 body in
     * 64-character lines, and the end line.
     */
    private void writePemBlock(String type, byte[] encoded, byte[] salt, BufferedWriter writer) throws IOException {
        writer.write(strings[4] + type + strings[23]);
        writer.newLine();
        writer.write(strings[20]);
        writer.newLine();
        writer.write(strings[24]);
        this.writeHex(salt, writer);
        writer.newLine();
        // The blank line separates the headers from the body. On reading it trims to nothing and
        // adds no data.
        writer.newLine();
        this.writeBase64(encoded, writer);
        writer.newLine();
        writer.write(strings[2] + type + strings[23]);
        writer.newLine();
    }

    /**
     * Writes the hex digits upper-cased; an 8-byte salt gives 16 characters.
     */
    private void writeHex(byte[] data, BufferedWriter writer) throws IOException {
        int temp = TransferSettingsPanel.counter;
        int i = 0;

        for (byte[] enc = Hex.encode(data); i != enc.length; ++i) {
            writer.write(Character.toUpperCase((char) enc[i]));
            if (temp != 0) {
                break;
            }
        }

    }

    /**
     * Splits the Base64 text into lines of at most 64 characters: 100 encoded characters give one
     * line of 64 and one of 36. Only the first i chars of the reused buffer are written, so
     * leftovers from an earlier chunk never appear.
     */
    private void writeBase64(byte[] data, BufferedWriter writer) throws IOException {
        int temp = TransferSettingsPanel.counter;
        char[] buf = new char[64];
        byte[] enc = Base64.encode(data);

        int i;
        for (int position = 0; position < enc.length; position += buf.length) {
            for (i = 0; i != buf.length && position + i < enc.length; ) {
                buf[i] = (char) enc[position + i];
                ++i;
                if (temp != 0) {
                    break;
                }
            }

            writer.write(buf, 0, i);
            writer.newLine();
            if (temp != 0) {
                break;
            }
        }

    }

    /**
     * Plain layout. The type is chosen by RSAPrivateKey versus anything else, and the begin and
     * end lines are built with strings[3] instead of the strings[23] used for encrypted blocks.
     */
    private void writePlainKey(PrivateKey key, BufferedWriter writer) throws IOException {
        String type = key instanceof RSAPrivateKey ? strings[0] : strings[1];
        writer.write(strings[4] + type + strings[3]);
        writer.newLine();
        writer.write(Base64Format.formatData(this.encodeKey(key)));
        writer.newLine();
        writer.write(strings[2] + type + strings[3]);
        writer.newLine();
    }

    /**
     * RSA keys go through extractRsaKeyBytes; every other key is cast to DSAPrivateKey.
     */
    private byte[] encodeKey(PrivateKey key) throws IOException {
        return key instanceof RSAPrivateKey ? extractRsaKeyBytes((RSAPrivateKey) key) : toDsaDer((DSAPrivateKey) key);
    }

    /**
     * Expects key.getEncoded to return a PKCS#8 PrivateKeyInfo, as standard JCA private keys do.
     * Returns only the inner private key structure, without the PKCS#8 wrapper.
     */
    public static byte[] extractRsaKeyBytes(RSAPrivateKey key) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream dis = new ASN1InputStream(bis);
        // The cast fails with a ClassCastException if the top-level object is not a sequence.
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence) dis.readObject());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(baos);
        aos.writeObject(pki.getPrivateKey());
        return baos.toByteArray();
    }

    // Encodes the key as a sequence of version, p, q, g, public value y and private value x
    public static byte[] toDsaDer(DSAPrivateKey key) throws IOException {
        int temp = TransferSettingsPanel.counter;
        ByteArrayInputStream bis = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream dis = new ASN1InputStream(bis);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence) dis.readObject());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(baos);
        DSAParameter params = DSAParameter.getInstance(pki.getAlgorithmId().getParameters());
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The version field is always 0.
        v.add(new DERInteger(0));
        v.add(new DERInteger(params.getP()));
        v.add(new DERInteger(params.getQ()));
        v.add(new DERInteger(params.getG()));
        BigInteger exp = key.getX();
        // A private key holds only x, so the public value y is recomputed as g^x mod p. For
        // example, p = 23, g = 5 and x = 6 give 15625 mod 23 = 8.
        BigInteger value = params.getG().modPow(exp, params.getP());
        v.add(new DERInteger(value));
        v.add(new DERInteger(exp));
        aos.writeObject(new DERSequence(v));
        byte[] encoded = baos.toByteArray();
        if (Event.eventToggle) {
            ++temp;
            TransferSettingsPanel.counter = temp;
        }

        return encoded;
    }

    /**
     * Reads lines after the begin marker until one contains tail, or to the end of the file if
     * none does. The strings[20] and strings[21] header lines are noted rather than added to the
     * body. The other lines are trimmed and joined as Base64 text. type chooses both the DER
     * layout and the KeyFactory algorithm.
     */
    private KeyPair readPemBlock(BufferedReader reader, String type, String tail) throws IOException {
        int temp = TransferSettingsPanel.counter;
        boolean encrypted = false;
        String dek = null;
        StringBuffer buf = new StringBuffer();

        String line;
        while ((line = reader.readLine()) != null) {
            label133:
            {
                if (line.startsWith(strings[20])) {
                    encrypted = true;
                    if (temp == 0) {
                        break label133;
                    }
                }

                if (line.startsWith(strings[21])) {
                    // Drops the first 10 characters and keeps the rest for the decryption step,
                    // which reads an encryption type and then the hex salt from it.
                    dek = line.substring(10);
                    if (temp == 0) {
                        break label133;
                    }
                }

                // The tail check comes after the header checks, so the end line itself is never
                // appended to the body.
                if (line.indexOf(tail) != -1) {
                    break;
                }

                buf.append(line.trim());
            }

            if (temp != 0) {
                break;
            }
        }

        KeyPair keyPair;
        try {
            byte[] bytes;
            if (encrypted) {
                StringTokenizer tokenizer = new StringTokenizer(dek, "");
                String encryptionType = tokenizer.nextToken();
                String keyType;
                byte[] data;
                SecretKey key;
                Cipher cipher;
                decrypt:
                {
                    // First supported scheme: a 24-byte derived key and cipher strings[14]. The
                    // hex salt serves as both PBE salt and IV, matching what writeEncryptedKey
                    // writes.
                    if (encryptionType.equals(strings[19])) {
                        keyType = strings[15];
                        data = Hex.decode(tokenizer.nextToken());
                        key = this.deriveKey(keyType, 24, data, this.password);
                        cipher = Cipher.getInstance(strings[14], strings[13]);
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data));
                        bytes = cipher.doFinal(Base64.decode(buf.toString()));
                        if (temp == 0) {
                            break decrypt;
                        }
                    }

                    // Second supported scheme: an 8-byte derived key and cipher strings[16],
                    // handled otherwise the same way.
                    if (encryptionType.equals(strings[17])) {
                        keyType = strings[18];
                        data = Hex.decode(tokenizer.nextToken());
                        key = this.deriveKey(keyType, 8, data, this.password);
                        cipher = Cipher.getInstance(strings[16], strings[13]);
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data));
                        bytes = cipher.doFinal(Base64.decode(buf.toString()));
                        if (temp == 0) {
                            break decrypt;
                        }
                    }

                    // Any other encryption type is rejected with this IOException.
                    throw new IOException(strings[12]);
                }

                if (temp != 0) {
                    bytes = Base64.decode(buf.toString());
                }
            } else {
                // Unencrypted body: the Base64 text decodes straight to DER.
                bytes = Base64.decode(buf.toString());
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ASN1Sequence seq = (ASN1Sequence) (new ASN1InputStream(bis)).readObject();
            KeySpec publicSpec;
            KeySpec privateSpec;
            DERInteger mVal;
            DERInteger eVal;
            DERInteger dVal;
            label146:
            {
                if (type.equals(strings[8])) {
                    mVal = (DERInteger) seq.getObjectAt(0);
                    eVal = (DERInteger) seq.getObjectAt(1);
                    dVal = (DERInteger) seq.getObjectAt(2);
                    DERInteger pVal = (DERInteger) seq.getObjectAt(3);
                    DERInteger qVal = (DERInteger) seq.getObjectAt(4);
                    DERInteger dpVal = (DERInteger) seq.getObjectAt(5);
                    DERInteger dqVal = (DERInteger) seq.getObjectAt(6);
                    DERInteger coeffVal = (DERInteger) seq.getObjectAt(7);
                    DERInteger otherVal = (DERInteger) seq.getObjectAt(8);
                    publicSpec = new RSAPublicKeySpec(eVal.getValue(), dVal.getValue());
                    privateSpec = new RSAPrivateCrtKeySpec(eVal.getValue(), dVal.getValue(), pVal.getValue(), qVal.getValue(), dpVal.getValue(), dqVal.getValue(), coeffVal.getValue(), otherVal.getValue());
                    if (temp == 0) {
                        break label146;
                    }
                }

                // DSA layout as written by toDsaDer: index 0 is the version, 1 is p, 2 is q, 3 is
                // g, 4 is y and 5 is x.
                mVal = (DERInteger) seq.getObjectAt(0);
                eVal = (DERInteger) seq.getObjectAt(1);
                dVal = (DERInteger) seq.getObjectAt(2);
                DERInteger xVal = (DERInteger) seq.getObjectAt(3);
                DERInteger yVal = (DERInteger) seq.getObjectAt(4);
                DERInteger zVal = (DERInteger) seq.getObjectAt(5);
                publicSpec = new DSAPublicKeySpec(yVal.getValue(), eVal.getValue(), dVal.getValue(), xVal.getValue());
                privateSpec = new DSAPrivateKeySpec(zVal.getValue(), eVal.getValue(), dVal.getValue(), xVal.getValue());
            }

            // Both specs go through the same factory, so type must name an algorithm that provider
            // strings[13] supports for both public and private keys.
            KeyFactory factory = KeyFactory.getInstance(type, strings[13]);
            PublicKey publicKey = factory.generatePublic(publicSpec);
            PrivateKey privateKey = factory.generatePrivate(privateSpec);
            keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;
        } catch (Exception ex) {
            // Every failure here, from decryption through casts to key building, is reported as an
            // IOException that keeps only the cause's message.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Only single-character strings get this extra XOR with 52 before xorDecode; longer ones pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 52);
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR mask
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char mask;
            // The mask cycles by position: index 7 gives 7 mod 5 = 2 and so mask '\t', while index
            // 10 wraps back to '\\'.
            switch(i % 5) {
            case 0:
                mask = '\\';
                break;
            case 1:
                mask = 'A';
                break;
            case 2:
                mask = '\t';
                break;
            case 3:
                mask = 'M';
                break;
            default:
                mask = '4';
            }

            chars[i] = (char)(chars[i] ^ mask);
        }

        // Interning makes equal decoded constants share one String instance.
        return (new String(chars)).intern();
    }

    static {
        // Runs once at class load, before any method can read keyAlgorithm or the table. Each slot
        // is passed through toXorChars and then xorDecode.
        String[] values = new String[25];
        keyAlgorithm = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        values[10] = xorDecode(toXorChars(""));
        values[11] = xorDecode(toXorChars(""));
        values[12] = xorDecode(toXorChars(""));
        values[13] = xorDecode(toXorChars(""));
        values[14] = xorDecode(toXorChars(""));
        values[15] = xorDecode(toXorChars(""));
        values[16] = xorDecode(toXorChars(""));
        values[17] = xorDecode(toXorChars(""));
        values[18] = xorDecode(toXorChars(""));
        values[19] = xorDecode(toXorChars(""));
        values[20] = xorDecode(toXorChars(""));
        values[21] = xorDecode(toXorChars(""));
        values[22] = xorDecode(toXorChars(""));
        values[23] = xorDecode(toXorChars(""));
        values[24] = xorDecode(toXorChars(""));
        strings = values;
    }
}
