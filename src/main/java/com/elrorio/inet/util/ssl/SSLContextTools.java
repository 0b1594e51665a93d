/*
 * Builds SSLContext objects from key stores, key store files, or an in-memory key with
 * certificates. Public static defaults give the key/trust manager algorithm, the provider and the
 * key store type; initDefaults can replace them from a properties file, and later calls read
 * whatever values are current. The create overloads all end in create(protocol, keyManagers,
 * trustManagers, provider). The key store variants take key managers and trust managers from the
 * same KeyStore, and the alias variants wrap each X509 key manager in a KeyManager built with that
 * alias. A provider argument that is not a valid string is replaced by DEFAULT_PROVIDER, and if
 * that is not valid either, the lookup is done without a provider.
 */
package com.elrorio.inet.util.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

public final class SSLContextTools
{
    /**
     * These three are not final, so values set by initDefaults apply to every later call in the
     * process.
     */
    public static String X509_ALGORITHM = unmaskString(maskChars(""));
    public static String DEFAULT_PROVIDER = unmaskString(maskChars(""));
    public static String DEFAULT_KEYSTORE = unmaskString(maskChars(""));
    /**
     * Returned by getTrustManagers when the factory yields no trust managers.
     */
    public static final TrustManager[] DEFAULT_TRUST_MANAGERS;

    static
    {
        DEFAULT_TRUST_MANAGERS = new TrustManager[]
        {
                new NullTrustManager()
        };
    }

    /**
     * A key missing from the file keeps the current value. If reading the file throws, nothing is
     * assigned and the failure is logged at CONFIG.
     */
    public static void initDefaults(String path)
    {
        try
        {
            Properties _props = (Properties) new PropertiesFile(new FileSource(path)).read();
            X509_ALGORITHM = _props.getProperty(settings[4], X509_ALGORITHM);
            DEFAULT_PROVIDER = _props.getProperty(settings[2], DEFAULT_PROVIDER);
            DEFAULT_KEYSTORE = _props.getProperty(settings[3], DEFAULT_KEYSTORE);
        }
        catch (Exception e)
        {
            Logger.getLogger(settings[1]).log(Level.CONFIG, settings[5], e);
        }
    }

    public static javax.net.ssl.KeyManager[] getKeyManagers(KeyStore keyStore, char[] keystorePassword, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException
    {
        String _provider = adjustProvider(provider);
        // Naming a provider that is not installed throws NoSuchProviderException rather than
        // falling back.
        KeyManagerFactory _factory = StringTools.isValidString(_provider) ? KeyManagerFactory.getInstance(X509_ALGORITHM, _provider) : KeyManagerFactory.getInstance(X509_ALGORITHM);
        // The password must recover the private keys in the store, otherwise init throws
        // UnrecoverableKeyException.
        _factory.init(keyStore, keystorePassword);
        return _factory.getKeyManagers();
    }

    /**
     * Returns a new array with the same length and order. X509 managers are wrapped with host,
     * others are passed through, and the input array is left as it is.
     */
    public static javax.net.ssl.KeyManager[] getKeyManagers(javax.net.ssl.KeyManager[] managers, String host)
    {
        Assert.notNull(managers);
        Assert.isValidString(host);
        javax.net.ssl.KeyManager[] result = new javax.net.ssl.KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++)
        {
            javax.net.ssl.KeyManager manager = managers[i];
            if(manager instanceof X509KeyManager)
                result[i] = new KeyManager((X509KeyManager) manager, host);
            else
                result[i] = manager;
        }
        return result;
    }

    public static TrustManager[] getTrustManagers(KeyStore keyStore, String provider) throws NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException
    {
        String _provider = adjustProvider(provider);
        TrustManagerFactory _factory = StringTools.isValidString(_provider) ? TrustManagerFactory.getInstance(X509_ALGORITHM, _provider) : TrustManagerFactory.getInstance(X509_ALGORITHM);
        _factory.init(keyStore);
        TrustManager _managers[] = _factory.getTrustManagers();
        // If the factory returns an empty array, the shared default managers are returned instead.
        return _managers.length <= 0 ? DEFAULT_TRUST_MANAGERS : _managers;
    }

