/*
 * Persists a WebConfiguration as a properties file, with the PropertiesFile superclass doing the
 * I/O through a TransactedFileSource. write flattens the configuration into DataProperties, one
 * key per setting. read does the reverse and uses a default for each missing key. The key names
 * and the default address are decoded from character constants when the class is initialized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class WebConfigurationFile extends PropertiesFile {

    private static final String httpEnabledKey;
    private static final String httpAddressKey = decodeText(toKeyChars(""));
    private static final String httpPortKey;
    private static final String httpsEnabledKey;
    private static final String httpsAddressKey;
    private static final String httpsPortKey;
    private static final String keyAliasKey;
    private static final String excludedCiphersKey;
    private static final String lostPasswordEnabledKey;
    private static final String redirectHttpKey;
    /**
     * These ports are used only when reading a file that has no port entry; write always stores
     * the configured value.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;
    private static final String DEFAULT_ADDRESS = decodeText(toKeyChars(""));

    static {
        // The remaining keys are assigned here; each static final key must be assigned exactly
        // once during class initialization.
        httpPortKey = decodeText(toKeyChars(""));
        httpsEnabledKey = decodeText(toKeyChars(""));
        httpsPortKey = decodeText(toKeyChars(""));
        excludedCiphersKey = decodeText(toKeyChars(""));
        keyAliasKey = decodeText(toKeyChars(""));
        httpsAddressKey = decodeText(toKeyChars(""));
        redirectHttpKey = decodeText(toKeyChars(""));
        httpEnabledKey = decodeText(toKeyChars(""));
        lostPasswordEnabledKey = decodeText(toKeyChars(""));
    }

    public WebConfigurationFile(String pathname, FileResourceManager resourceManager) {
        // The pathname and resource manager are wrapped in a TransactedFileSource, which the
        // superclass uses for every read and write.
        super(new TransactedFileSource(pathname, resourceManager));
    }

    public void write(Object object) throws IOException {
        // Any argument that is not a WebConfiguration throws ClassCastException before anything is
        // written.
        WebConfiguration webConfiguration = (WebConfiguration) object;
        DataProperties properties = toProperties(webConfiguration);
        super.write(properties);
    }

    public Object read() throws IOException {
        // The superclass result is cast to Properties before it is converted.
        Properties properties = (Properties) super.read();
        return fromProperties(properties);
    }

    private DataProperties toProperties(WebConfiguration webConfiguration) {
        DataProperties properties = new DataProperties();
        properties.setProperty(httpEnabledKey, webConfiguration.getHttpEnabled());
        properties.setProperty(httpAddressKey, webConfiguration.getHttpAddress());
        properties.setProperty(httpPortKey, webConfiguration.getHttpPort());
        properties.setProperty(httpsEnabledKey, webConfiguration.getHttpsEnabled());
        properties.setProperty(httpsAddressKey, webConfiguration.getHttpsAddress());
        properties.setProperty(httpsPortKey, webConfiguration.getHttpsPort());
        properties.setProperty(keyAliasKey, webConfiguration.getKeyAlias());
        // The cipher array is joined into one value here and split in fromProperties with the same
        // separator argument; change the two calls together.
        properties.setProperty(excludedCiphersKey, StringTools.combine(webConfiguration.getExcludedCiphers(), ""));
        properties.setProperty(lostPasswordEnabledKey, webConfiguration.getLostPasswordEnabled());
        properties.setProperty(redirectHttpKey, webConfiguration.getRedirectHttp());
        return properties;
    }

    private WebConfiguration fromProperties(Properties properties) {
        DataProperties dataProperties = new DataProperties(properties);
        // Arguments must follow the WebConfiguration constructor order. Defaults for missing keys:
        // HTTP and HTTPS off, both addresses DEFAULT_ADDRESS, ports 80 and 443, lost-password on,
        // redirect off. The split's false flag is passed to StringTools.split unchanged.
        return new WebConfiguration(dataProperties.<Boolean>getProperty(httpEnabledKey, false),
                dataProperties.<String>getProperty(httpAddressKey, DEFAULT_ADDRESS),
                dataProperties.<Integer>getProperty(httpPortKey, DEFAULT_HTTP_PORT),
                dataProperties.<Boolean>getProperty(httpsEnabledKey, false),
                dataProperties.<String>getProperty(httpsAddressKey, DEFAULT_ADDRESS),
                dataProperties.<Integer>getProperty(httpsPortKey, DEFAULT_HTTPS_PORT),
                dataProperties.<String>getProperty(keyAliasKey, ""),
                StringTools.split(dataProperties.<String>getProperty(excludedCiphersKey, ""), "", false),
                dataProperties.<Boolean>getProperty(lostPasswordEnabledKey, true),
                dataProperties.<Boolean>getProperty(redirectHttpKey, false));
    }

    /**
     * Only a one-character array is pre-XORed with '<' (60); with the index-0 key 66 this gives a
     * net XOR of 60 ^ 66 = 126.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '<';
        }

        return chars;
    }

    // Decodes an XOR-masked string constant
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;

        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];

            // The key cycles with period five: 66, 93, 83, 77, 60. For example, index 9 gives 9 %
            // 5 = 4, so it is XORed with 60.
            switch (i % 5) {
                case 0:
                    ch = (char) (ch ^ 66);
                    break;

                case 1:
                    ch = (char) (ch ^ 93);
                    break;

                case 2:
                    ch = (char) (ch ^ 83);
                    break;

                case 3:
                    ch = (char) (ch ^ 77);
                    break;

                default:
                    ch = (char) (ch ^ '<');
                    break;
            }

            target[index] = ch;
        }

        // The result is interned, so equal keys share one String instance.
        return (new String(buffer)).intern();
    }
}
