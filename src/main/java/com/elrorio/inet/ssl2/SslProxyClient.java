package com.elrorio.inet.ssl2;

import com.elrorio.inet.socket.ConnectionException2;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import javax.net.ssl.SSLContext;

/**
 * SslProxyClient establishes SSL connections, directly or through a proxy.
 *
 */
public class SslProxyClient extends SocketConnection2 {

  private SSLContext sslContext = null;
  private String keyStorePath = null;
  private String keyStorePassword = null;
  private String keyStoreType = null;
  private String trustStorePath = null;
  private String trustStorePassword = null;
  private String trustStoreType = null;

  private static final int defaultProxyPort = 1080;
  private static final String defaultProxyType = decodeString(stringToChars(""));

  private String proxyHost2 = null;
  private int proxyPort2 = defaultProxyPort;
  private String proxyUser2 = null;
  private String proxyPassword2 = null;
  private String proxyType2 = defaultProxyType;

  /**
   * Constructor that takes a host and a port to connect
   * @param host Host to connect
   * @param port Port of host to connect
   */
  public SslProxyClient(String host, int port) {
    super(host, port);
  }

  /**
   * Constructor that takes a host and port to connect using specified SSLContext object
   * @param host Host to connect
   * @param port Port of host to connect
   * @param sslContext SSL context for this connection
   */
  public SslProxyClient(String host, int port, SSLContext sslContext) {
    this(host, port);
    this.sslContext = sslContext;
  }

  /**
   * Constructor that takes a host, a port and a connection timeout
   * @param host Host to connect
   * @param port Port of host to connect
   * @param connectTimeout Amount of time to wait before timeout
   */
  public SslProxyClient(String host, int port, int connectTimeout) {
    this(host, port, connectTimeout, null);
  }

  /**
   * Constructor that takes a host, a port and a connection timeout using specified SSLContext object
   * @param host Host to connect
   * @param port Port of host to connect
   * @param connectTimeout Amount of time to wait before timeout
   * @param sslContext SSL context for this connection
   */
  public SslProxyClient(String host, int port, int connectTimeout, SSLContext sslContext) {
    super(host, port, connectTimeout);
    int count = SslSocketUpgrader.instanceCount;
    this.sslContext = sslContext;
    if (Event.flag) {
      count++;
      SslSocketUpgrader.instanceCount = count;
    }
  }

  /**
   * Sets the keystore path and pass
   * @param keyStorePath Keystore file path
   * @param keyStorePassword Keystore password
   */
  public void setKeyStore(String keyStorePath, String keyStorePassword) {
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
  }

  /**
   * Sets the keystore path, pass and type
   * @param keyStorePath Keystore file path
   * @param keyStorePassword Keystore password
   * @param keyStoreType Keystore type
   */
  public void setKeyStore(String keyStorePath, String keyStorePassword, String keyStoreType) {
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
    this.keyStoreType = keyStoreType;
  }

  /**
   * Sets the truststore path and pass
   * @param trustStorePath Truststore file path
   * @param trustStorePassword Truststore password
   */
  public void setTrustStore(String trustStorePath, String trustStorePassword) {
    this.trustStorePath = trustStorePath;
    this.trustStorePassword = trustStorePassword;
  }

  /**
   * Sets the truststore path, pass and type
   * @param trustStorePath Truststore file path
   * @param trustStorePassword Truststore password
   * @param trustStoreType Truststore type
   */
  public void setTrustStore(String trustStorePath, String trustStorePassword, String trustStoreType) {
    this.trustStorePath = trustStorePath;
    this.trustStorePassword = trustStorePassword;
    this.trustStoreType = trustStoreType;
  }

  /**
   * Sets the credentials of the proxy (if requires authentication)
   * @param proxyUser2 Proxy user name
   * @param proxyPassword2 Proxy user password
   */
  public void setProxyCredentials(String proxyUser2, String proxyPassword2) {
    this.proxyUser2 = proxyUser2;
    this.proxyPassword2 = proxyPassword2;
  }

  /**
   * Configures proxy connection
   * @param proxyHost2 Proxy server host
   * @param proxyPort2 Proxy server port
   */
  public void setProxy(String proxyHost2, int proxyPort2) {
    this.proxyHost2 = proxyHost2;
    this.proxyPort2 = proxyPort2;
  }
  /**
   * Configures proxy to be connected
   * @param proxyType2 Proxy server type. Look into TimedSocket for supported types
   */
  public void setProxyType(String proxyType2) {
    this.proxyType2 = proxyType2;
  }

  /**
   * Resets the proxy configuration to default settings
   */
  public void resetProxy() {
    setProxyCredentials(null, null);
    setProxy(null, defaultProxyPort);
    setProxyType(defaultProxyType);
  }

  /**
   * Connects to the specified host (directly or via proxy)
   * @throws ConnectionException2 Thrown when the client encounters any error while connecting to the server
   */
  public void connect() throws ConnectionException2 {
    int count = SslSocketUpgrader.instanceCount;
    try {
      if (proxyHost2 == null) {
        socket = TimedSocket.getSocket(host, port, connectTimeout);
        if (count != 0) {
          Event.flag = !Event.flag;
          socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost2, proxyPort2, proxyUser2,
                                         proxyPassword2, proxyType2);
        }
      }
      else {
        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost2, proxyPort2, proxyUser2,
                                       proxyPassword2, proxyType2);
      }

      if (readTimeout > 0)
        socket.setSoTimeout(readTimeout);

      SslSocketUpgrader sslSocketUpgrader = new SslSocketUpgrader(socket, sslContext);
      if (keyStorePath != null && keyStorePassword != null)
        sslSocketUpgrader.loadKeyManagers(keyStorePath, keyStorePassword, keyStoreType);
      if (trustStorePath != null && trustStorePassword != null)
        sslSocketUpgrader.loadTrustManagers(trustStorePath, trustStorePassword, trustStoreType);

      socket = sslSocketUpgrader.wrapSocket();

      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();

      fireConnected();
    }
    catch (Exception e) {
      throw new ConnectionException2(e.getMessage(), e);
    }
  }

  /**
   * Disconnects from the specified host, if it is connected
   * @throws ConnectionException2 Thrown when there is an error in disconnecting from host
   */
  public void disconnect() throws ConnectionException2 {
    synchronized (this) {
      try {
        socket.close();
        fireDisconnected();
      }
      catch (Exception e) {
        throw new ConnectionException2(e.getMessage(), e);
      }
    }
  }

  private static char[] stringToChars(String xorString) {
    char[] chars = xorString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 8);
    }
    return chars;
  }

  private static String decodeString(char[] bytes) {
    int pos = 0;
    int len = bytes.length;
    while (pos < len) {
      char key;
      switch (pos % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 26;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 8;
          break;
      }
      bytes[pos] = (char) (bytes[pos] ^ key);
      ++pos;
    }
    return new String(bytes).intern();
  }
}
