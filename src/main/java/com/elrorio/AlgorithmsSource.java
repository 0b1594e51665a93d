package com.elrorio;

import com.elrorio.util.serialization.DataSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * The PGP key rings of a server, each stored under an alias: public key rings
 * of partners, and secret key rings of the server itself.
 * <p>
 * It is written as the number of public key rings, then alias, length and
 * encoded ring of each; then the same for the secret key rings.
 */
public class AlgorithmsSource {
    public static boolean toggleEvents = false;

    private final Map publicKeyRings;
    private final Map secretKeyRings;

    public AlgorithmsSource() {
        this(new TreeMap(), new TreeMap());
    }

    public AlgorithmsSource(Map publicKeyRings, Map secretKeyRings) {
        // Copied into TreeMaps, so later changes to the caller's maps don't show here. Aliases are
        // kept sorted, and a null alias is refused.
        this.publicKeyRings = new TreeMap(publicKeyRings);
        this.secretKeyRings = new TreeMap(secretKeyRings);
    }

    /**
     * Reads a whole store. The stream is closed even when reading fails.
     */
    public static AlgorithmsSource load(DataSource source) throws IOException, PGPException {
        InputStream in = source.getInputStream();
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    /**
     * The stream is closed even when writing fails.
     */
    public void save(DataSource source) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            write(out);
        } finally {
            out.close();
        }
    }

    /**
     * A duplicate alias in the stream keeps the last ring read. A negative count reads no rings.
     */
    public static AlgorithmsSource read(InputStream in) throws IOException, PGPException {
        DataInputStream data = new DataInputStream(in);
        AlgorithmsSource result = new AlgorithmsSource();
        int count = data.readInt();
        for (int i = 0; i < count; i++) {
            String alias = data.readUTF();
            result.putPublicKeyRing(alias, new PGPPublicKeyRing(readBytes(data)));
        }
        count = data.readInt();
        for (int i = 0; i < count; i++) {
            String alias = data.readUTF();
            result.putSecretKeyRing(alias, new PGPSecretKeyRing(readBytes(data)));
        }
        return result;
    }

    /**
     * Rings are written in alias order. writeUTF fails for an alias whose modified UTF-8 form is
     * over 65535 bytes. The stream is flushed but left open, so closing it is up to the caller.
     */
    public void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(publicKeyRings.size());
        for (Iterator i = publicKeyRings.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            data.writeUTF((String) entry.getKey());
            writeBytes(data, ((PGPPublicKeyRing) entry.getValue()).getEncoded());
        }
        data.writeInt(secretKeyRings.size());
        for (Iterator i = secretKeyRings.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            data.writeUTF((String) entry.getKey());
            writeBytes(data, ((PGPSecretKeyRing) entry.getValue()).getEncoded());
        }
        data.flush();
    }

    /**
     * A negative length throws NegativeArraySizeException, and a stream that ends early throws
     * EOFException.
     */
    private static byte[] readBytes(DataInputStream data) throws IOException {
        byte[] bytes = new byte[data.readInt()];
        data.readFully(bytes);
        return bytes;
    }

    private static void writeBytes(DataOutputStream data, byte[] bytes) throws IOException {
        data.writeInt(bytes.length);
        data.write(bytes);
    }

    public void putPublicKeyRing(String alias, PGPPublicKeyRing ring) {
        publicKeyRings.put(alias, ring);
    }

    public void putSecretKeyRing(String alias, PGPSecretKeyRing ring) {
        secretKeyRings.put(alias, ring);
    }

    public PGPPublicKeyRing getPublicKeyRing(String alias) {
        return (PGPPublicKeyRing) publicKeyRings.get(alias);
    }

    public PGPSecretKeyRing getSecretKeyRing(String alias) {
        return (PGPSecretKeyRing) secretKeyRings.get(alias);
    }

    /**
     * @return iterator of the entries (alias -> {@link PGPPublicKeyRing}) of the public key rings, by alias
     */
    public Iterator publicKeyRingIterator() {
        // The entries are live, so removing one through the iterator removes the ring from this
        // store.
        return publicKeyRings.entrySet().iterator();
    }

    /**
     * @return iterator of the entries (alias -> {@link PGPSecretKeyRing}) of the secret key rings, by alias
     */
    public Iterator secretKeyRingIterator() {
        return secretKeyRings.entrySet().iterator();
    }

    /**
     * @return the first encryption key of the public key ring stored under the alias, or <code>null</code>
     */
    public PGPPublicKey getPublicKey(String alias) {
        PGPPublicKeyRing ring = getPublicKeyRing(alias);
        if (ring == null)
            return null;
        // Keys are checked in the ring's order and the first encryption key wins. A ring without
        // one gives null.
        for (Iterator i = ring.getPublicKeys(); i.hasNext();) {
            PGPPublicKey key = (PGPPublicKey) i.next();
            if (key.isEncryptionKey())
                return key;
        }
        return null;
    }

    /**
     * @return the aliases of the public key rings
     */
    public String[] getPublicKeys() {
        // The aliases come sorted, in a new array on each call.
        return (String[]) publicKeyRings.keySet().toArray(new String[publicKeyRings.size()]);
    }

    /**
     * @return the aliases of the secret key rings
     */
    public String[] getTrustedKeys() {
        // The aliases of the secret key rings, sorted, in a new array on each call.
        return (String[]) secretKeyRings.keySet().toArray(new String[secretKeyRings.size()]);
    }
}