    public static KeyStore getKeyStore(String alias, PrivateKey privateKey, Certificate[] certificates, Certificate[] trustedCertificates, String provider) throws KeyStoreException
    {
        // The key is stored with an empty password, and trusted certificates get aliases from
        // their index, so two certificates become "0" and "1".
        KeyStore _ks = KeyStoreTools.createNew(DEFAULT_KEYSTORE, provider);
        _ks.setKeyEntry(alias, privateKey, new char[0], certificates);
        for (int i = 0; i < trustedCertificates.length; i++)
            _ks.setCertificateEntry(Integer.toString(i), trustedCertificates[i]);
        return _ks;
    }

    public static SSLContext create(String protocol, javax.net.ssl.KeyManager[] keyManagers, TrustManager[] trustManagers, String provider) throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException
    {
        String _provider = adjustProvider(provider);
        SSLContext _ctx = StringTools.isValidString(_provider) ? SSLContext.getInstance(protocol, _provider) : SSLContext.getInstance(protocol);
        // Each context gets its own SecureRandom.
        _ctx.init(keyManagers, trustManagers, new SecureRandom());
        return _ctx;
    }

    public static SSLContext create(String protocol, KeyStore keyStore, char[] keystorePassword, String alias, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
            KeyManagementException
    {
        // The inner call loads every key manager from the store and the outer one wraps them with
        // alias; trust managers come from the same store.
        return create(
                protocol,
                getKeyManagers(getKeyManagers(keyStore, keystorePassword, provider), alias),
                getTrustManagers(keyStore, provider),
                provider);
    }

    public static SSLContext create(String protocol, KeyStore keyStore, char[] keystorePassword, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
            KeyManagementException
    {
        return create(
                protocol,
                getKeyManagers(keyStore, keystorePassword, provider),
                getTrustManagers(keyStore, provider),
                provider);
    }

    public static SSLContext create(String protocol, String keyStorePath, char[] keyStorePassword, String alias, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
            IOException, CertificateException, KeyManagementException
    {
        // The same password opens the file and recovers the keys.
        return create(protocol, KeyStoreTools.load(keyStorePath, keyStorePassword), keyStorePassword, alias, provider);
    }

    public static SSLContext create(String protocol, String keyStorePath, char[] keyStorePassword, String provider)
            throws NoSuchAlgorithmException, IOException, CertificateException, KeyStoreException, NoSuchProviderException, KeyManagementException, UnrecoverableKeyException
    {
        return create(protocol, KeyStoreTools.load(keyStorePath, keyStorePassword), keyStorePassword, provider);
    }

    public static SSLContext create(String protocol, PrivateKey key, Certificate[] certificates, Certificate[] trustedCertificates, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, KeyStoreException
    {
        // settings[0] is both the alias the key is stored under and the alias passed to the
        // wrapper. The empty password matches the empty key password set in getKeyStore, so the
        // key can be recovered.
        return create(
                protocol,
                getKeyStore(settings[0], key, certificates, trustedCertificates, provider),
                new char[0],
                settings[0],
                provider);
    }

    private static String adjustProvider(String provider)
    {
        return StringTools.isValidString(provider) ? provider : DEFAULT_PROVIDER;
    }

    /**
     * Index 0 is the key alias, 1 the logger name, 2 to 4 the property keys for provider, key
     * store type and algorithm, and 5 the log message.
     */
    private static final String[] settings;
    static
    {
        settings = new String[] {
                unmaskString(maskChars("")),
                unmaskString(maskChars("")),
                unmaskString(maskChars("")),
                unmaskString(maskChars("")),
                unmaskString(maskChars("")),
                unmaskString(maskChars(""))
        };
    }

    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x71;
        return _chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, e.g. index 4 takes the default
     * branch and uses 0x71; the result is interned.
     */
    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x7f;
                    break;

                case 1:
                    _chars[i] ^= 0x41;
                    break;

                case 2:
                    _chars[i] ^= 0x4a;
                    break;

                case 3:
                    _chars[i] ^= 0x21;
                    break;

                default:
                    _chars[i] ^= 0x71;
            }
        }
        return new String(_chars).intern();
    }
}
