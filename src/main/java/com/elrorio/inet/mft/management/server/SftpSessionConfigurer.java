/*
 * Turns a service descriptor, its configuration and tables of named algorithms into the handler
 * graph that a server session runs on, and exposes descriptor fields through the TransportDetails
 * accessors. getSessionInfo builds a HandshakeHandler, binds listeners around the shared
 * serverContext, and attaches a router from buildSessionHandler. That router carries the host key,
 * the filtered key-exchange, cipher, MAC and compression lists, and an authenticator chosen by the
 * descriptor's authentication type. setState works the other way, reading that authenticator back
 * from a built handshake into the descriptor. Many branches and loops also read the shared
 * ServerHandlerBase.flag.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.KeyPairAuthenticator;
import com.elrorio.inet.SessionEventContext;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.ServerRequestDispatcher;
import com.elrorio.inet.Version;
import com.elrorio.inet.HandshakeHandler;
import com.elrorio.inet.ConnectHandler;
import com.elrorio.inet.RequestRouter2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.HandlerRegistry;
import com.elrorio.inet.SequenceRequestHandler;
import com.elrorio.inet.FileUploadHandlerRegistry;
import com.elrorio.inet.TransferEventHandler5;
import com.elrorio.inet.AbstractSessionHandler2;
import com.elrorio.inet.FileTransferRequest;
import com.elrorio.inet.DirectoryRequestHandler;
import com.elrorio.inet.LoginRequestHandler;
import com.elrorio.inet.AuthenticationRequestHandler;
import com.elrorio.inet.ProtocolRegistry3;
import com.elrorio.inet.DsaKeyHandler;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.CommandReplyListener;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.PermissionCheckHandler;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.transport.UserSessionListener;
import com.elrorio.inet.mft.transport.TransportDetails;
import com.elrorio.inet.mft.transport.TransportCallback;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SftpSessionConfigurer
  implements TransportDetails, TransportCallback
{
  private final Domain serverContext;
  private final SftpConfiguration configuration;
  private final SftpServiceDescriptor descriptor;
  /**
   * These are algorithm tables keyed by name. The add methods cast their values to
   * KeyExchangeEntry, CipherEntry, ConfigurationHolder and CompressionEntry in turn, so a value of
   * any other type fails with ClassCastException.
   */
  private final Map kexes;
  private final Map ciphers;
  private final Map macs;
  private final Map compressions;
  /**
   * Fifteen names are decoded once during class initialisation, and each index from 0 to 14 is
   * used below. The authentication-type entries 7, 8, 9 and 11 must stay paired with the same
   * handler types in both buildAuthenticator and setState.
   */
  private static final String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(
    decodeChars("")),
    decodeString(
    decodeChars("")),
    decodeString(
    decodeChars("")), decodeString(decodeChars("")),
    decodeString(
    decodeChars("")),
    decodeString(
    decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(
    decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")) };

  public static SftpSessionConfigurer create(Domain serverContext, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexes, Map ciphers, Map macs, Map compressions)
  {
    // Unlike createDefault, every argument must be non-null.
    Assert.notNull(serverContext);
    Assert.notNull(configuration);
    Assert.notNull(descriptor);
    Assert.notNull(kexes);
    Assert.notNull(ciphers);
    Assert.notNull(macs);
    Assert.notNull(compressions);

    return new SftpSessionConfigurer(
      serverContext, 
      configuration, 
      descriptor, 
      kexes, 
      ciphers, 
      macs, 
      compressions);
  }

  public static SftpSessionConfigurer createDefault()
  {
    // Only the descriptor is set, so only the descriptor-backed accessors and setState can be used
    // on this instance; getSessionInfo and the buffer-size getters read configuration.
    return new SftpSessionConfigurer(
      null, 
      null, 
      new SftpServiceDescriptor(), 
      null, 
      null, 
      null, 
      null);
  }

  private SftpSessionConfigurer(Domain serverContext, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexes, Map ciphers, Map macs, Map compressions)
  {
    this.serverContext = serverContext;
    this.configuration = configuration;
    this.descriptor = descriptor;
    this.kexes = kexes;
    this.ciphers = ciphers;
    this.macs = macs;
    this.compressions = compressions;
  }

  public SftpServiceDescriptor getDescriptor() {
    return this.descriptor;
  }

  public String getHost() {
    return this.descriptor.getHost();
  }

  public void setUsername(String host) {
    // Stores the given value as the descriptor's host, which getHost then returns.
    this.descriptor.setHost(host);
  }

  public int getPort() {
    return this.descriptor.getPort();
  }

  public void setPort(int port) {
    this.descriptor.setPort(port);
  }

  public String getPath() {
    // The key alias doubles as the path: addHostKey passes it to KeyEntryBuilder to pick the host
    // key, so setRemotePath changes which key is loaded.
    return this.descriptor.getKeyAlias();
  }

  public void setRemotePath(String path) {
    this.descriptor.setKeyAlias(path);
  }

  public HandshakeHandler getSessionInfo(EventContext context) {
    // A new handshake is built on each call, with version 2.0 plus the configured software
    // version. Nine listeners are bound under one handler class, looked up once and cached in
    // SftpServiceManager.handlerClass; the session router is then bound under a second cached
    // class.
    int flag = ServerHandlerBase.flag;

    HandshakeHandler handshake = 
      new HandshakeHandler(
      this.configuration.getConnectionTimeout(), 
      this.configuration.getStartupBanner(), 
      new Version(
      2, 
      0, 
      this.configuration.getSoftwareVersion(), 
      null));

    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, handshake);
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new ConnectionEventHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new CommandReplyListener(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new PermissionCheckHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new CommandEventHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new UserSessionListener(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new KeyAuthHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new PasswordChangeHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new LoginHandler(this.serverContext));
    handshake.bind(SftpServiceManager.sessionHandlerClass == null ? (SftpServiceManager.sessionHandlerClass = SftpServiceManager.loadClass(strings[4])) : SftpServiceManager.sessionHandlerClass, buildSessionHandler());

    // When the shared Event.eventToggle is set, ServerHandlerBase.flag goes up by one, which
    // alters the loops and branches that read it.
    if (Event.eventToggle) {
      flag++;
      ServerHandlerBase.flag = flag;
    }
    return handshake;
  }

  public void setState(HandshakeHandler handshake)
  {
    // Reverses buildAuthenticator: it inspects a handshake from getSessionInfo and writes back the
    // authentication type whose handler was installed; without a session-handler list the
    // descriptor is left as it is.
    int flag = ServerHandlerBase.flag;

    Object handlers = handshake.getHandlers(SftpServiceManager.sessionHandlerClass == null ? (SftpServiceManager.sessionHandlerClass = SftpServiceManager.loadClass(strings[4])) : SftpServiceManager.sessionHandlerClass);
    if (handlers == null) return;

    int len = ((List)handlers).size();
    int i = 0;
    do { if (i >= len) return;
      Object o = ((List)handlers).get(i);

      // Entries that are not routers are skipped. The handler is fetched under the same key that
      // buildSessionHandler used with setHandler. With flag zero, the first matching type sets the
      // descriptor and returns, and a router holding none of the four types raises a
      // RuntimeException.
      if (o instanceof RequestRouter2) {
        AbstractSessionHandler2 ctx = (AbstractSessionHandler2)((RequestRouter2)o).getHandler(strings[6]);

        if ((ctx instanceof DirectoryRequestHandler)) {
          this.descriptor.setAuthenticationType(strings[9]);
          if (flag == 0) return;
        }

        if ((ctx instanceof AuthenticationRequestHandler)) {
          this.descriptor.setAuthenticationType(strings[8]);
          if (flag == 0) return;
        }

        if ((ctx instanceof LoginRequestHandler)) {
          this.descriptor.setAuthenticationType(strings[7]);
          if (flag == 0) return;
        }

        if ((ctx instanceof FileTransferRequest)) {
          this.descriptor.setAuthenticationType(strings[11]);
          if (flag == 0) return;
        }

        throw new RuntimeException(strings[10]); }
      // With flag zero, the loop runs until all len entries have been seen; a nonzero flag stops
      // it after the first entry.
      i++; } while (flag == 0);
  }

  public Integer getLocalPort()
  {
    // Returns the configured receive buffer size; getRemotePort below returns the send buffer
    // size.
    return this.configuration.getReceiveBufferSize();
  }

  public Integer getRemotePort() {
    return this.configuration.getSendBufferSize();
  }

  private TransferEventHandler5 buildSessionHandler() {
    // The router starts from SftpServiceManager.getBoundClasses(). It then gets the host key and
    // the four filtered algorithm lists, and next the two signature handlers, which share the name
    // strings[5]. The authenticator goes in last under strings[6], the key that setState reads
    // back.
    RequestRouter2 sessionHandler = 
      new RequestRouter2(SftpServiceManager.getBoundClasses());

    addHostKey(sessionHandler);
    addKexes(sessionHandler);
    addCiphers(sessionHandler);
    addMacs(sessionHandler);
    addCompressions(sessionHandler);

    sessionHandler.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new RsaSignatureHandler(strings[5]));
    sessionHandler.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new DsaKeyHandler(strings[5]));

    sessionHandler.setHandler(strings[6], buildAuthenticator());

    return sessionHandler;
  }

  private ConnectHandler buildAuthenticator() {
    int flag = ServerHandlerBase.flag;

    // The descriptor's type is matched case-insensitively against four names. With flag zero, the
    // first match registers a fresh chain from buildAuthChain under strings[13]. A null type
    // matches nothing because equalsIgnoreCase(null) is false, so it ends, like any unknown type,
    // in the RuntimeException below.
    String authType = this.descriptor.getAuthenticationType();
    String banner = this.configuration.getAuthBanner();

    if (strings[9].equalsIgnoreCase(authType)) {
      AbstractSessionHandler2 chain = 
        new DirectoryRequestHandler(banner);
      if (flag == 0) {
        chain.register(strings[13], buildAuthChain());
        return chain;
      }
    }

    if (strings[8].equalsIgnoreCase(authType)) {
      AbstractSessionHandler2 chain = 
        new AuthenticationRequestHandler(banner);
      if (flag == 0) {
        chain.register(strings[13], buildAuthChain());
        return chain;
      }
    }

    if (strings[7].equalsIgnoreCase(authType)) {
      AbstractSessionHandler2 chain = 
        new LoginRequestHandler(banner);
      if (flag == 0) {
        chain.register(strings[13], buildAuthChain());
        return chain;
      }
    }

    if (strings[11].equalsIgnoreCase(authType)) {
      AbstractSessionHandler2 chain = 
        new FileTransferRequest(banner);
      if (flag == 0) {
        chain.register(strings[13], buildAuthChain());
        return chain;
      }
    }

    throw new RuntimeException(strings[12]);
  }

  private ConnectHandler buildAuthChain()
  {
    // The chain nests a SequenceRequestHandler, a ServerRequestDispatcher with one handler under
    // strings[14], and the SessionEventContext from buildServiceBindings; each call builds the
    // whole chain anew.
    SequenceRequestHandler chain = 
      new SequenceRequestHandler();

    chain.addListener(buildAuthMethods());
    return chain;
  }

  private ConnectHandler buildAuthMethods() {
    ServerRequestDispatcher dispatcher = 
      new ServerRequestDispatcher();

    dispatcher.addHandler(strings[14], buildServiceBindings());
    return dispatcher;
  }

  private ConnectHandler buildServiceBindings() {
    // Three listeners around serverContext go under the shared handler class, and three registries
    // from static factories go under the service class cached in SftpServiceManager.serviceClass.
    SessionEventContext context = new SessionEventContext();

    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new CommandEventHandler(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new TransportEventDispatcher(this.serverContext));
    context.bind(SftpServiceManager.handlerClass == null ? (SftpServiceManager.handlerClass = SftpServiceManager.loadClass(strings[3])) : SftpServiceManager.handlerClass, new TransferPermissionHandler(this.serverContext));
    context.bind(SftpServiceManager.serviceClass == null ? (SftpServiceManager.serviceClass = SftpServiceManager.loadClass(strings[2])) : SftpServiceManager.serviceClass, HandlerRegistry.createRegistry());
    context.bind(SftpServiceManager.serviceClass == null ? (SftpServiceManager.serviceClass = SftpServiceManager.loadClass(strings[2])) : SftpServiceManager.serviceClass, FileUploadHandlerRegistry.createHandlers());
    context.bind(SftpServiceManager.serviceClass == null ? (SftpServiceManager.serviceClass = SftpServiceManager.loadClass(strings[2])) : SftpServiceManager.serviceClass, ProtocolRegistry3.createRegistry());
    return context;
  }

  private void addHostKey(RequestRouter2 sessionHandler) {
    // Loads the key entry named by the descriptor's key alias; an RSA public key selects the
    // host-key name strings[1], and any other key type selects strings[0].
    KeyPair pair = 
      new KeyEntryBuilder(this.serverContext, getPath()).load().getKeyEntry().getKeyPair();

    String sshKey = pair.getPublic() instanceof RSAPublicKey ? strings[1] : strings[0];

    sessionHandler.addHostKey(sshKey, new KeyPairAuthenticator(pair));
  }

  private void addKexes(RequestRouter2 sessionHandler) {
    int flag = ServerHandlerBase.flag;

    // The configured order is kept, but names missing from kexes are dropped: configured {a, b, c}
    // with only a and c in the map registers both and sets the list to {a, c}. A name configured
    // twice is added twice, and a nonzero flag stops the loop after the first name.
    String[] supportedKexes = this.configuration.getSupportedKexes();
    List kexList = new ArrayList();
    for (int i = 0; i < supportedKexes.length; i++) {
      String algName = supportedKexes[i];
      KeyExchangeEntry kex = 
        (KeyExchangeEntry)this.kexes.get(algName);

      if (kex != null) {
        sessionHandler.addAlgorithm(algName, kex.getConfiguration());

        kexList.add(algName);
      }
      if (flag != 0)
        break;
    }
    sessionHandler.setKexes((String[])kexList.toArray(new String[kexList.size()]));
  }

  private void addCiphers(RequestRouter2 sessionHandler) {
    int flag = ServerHandlerBase.flag;

    // Applies the same filtering as addKexes, against the ciphers map.
    String[] supportedCiphers = this.configuration.getSupportedCiphers();
    List cipherList = new ArrayList();
    for (int i = 0; i < supportedCiphers.length; i++) {
      String algName = supportedCiphers[i];
      CipherEntry cipher = 
        (CipherEntry)this.ciphers.get(algName);

      if (cipher != null) {
        sessionHandler.addAlgorithm(algName, cipher.getConfiguration());

        cipherList.add(algName);
      }
      if (flag != 0)
        break;
    }
    sessionHandler.setCiphers((String[])cipherList.toArray(new String[cipherList.size()]));
  }

  private void addMacs(RequestRouter2 sessionHandler) {
    int flag = ServerHandlerBase.flag;

    // Applies the same filtering, against the macs map.
    String[] supportedMacs = this.configuration.getSupportedMacs();
    List macList = new ArrayList();
    for (int i = 0; i < supportedMacs.length; i++) {
      String algName = supportedMacs[i];
      ConfigurationHolder mac = 
        (ConfigurationHolder)this.macs.get(algName);

      if (mac != null) {
        sessionHandler.addAlgorithm(algName, mac.getConfiguration());

        macList.add(algName);
      }
      if (flag != 0)
        break;
    }
    sessionHandler.setMacs((String[])macList.toArray(new String[macList.size()]));
  }

  private void addCompressions(RequestRouter2 sessionHandler) {
    int flag = ServerHandlerBase.flag;

    // Applies the same filtering, against the compressions map; an empty configured array gives an
    // empty compression list.
    String[] supportedCompressions = this.configuration.getSupportedCompressions();
    List compressList = new ArrayList();
    for (int i = 0; i < supportedCompressions.length; i++) {
      String algName = supportedCompressions[i];
      CompressionEntry compressor = 
        (CompressionEntry)this.compressions.get(algName);

      if (compressor != null) {
        sessionHandler.addAlgorithm(algName, compressor.getConfiguration());

        compressList.add(algName);
      }
      if (flag != 0)
        break;
    }
    sessionHandler.setCompressions((String[])compressList.toArray(new String[compressList.size()]));
  }

  private static char[] decodeChars(String buf) {
    // Only a one-character input is altered, by XOR with 'i'; other lengths come back unchanged.
    char[] chars = buf.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'i');
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to string literals.
  private static String decodeString(char[] chars) {
    // The key for each char is picked by its index modulo 5, so positions 0 and 5 share a key;
    // interning lets equal names share one String.
    int count = chars.length;
    for (int i = 0; count > i; i++) {
      char c = chars[i];
      switch (i % 5)
      {
      case 0:
        c = (char)(c ^ 's');
        break;
      case 1:
        c = (char)(c ^ 'q');
        break;
      case 2:
        c = (char)(c ^ 'h');
        break;
      case 3:
        c = (char)(c ^ '\r');
        break;
      default:
        c = (char)(c ^ 'i');
      }

      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
