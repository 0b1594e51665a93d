package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * <p>SSL configuration classes provide a root class for loading<br>
 * and managing certificates for SSL connections</p>
 */

public class SslConfig {

    protected static final String defaultProtocol;
    protected static final String defaultAlgorithm;
    protected static final String defaultProviderName;
    protected static final String defaultKeyStoreType;
	protected String protocol;
    protected String algorithm;
    protected String keyStoreProvider = null;
    protected String sslProvider = null;
    protected String managerProvider = null;
    protected String keyStoreType = defaultKeyStoreType;
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = defaultTrustManagers();

    protected static TrustManager[] defaultTrustManagers() {
        return null;
    }

    /**
     * Constructs an SSL configuration
     *
     * @param protocol the SSL protocol
     * @param algoritm the algorithm for the key manager factory
     */
    public SslConfig(String protocol, String algoritm, String sslProvider) {
        Assert.notNull(protocol);
        Assert.notNull(algoritm);
        this.protocol = protocol;
        this.algorithm = algoritm;
        this.sslProvider = sslProvider;
    }

    /**
     * Constructs an SSL configuration with the default protocol and algorithm
     */
    public SslConfig() {
        this(defaultProtocol, defaultAlgorithm,null);
    }

    /**
     * Returns the SSL protocol
     *
     * @return the SSL protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the SSL protocol
     *
     * @param protocol the SSL protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the algorithm for the key manager factory
     *
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets the algorithm for the key manager factory
     *
     * @param algorithm the algorithm
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the keystore type
     *
     * @return the keystore type
     */
    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * Sets the keystore type
     *
     * @param type the keystore type
     */
    public void setKeyStoreType(String type) {
        Assert.notNull(type);
        try {
        	if (StringTools.isValidString(keyStoreProvider)) {
        		KeyStore.getInstance(type, keyStoreProvider);
        	} else {
        		KeyStore.getInstance(type);
        	}
            keyStoreType = type;
        } catch (Exception ex) { throw new IllegalArgumentException(messages[1] + type); }
    }

    /**
     * Loads the keystore from a file
     *
     * @param file     the keystore file name
     * @param password the password to the file
     */
    public void loadKeyManagers(String file, String password) throws FtpClientException {
        Assert.notNull(file);
        Assert.isTrue(file.length() > 0, messages[0]);
        Assert.notNull(password);
        try {
            KeyStore keyStore;
        	if (StringTools.isValidString(keyStoreProvider)) {
            	keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            } else {
            	keyStore = KeyStore.getInstance(keyStoreType);
            }
            KeyManagerFactory manFact;
            if (StringTools.isValidString(managerProvider)) {
                manFact = KeyManagerFactory.getInstance(algorithm, managerProvider);
            } else {
                manFact = KeyManagerFactory.getInstance(algorithm);
            }
            keyStore.load(new FileInputStream(file), password.toCharArray());
            manFact.init(keyStore, password.toCharArray());
            keyManagers = manFact.getKeyManagers();
        } catch (Exception ex) { throw new FtpClientException(ex.getMessage(),ex); }
    }

    /**
     * Initializes the key manager from an already loaded keystore
     *
     * @param keyStore     the keystore
     * @param keyPassword  the password to the store
     */
    public void initKeyManagers(KeyStore keyStore, String keyPassword) throws FtpClientException {
        try {
            KeyManagerFactory manFact;
            if (StringTools.isValidString(managerProvider)) {
                manFact = KeyManagerFactory.getInstance(algorithm, managerProvider);
            } else {
                manFact = KeyManagerFactory.getInstance(algorithm);
            }
            manFact.init(keyStore, keyPassword.toCharArray());
            keyManagers = manFact.getKeyManagers();
        } catch (Exception ex) { throw new FtpClientException(ex.getMessage(),ex); }
    }

    /**
     * Loads the trust manager from a keystore file
     *
     * @param trustFileName the trust manager keystore filename
     * @param trustPassword the trust manager keystore password
     */
    public void loadTrustManagers(String trustFileName, String trustPassword) throws FtpClientException {
        Assert.notNull(trustFileName);
        Assert.isTrue(trustFileName.length() > 0, messages[0]);
        Assert.notNull(trustPassword);
        try {
            KeyStore keyStore;
            if (StringTools.isValidString(keyStoreProvider)) {
                keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            } else {
                keyStore = KeyStore.getInstance(keyStoreType);
            }
            TrustManagerFactory trustFactory;
            if (StringTools.isValidString(managerProvider)) {
                trustFactory = TrustManagerFactory.getInstance(algorithm, managerProvider);
            } else {
                trustFactory = TrustManagerFactory.getInstance(algorithm);
            }
            keyStore.load(new FileInputStream(trustFileName),
                          trustPassword.toCharArray());
            trustFactory.init(keyStore);
            trustManagers = trustFactory.getTrustManagers();
        } catch (Exception ex) { throw new FtpClientException(ex.getMessage(),ex); }
    }

    /**
     * Initializes the trust managers from an already loaded keystore
     *
     * @param store the keystore
     */
    public void initTrustManagers(KeyStore store) throws FtpClientException {
        try {
            TrustManagerFactory trustFactory;
            if (StringTools.isValidString(managerProvider)) {
                trustFactory = TrustManagerFactory.getInstance(algorithm, managerProvider);
            } else {
                trustFactory = TrustManagerFactory.getInstance(algorithm);
            }
            trustFactory.init(store);
            trustManagers = trustFactory.getTrustManagers();
        } catch (Exception ex) { throw new FtpClientException(ex.getMessage(),ex); }
    }

    /**
     * Creates a new SSL context from this instance
     *
     * @return        sslContext
     */
    public SSLContext createContext() throws FtpClientException {
        try {
            SSLContext sslContext;
            if (StringTools.isValidString(sslProvider)) {
                sslContext = SSLContext.getInstance(protocol, sslProvider );
            } else {
                sslContext = SSLContext.getInstance(protocol);
            }
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext;
        } catch (Exception ex) { throw new FtpClientException(ex.getMessage(),ex); }
    }

    /**
     * Returns the manager provider
     *
     * @return managerProvider
     */
    public String getManagerProvider() {
        return managerProvider;
    }

    /**
     * Sets the manager provider
     *
     * @param managerProvider
     */
    public void setManagerProvider(String managerProvider) {
        this.managerProvider = managerProvider;
    }

    /**
     * Returns the key store provider
     *
     * @return key store provider
     */
    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    /**
     * Sets the key store provider
     *
     * @param keyStoreProvider
     */
    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }

    /**
     * Returns the security provider
     *
     * @return ssl provider
     */
    public String getSslProvider() {
        return sslProvider;
    }

    /**
     * Sets the security provider
     *
     * @param sslProvider
     */
    public void setSslProvider(String sslProvider) {
        this.sslProvider = sslProvider;
    }

	private static final String[] messages;

    private static char[] mask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an embedded string constant
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    static {
        defaultKeyStoreType = unmask(mask(""));
        defaultProviderName = unmask(mask(""));
        defaultAlgorithm = unmask(mask(""));
        defaultProtocol = unmask(mask(""));
        messages = new String[]{unmask(mask("")), unmask(mask(""))};
}
}
