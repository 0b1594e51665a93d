/*
 * Converts RSA and DSA public keys between Java key objects and the one-line OpenSSH text form,
 * for a file or, through the static helpers, for other text. Reading takes the first key line,
 * Base64-decodes its key field and parses the SSH encoding. Writing encodes the key, then puts in
 * front of it the type name read back from that encoding. The file holds no date, so each read
 * yields a record dated now and each write drops the record's date. Subclasses override loadData
 * and saveData to change only the surrounding text.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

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
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * Represents a public key stored in the one-line OpenSSH format
 * (<code>ssh-rsa|ssh-dss BASE64 [comment]</code>), the key encoded as in SSH (RFC 4253).
 * Subclasses change only the text around the encoded key.
 */
public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    static final String RSA_TYPE = "ssh-rsa";
    static final String DSS_TYPE = "ssh-dss";
    private static final String CHARSET = "US-ASCII";

    protected File file;

    public SshPublicKeyFile(File file) {
        setFile(file);
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    //---------------------------------------------------------------------
    // PublicKeyImporter / PublicKeyExporter Implementation
    //---------------------------------------------------------------------

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // Decoding happens inside the try, so the reader is closed whether the text or the key
            // is bad.
            return new PublicKeyRecord(decodeKey(loadData(reader)));
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        // Encoding before the writer is opened means an unsupported key type fails before the
        // existing file is truncated.
        byte[] data = encodeKey(record.getKey());
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            saveData(data, writer);
        } finally {
            IOTools.close(writer);
        }
    }

    //---------------------------------------------------------------------
    // Implementation Methods
    //---------------------------------------------------------------------

    /**
     * Reads the encoded key from the text.
     */
    protected byte[] loadData(BufferedReader reader) throws IOException {
        return readOpenSshData(reader);
    }

    /**
     * Writes the encoded key as text.
     */
    protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
        // The type name is taken back out of the encoded data, where it is the first
        // length-prefixed string, so the text always agrees with the encoding.
        writer.write(new String(readString(new ByteArrayInputStream(data)), CHARSET));
        writer.write(' ');
        writer.write(Base64.getEncoder().encodeToString(data));
        writer.newLine();
    }

    /**
     * Reads the encoded key of the first line holding one: its second field, or its only field.
     */
    static byte[] readOpenSshData(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming first keeps leading spaces from producing an empty first field. A blank
            // line splits into one empty field and is skipped, as is a comment line.
            String[] fields = line.trim().split("\\s+");
            if (fields[0].length() == 0 || fields[0].startsWith("#")) continue;
            try {
                // One field means a bare Base64 key. Otherwise the first field is the type and the
                // second the key, and anything after it is ignored. The MIME decoder skips
                // characters outside the Base64 alphabet.
                return Base64.getMimeDecoder().decode(fields.length > 1 ? fields[1] : fields[0]);
            } catch (IllegalArgumentException e) {
                throw new IOException(e.getMessage());
            }
        }
        // Reached when no line holds a key, including empty input.
        return new byte[0];
    }

    /**
     * Restores a RSA or DSA public key from its SSH encoding.
     */
    static PublicKey decodeKey(byte[] data) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        String type = new String(readString(in), CHARSET);
        try {
            if (RSA_TYPE.equals(type)) {
                BigInteger e = readInteger(in);
                BigInteger n = readInteger(in);
                // SSH stores the exponent before the modulus, while the spec takes the modulus
                // first.
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            } else if (DSS_TYPE.equals(type)) {
                BigInteger p = readInteger(in);
                BigInteger q = readInteger(in);
                BigInteger g = readInteger(in);
                BigInteger y = readInteger(in);
                return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // Any type other than the two known names ends here, with the type as the message.
        throw new IOException(type);
    }

    /**
     * Encodes a RSA or DSA public key as in SSH.
     */
    static byte[] encodeKey(PublicKey key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            Data.writeValue(RSA_TYPE, CHARSET, out);
            // toByteArray gives the two's-complement form, so a modulus with its top bit set gains
            // a leading zero byte and reads back as positive. The order, exponent then modulus,
            // matches decodeKey.
            Data.writeValue(rsa.getPublicExponent().toByteArray(), out);
            Data.writeValue(rsa.getModulus().toByteArray(), out);
        } else if (key instanceof DSAPublicKey) {
            DSAParams params = ((DSAPublicKey) key).getParams();
            Data.writeValue(DSS_TYPE, CHARSET, out);
            Data.writeValue(params.getP().toByteArray(), out);
            Data.writeValue(params.getQ().toByteArray(), out);
            Data.writeValue(params.getG().toByteArray(), out);
            Data.writeValue(((DSAPublicKey) key).getY().toByteArray(), out);
        } else {
            throw new IOException(key.getAlgorithm());
        }
        return out.toByteArray();
    }

    private static BigInteger readInteger(ByteArrayInputStream in) throws IOException {
        return new BigInteger(readString(in));
    }

    private static byte[] readString(ByteArrayInputStream in) throws IOException {
        long length = Uint32.readValue(in);
        if (length > in.available()) {
            throw new IOException(String.valueOf(length));
        }
        // The check above keeps length no greater than available(), which is an int, so this cast
        // cannot overflow. For example, a declared length of 4294967295 is rejected instead of
        // wrapping to -1.
        byte[] data = new byte[(int) length];
        in.read(data, 0, data.length);
        return data;
    }

}
