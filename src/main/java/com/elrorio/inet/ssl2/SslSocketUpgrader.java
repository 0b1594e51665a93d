/*
 * Upgrades an already connected plain socket to an SSL socket. Callers build it with the socket
 * and an optional SSLContext, may call loadKeyManagers and loadTrustManagers to fill the key and
 * trust manager arrays from store files, then call wrapSocket. When no context was given,
 * wrapSocket builds one from those arrays, so loading must happen before it; a supplied context
 * leaves the loaded arrays unused.
 */
package com.elrorio.inet.ssl2;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SslSocketUpgrader provides capability to upgrade plain socket into
 * SSL encrypted socket.
 *
 */
public class SslSocketUpgrader {

  protected static final String defaultProtocol = deobfuscate(toObfuscatedChars(""));
  protected static final String defaultAlgorithm = deobfuscate(toObfuscatedChars(""));
  protected static final String defaultKeyStoreType = deobfuscate(toObfuscatedChars(""));

  protected String protocol          = defaultProtocol;
  /**
   * The same algorithm name is passed to KeyManagerFactory in loadKeyManagers and to
   * TrustManagerFactory in loadTrustManagers.
   */
  protected String algorithm         = defaultAlgorithm;
  protected String keyStoreType      = defaultKeyStoreType;
  protected String trustStoreType    = defaultKeyStoreType;

  protected KeyManager[] keyManagers     = null;
  protected TrustManager[] trustManagers = createTrustManagers();

  private Socket socket = null;
  private SSLContext sslContext = null;

  public static int instanceCount;

  /**
   * Constructor
   * @param socket Service socket (not encrypted).
   * @param sslContext SSLContext object.
   */
  public SslSocketUpgrader(Socket socket, SSLContext sslContext) {
    this.socket = socket;
    this.sslContext = sslContext;
  }

  /**
   * Converts plain socket into SSL-encrypted socket.  After upgrade, the new
   * socket will be assigned to the socket variable.
   */
  public Socket wrapSocket() throws Exception {
    // The context is built here from whatever managers were loaded. The layered socket then reuses
    // the open connection with autoClose true, so closing it also closes the plain socket.
    // startHandshake makes handshake failures throw from this method rather than on the first read
    // or write.
    if (sslContext == null)
      sslContext = createSslContext();
    // create SSL socket, connection
    socket = sslContext.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true);

    ((SSLSocket)socket).startHandshake();
    // The returned SSL socket has also replaced the stored plain socket.
    return socket;
  }

  // trust managers used when no truststore has been loaded; null selects the platform's default trust managers
  protected static TrustManager[] createTrustManagers() {
    return null;
  }

    public void loadKeyManagers(String keyStorePath, String keyStorePassword, String keyStoreType) throws Exception {
    Assert.notNull(keyStorePath);
    // Assert rejects a null path or password before any file is opened, and an empty path fails
    // with pathRequiredMessage.
    Assert.isTrue(keyStorePath.length() > 0, pathRequiredMessage);
    Assert.notNull(keyStorePassword);

    this.keyStoreType = keyStoreType;
    // A null type falls back to defaultKeyStoreType, so the field always records the type actually
    // used to open the store.
    if (keyStoreType == null) {
      this.keyStoreType = defaultKeyStoreType;
    }

    KeyStore keyStore = KeyStore.getInstance(this.keyStoreType);
    keyStore.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
    // The same password both unlocks the store file and recovers the private keys inside it.
    kmf.init(keyStore, keyStorePassword.toCharArray());

    keyManagers = kmf.getKeyManagers();
  }

  public void loadKeyManagers(String keyStorePath, String keyStorePassword) throws Exception {
    loadKeyManagers(keyStorePath, keyStorePassword, defaultKeyStoreType);
  }

  public void loadTrustManagers(String trustStorePath, String trustStorePassword, String trustStoreType) throws Exception {
    Assert.notNull(trustStorePath);
    Assert.isTrue(trustStorePath.length() > 0, pathRequiredMessage);
    Assert.notNull(trustStorePassword);

    this.trustStoreType = trustStoreType;
    if (trustStoreType == null) {
      this.trustStoreType = defaultKeyStoreType;
    }

    KeyStore keyStore = KeyStore.getInstance(this.trustStoreType);
    keyStore.load(new FileInputStream(trustStorePath), trustStorePassword.toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
    // Trust managers take no password here; the password only unlocks the store file.
    tmf.init(keyStore);

    trustManagers = tmf.getTrustManagers();
  }

  public void loadTrustManagers(String trustStorePath, String trustStorePassword) throws Exception {
    loadTrustManagers(trustStorePath, trustStorePassword, defaultKeyStoreType);
  }

  public SSLContext createSslContext() throws Exception {
    SSLContext sc = SSLContext.getInstance(protocol);
    // Either array may still be null when nothing was loaded, and SSLContext.init then uses the
    // installed providers' default managers for that side.
    sc.init(keyManagers, trustManagers, new SecureRandom());

    return sc;
  }

  private static final String pathRequiredMessage = deobfuscate(toObfuscatedChars(""));

  private static char[] toObfuscatedChars(String plainText) {
    char[] chars = plainText.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x3a);
    }
    return chars;
  }

  private static String deobfuscate(char[] bytes) {
    int pos = 0;
    int len = bytes.length;
    while (pos < len) {
      char key;
      // The key cycles with position mod 5, so positions 0 and 5 share 57 and position 4 uses 58.
      // The result is interned so equal strings share one instance.
      switch (pos % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 58;
          break;
      }
      bytes[pos] = (char)(bytes[pos] ^ key);
      ++pos;
    }
    return new String(bytes).intern();
  }
}
