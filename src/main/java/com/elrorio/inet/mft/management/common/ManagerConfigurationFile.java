/*
 * Saves and loads a ManagerConfiguration as a properties file, optionally inside a file
 * transaction. The constructor picks a transacted source when a resource manager is given and a
 * plain file source otherwise. It wraps that source in a PropertiesFile, which also receives the
 * password key and a Blowfish crypter built at class load. write flattens the configuration into
 * typed properties under five keys. read reverses this, falling back to defaults for absent keys.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class ManagerConfigurationFile implements DataFile {
    private static final String HOST_KEY;
    private static final String PORT_KEY;
    private static final String PASSWORD_KEY;
    private static final String TIMEOUT_KEY;
    private static final String LOG_KEY;
    /**
     * Blowfish crypter whose key comes from StringTools.encode applied to two decoded constants;
     * one instance is shared by every file object.
     */
    private static final StringCrypter CRYPTER;

    static {
        HOST_KEY = unmask(toMaskedChars(""));
        PORT_KEY = unmask(toMaskedChars(""));
        TIMEOUT_KEY = unmask(toMaskedChars(""));
        PASSWORD_KEY = unmask(toMaskedChars(""));
        LOG_KEY = unmask(toMaskedChars(""));
        CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(unmask(toMaskedChars("")), unmask(toMaskedChars(""))));
    }

    private final DataFile file;

    public ManagerConfigurationFile(String fileName, FileResourceManager resourceManager) {
        // A null resource manager selects plain file access; any other value routes reads and
        // writes through that transaction manager.
        FileSource fileSource =
            resourceManager != null
                ? new TransactedFileSource(fileName, resourceManager) : new FileSource(fileName)
        ;
        // Only the password key is listed alongside the crypter; the host, port, timeout and debug
        // keys are not in that array.
        file = new PropertiesFile(fileSource, new String[] {PASSWORD_KEY}, CRYPTER);
    }

    public boolean isAvailable() {
        return file.isAvailable();
    }

    public void write(Object data) throws IOException {
        // The argument must be a ManagerConfiguration; any other type fails with
        // ClassCastException before anything is written.
        file.write(config2Properties((ManagerConfiguration)data));
    }

    public Object read() throws IOException {
        // Casts the wrapped file's result to Properties before converting it, so the wrapped file
        // must return a Properties object.
        return properties2Config((Properties)file.read());
    }
    
    private Properties config2Properties(ManagerConfiguration config) {
        DataProperties result = new DataProperties();
        result.setProperty(HOST_KEY, config.getHost());
        // Typed setProperty overloads store int, long and boolean values, which properties2Config
        // reads back with matching typed getters.
        result.setProperty(PORT_KEY, config.getPort());
        result.setProperty(PASSWORD_KEY, config.getPassword());
        result.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        result.setProperty(LOG_KEY, config.getDebug());
        return result;
    }

    private static final String label = unmask(toMaskedChars(""));
    private ManagerConfiguration properties2Config(Properties props) throws IOException {
        DataProperties dps = new DataProperties(props);
        // Missing keys fall back to a decoded default host, port 20880, timeout 0 and debug false;
        // the values go through the constructor, which does not run the setter range checks.
        return new ManagerConfiguration(
            dps.getProperty(HOST_KEY, label),
            dps.getProperty(PORT_KEY, 20880),
            dps.getProperty(PASSWORD_KEY, ""),
            dps.getProperty(TIMEOUT_KEY, 0),
            dps.getProperty(LOG_KEY, false)
        );
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // Per-class five-key XOR cycle over character positions, interned afterwards.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
