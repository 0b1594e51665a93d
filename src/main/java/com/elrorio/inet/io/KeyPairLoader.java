package com.elrorio.inet.io;

import com.elrorio.inet.CryptoException;
import com.elrorio.inet.DsaKeyCodec;
import com.elrorio.inet.DsaKeyPairParser;
import com.elrorio.inet.DsaKeyParser;
import com.elrorio.inet.DsaKeyParser2;
import com.elrorio.inet.KeyPairProvider;
import com.elrorio.inet.RsaKeyParser;
import com.elrorio.inet.RsaKeyFactory;
import com.elrorio.inet.RsaKeyFactory2;
import com.elrorio.inet.RsaKeyPairParser;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads KeyPairs by applying a number of registered KeyPairProviders.
 *
 */
public class KeyPairLoader {

    private static final int BUFFER_SIZE = 128;
    private final List providers = new ArrayList();
    private static final String[] messages = {decodeChars(toObfuscatedChars("")), decodeChars(toObfuscatedChars(""))};

    /**
     * Creates the KeyPairLoader preconfigured with known key encodings.
     */
    @SuppressWarnings({"unchecked"})
    public KeyPairLoader() {
        register(new RsaKeyFactory2());
        register(new DsaKeyParser2());
        register(new RsaKeyParser());
        register(new DsaKeyCodec());

        register(new RsaKeyPairParser());
        register(new DsaKeyPairParser());

        register(new RsaKeyFactory());
        register(new DsaKeyParser());
    }

    /**
     * Checks if the provided KeyPairProvider is registered.
     *
     * @param provider   KeyPairProvider to check
     * @return           True, if the KeyPairProvider was registered, false otherwise.
     * @throws IllegalArgumentException If provider is null.
     */
    public boolean isRegistered(KeyPairProvider provider) {
        Assert.notNull(provider);
        return providers.contains(provider);
    }

    /**
     * Registers the provided KeyPairProvider. Providers are applied in the
     * same order as they are registered.
     *
     * @param provider   KeyPairProvider to register.
     */
    public void register(KeyPairProvider provider) {
        Assert.isTrue(!isRegistered(provider), messages[1]);
        providers.add(provider);
    }

    /**
     * Removes the registration of the provided KeyPairProvider.
     *
     * @param provider   KeyPairProvider to unregister.
     */
    public void unregister(KeyPairProvider provider) {
        providers.remove(provider);
    }

    /**
     * Generates KeyPair object from its binary representation.
     *
     * @param blob                      Key file data.
     * @return                          KeyPair object.
     * @throws CryptoException          If none of the registered providers could load the key pair.
     * @throws IllegalArgumentException If blob parameter is null.
     */
    public KeyPair loadKeyPair(byte[] blob, String fileType) throws CryptoException {
        Assert.notNull(blob);
        Assert.notNull(fileType);

        for (Iterator i = providers.iterator(); i.hasNext();) {
            KeyPairProvider provider = (KeyPairProvider)i.next();

            try {
                return provider.generateKeyPair(blob, fileType);
            } catch (Exception ignored) {}
        }

        throw new CryptoException(messages[0]);
    }

    /**
     * Loads a KeyPair object from the provided InputStream object.
     *
     * @param in                         InputStream to read the data from.
     * @return                           KeyPair object.
     * @throws CryptoException           If none of the registered providers could load the key pair.
     * @throws IOException               If an I/O error occurs.
     * @throws IllegalArgumentException  If in parameter is null.
     */
    public KeyPair loadKeyPair(InputStream in, String fileType) throws CryptoException, IOException {
        Assert.notNull(in);
        Assert.notNull(fileType);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];

        for (int bytes = in.read(buf); bytes != -1; bytes = in.read(buf)) {
            output.write(buf, 0, bytes);
        }

        return loadKeyPair(output.toByteArray(), fileType);
    }

    /**
     * Loads a KeyPair object from the provided file.
     *
     * @param file                      File to read the data from.
     * @return                          KeyPair object.
     * @throws CryptoException          If none of the registered providers could load the key pair.
     * @throws IOException              If an I/O error occurs.
     */
    public KeyPair loadKeyPair(File file, String fileType) throws CryptoException, IOException {
        InputStream in = new FileInputStream(file);

        try {
            return loadKeyPair(in, fileType);
        } finally {
            IOTools.close(in);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '\u0045');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = '>'; break;
                case 1: key = 'w'; break;
                case 2: key = 'u'; break;
                case 3: key = '&'; break;
                default: key = 69;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
