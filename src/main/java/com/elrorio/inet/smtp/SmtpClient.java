package com.elrorio.inet.smtp;

import com.elrorio.inet.smtp2.SmtpException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.ssl2.SslProxyClient;
import com.elrorio.inet.ssl2.SslSocketUpgrader;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * SmtpClient extends com.elrorio.inet.smtp2.SmtpClient with the ability
 * to establish SSL-encrypted connections.
 *
 */
public class SmtpClient extends com.elrorio.inet.smtp2.SmtpClient {

  private SocketConnection2 connection = null;

  private SSLContext sslContext = null;
  
  private String keyStorePath = null;
  private String keyStorePassword = null;
  private String keyStoreType = null;
  private String trustStorePath = null;
  private String trustStorePassword = null;
  private String trustStoreType = null;

  private static final int defaultProxyPort = 1080;
  private static final String defaultProxyType2 = decodeString(xorChars(""));

  private String proxyHost3 = null;
  private int proxyPort3 = defaultProxyPort;
  private String proxyUser3 = null;
  private String proxyPassword3 = null;
  private String proxyType3 = defaultProxyType2;

  private int securityMode = SECURITY_SSL;

  /**
   * The SSL SMTP client security mode constant.
   */
  public static final int SECURITY_SSL = 0;
  /**
   * The STARTTLS SMTP client security mode constant.
   */
  public static final int SECURITY_STARTTLS = 1;

  /**
   * The default secure SMTP port.
   */
  public static final int DEFAULT_SMTPS_PORT = 465;

  /**
   * Constructor that takes a host to connect
   * @param host Host to connect
   */
  public SmtpClient(String host) {
    this(host, DEFAULT_SMTPS_PORT);
  }
  /**
   * Constructor that takes a host and a port number that the remote host
   * @param host Host to connect
   * @param port Port number of host to connect
   */
  public SmtpClient(String host, int port) {
    super(host);
    int count = constructionCount;
    setPort(port);
    if (count != 0) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * Sets the keystore path and pass
   * @param keyStorePath Keystore file path
   * @param keyStorePassword  Keystore pass
   */
  public void setKeyStore(String keyStorePath, String keyStorePassword) {
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
  }

  /**
   * Sets the keystore path, pass and type
   * @param keyStorePath Keystore file path
   * @param keyStorePassword  Keystore pass
   * @param keyStoreType  Keystore type
   */
  public void setKeyStore(String keyStorePath, String keyStorePassword, String keyStoreType) {
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
    this.keyStoreType = keyStoreType;
  }

  /**
   * Sets the secure mode. SECURITY_SSL and SECURITY_STARTTLS are supported.
   * @param mode Secure connection mode of the server.
   */
  public void setSecurityMode(int mode) {
    securityMode = mode;
  }

  /**
   * Returns the secure mode of the server. SECURITY_SSL and SECURITY_STARTTLS
   * are supported.
   * @return Secure connection mode of the server.
   */
  public int getSecurityMode() {
    return securityMode;
  }

  /**
   * Sets the SSLContext object to establish connections.
   * @param sslContext SSL context.
   */
  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  /**
   * Sets the truststore path and pass
   * @param trustStorePath Truststore file path
   * @param trustStorePassword  Truststore pass
   */
  public void setTrustStore(String trustStorePath, String trustStorePassword) {
    this.trustStorePath = trustStorePath;
    this.trustStorePassword = trustStorePassword;
  }

  /**
   * Sets the truststore path, pass and type
   * @param trustStorePath Truststore file path
   * @param trustStorePassword  Truststore pass
   * @param trustStoreType  Truststore type
   */
  public void setTrustStore(String trustStorePath, String trustStorePassword, String trustStoreType) {
    this.trustStorePath = trustStorePath;
    this.trustStorePassword = trustStorePassword;
    this.trustStoreType = trustStoreType;
  }
  
  /**
   *
   * Sets the credentials of the proxy (if requires authentication)
   * @param proxyUser3 Proxy user name
   * @param proxyPassword3 Proxy user password
   */
  public void setProxyCredentials(String proxyUser3, String proxyPassword3) {
    this.proxyUser3 = proxyUser3;
    this.proxyPassword3 = proxyPassword3;
  }

  /**
   * Configures proxy connection
   * @param proxyHost3 Proxy server host
   * @param proxyPort3 Proxy server port
   */
  public void setProxy(String proxyHost3, int proxyPort3) {
    this.proxyHost3 = proxyHost3;
    this.proxyPort3 = proxyPort3;
  }
  /**
   * Configures proxy to be connected
   * @param proxyType3 Proxy server type. Look into TimedSocket for supported types
   */
  public void setProxyType(String proxyType3) {
    this.proxyType3 = proxyType3;
  }

  /**
   * Resets the proxy configuration to default settings
   */
  public void resetProxy() {
    setProxyCredentials((String) null, (String) null);
    setProxy((String) null, defaultProxyPort);
    setProxyType(defaultProxyType2);
  }

  /**
   * Connects to the remote host, performs a SSL handshake, and reads an initial response,
   * @throws SmtpException Thrown when the client or server encounters a problem
   */
  public void connect() throws SmtpException {
    int count = constructionCount;
    try {
      if (securityMode == SECURITY_SSL) {
        connection = new SslProxyClient(host, port, connectTimeout, sslContext);
        if (proxyHost3 != null) {
          connection.setProxy(proxyHost3, proxyPort3);
          connection.setProxyCredentials(proxyUser3, proxyPassword3);
          connection.setProxyType(proxyType3);
        }

        if (trustStorePath != null && trustStorePassword != null)
          ((SslProxyClient)connection).setTrustStore(trustStorePath, trustStorePassword, trustStoreType);
        if (keyStorePath != null && keyStorePassword != null)
          ((SslProxyClient)connection).setKeyStore(keyStorePath, keyStorePassword, keyStoreType);

        connection.setReadTimeout(readTimeout);
        ((SslProxyClient)connection).connect();
      }
      if (securityMode != SECURITY_SSL || count != 0) {  // SECURITY_STARTTLS
        connection = new SocketConnection2(host, port, connectTimeout);
        if (proxyHost3 != null) {
          connection.setProxy(proxyHost3, proxyPort3);
          connection.setProxyCredentials(proxyUser3, proxyPassword3);
          connection.setProxyType(proxyType3);
        }

        connection.setReadTimeout(readTimeout);
        connection.connect();
      }

      reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), protocolStrings[1]));
      out = new BufferedOutputStream(connection.getOutputStream());
      fireConnected(host);

      readResponse();  // SMTP initial response

      String computername = InetAddress.getLocalHost().getHostName();
      try {
        sendLine(out, protocolStrings[2] + computername);
        readResponse();
      }
      // fall back to the alternative greeting if the first one fails
      catch (Exception e) {
        sendLine(out, protocolStrings[0] + computername);
        readResponse();
      }

      // for SECURITY_STARTTLS mode, try to start TLS negotiation
      if (securityMode == SECURITY_STARTTLS) {
        sendCommand(protocolStrings[3]);

        SslSocketUpgrader sslSocketUpgrader = new SslSocketUpgrader(connection.getSocket(), sslContext);
        if (trustStorePath != null && trustStorePassword != null)
          sslSocketUpgrader.loadTrustManagers(trustStorePath, trustStorePassword, trustStoreType);
        if (keyStorePath != null && keyStorePassword != null)
          sslSocketUpgrader.loadKeyManagers(keyStorePath, keyStorePassword, keyStoreType);

        connection.useSocket(sslSocketUpgrader.wrapSocket());

        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), protocolStrings[1]));
        out = new BufferedOutputStream(connection.getOutputStream());
        sendLine(out, protocolStrings[2] + computername);
        readResponse();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new SmtpException(e.getMessage(), e);
    }
    if (Event.flag) {
      count++;
      constructionCount = count;
    }
  }

  /**
   * Disconnects from the remote host, if it is not yet disconnected
   * @throws SmtpException Thrown when client cannot disconnect from remote host
   */
  public void disconnect() throws SmtpException {
    synchronized (this) {
      try {
        if (out != null) {
          sendLine(out, protocolStrings[4]);
          readResponse();
          connection.disconnect();

          out = null;
          reader = null;
          socket = null;
        }
      }
      catch (Exception e) {
        throw new SmtpException(e.getMessage(), e);
      }
    }
    fireDisconnected(host);
  }

  private static char[] xorChars(String xorString) {
    char[] chars = xorString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x79);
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
          key = 3;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 121;
          break;
      }
      bytes[pos] = (char) (bytes[pos] ^ key);
      ++pos;
    }
    return new String(bytes).intern();
  }

	public static int constructionCount = 0;

  private static final String[] protocolStrings = {
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
  };
}
