/*
 * Owns the certificate, public key, key pair and PGP key maps, each backed by a DataSource, and
 * keeps a keystore file of the certificates in step with them. The constructor loads the maps,
 * writes the keystore file, publishes its path as a system property and binds this object under
 * five handler classes. handle(BindingRequest) and handle(SourceEvent) add bindings on domains and
 * sessions, the latter also registering the keystore message assemblers. Read handlers hand out
 * the current maps. A SetKeystoreMsg replaces all four maps, rewrites the keystore file and
 * dispatches a KeyStoreEvent with the new maps. Handlers that touch the maps are synchronized on
 * the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.SessionStore;
import com.elrorio.inet.CertificateEvent;
import com.elrorio.inet.CertificateEventHandler;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.inet.mft.common.KeyEntryHandler;
import com.elrorio.inet.mft.common.ResponseEvent;
import com.elrorio.inet.mft.common.ResponseHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.serialization.DataSource;
import lombok.SneakyThrows;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;

public class KeystoreService extends AbstractManagerHandler implements ConnectionRequestHandler2, CertificateEventHandler, KeyEntryHandler,
  ResponseHandler, ServiceEventHandler, CommandEventHandler2, GetKeystoreMsg.Handler, SetKeystoreMsg.Handler {

  public KeystoreService(EventContext eventContext, DataSource certificates, DataSource publicKeys,
                         DataSource keyPairs, DataSource pgpKeys, String keystorePath) throws Exception {
    super(eventContext);
    // rebuildKeystore reads certificateMapFile and writes keystoreFile, so both must be assigned
    // before it runs; the other maps are built afterwards.
    certificateMapFile = new CertificateMapFile(certificates);
    Assert.notNull(keystorePath);
    keystoreFile = new File(keystorePath);
    rebuildKeystore();
    // The path property is set only after the keystore file has been written; if rebuildKeystore
    // throws, the constructor fails before this line.
    System.setProperty(keystorePathProperty, keystorePath);
    publicKeyMapFile = new PublicKeyMapFile(publicKeys);
    keyPairMapFile = new KeyPairMapFile(keyPairs);
    pgpKeyMap = new SessionStore(pgpKeys);

    logger.log(Level.INFO, strings[5]);

    eventContext.bind(certificateHandlerClass == null ? (certificateHandlerClass = loadClass(strings[0])) : certificateHandlerClass, this);
    eventContext.bind(connectionHandlerClass == null ? (connectionHandlerClass = loadClass(strings[3])) : connectionHandlerClass, this);
    eventContext.bind(commandHandlerClass == null ? (commandHandlerClass = loadClass(strings[2])) : commandHandlerClass, this);
    eventContext.bind(keyEntryHandlerClass == null ? (keyEntryHandlerClass = loadClass(strings[1])) : keyEntryHandlerClass, this);
    eventContext.bind(responseHandlerClass == null ? (responseHandlerClass = loadClass(strings[4])) : responseHandlerClass, this);
  }

  public void handle(BindingRequest bindingRequest) {
    Domain domain = bindingRequest.getDomain();
    // Domains get only the response, key entry and service event bindings, not the certificate or
    // command ones bound in the constructor.
    domain.bind(responseHandlerClass == null ? (responseHandlerClass = loadClass(strings[4])) : responseHandlerClass, this);
    domain.bind(keyEntryHandlerClass == null ? (keyEntryHandlerClass = loadClass(strings[1])) : keyEntryHandlerClass, this);
    domain.bind(serviceEventHandlerClass == null ? (serviceEventHandlerClass = loadClass(strings[6])) : serviceEventHandlerClass, this);
  }

  /**
   * Retrieves the certificate and public keys in each map from
   * the appropriate data sources.
   *
   * @param certificateEvent The event to set the maps in
   */
  public synchronized void handleCertificateEvent(CertificateEvent certificateEvent) {
    try {
      // The license request is sent before any map is handed out; anything thrown by it or by
      // reading the maps is swallowed, and the event is then left without maps.
      new LicenseValidRequest(eventContext).send();
      certificateEvent.setMaps(certificateMapFile.getMap(), publicKeyMapFile.getMap());
    } catch (Throwable ignored) {
    }
  }

  /**
   * Retrieves a key pair, identified by its alias, from the key pairs
   * map file.
   *
   * @param builder the request carrying the alias
   */
  public synchronized void fillKeyPair(KeyEntryBuilder builder) {
    String alias = builder.getAlias();
    // An unknown alias returns without touching the builder, so the caller sees no key pair set.
    if (!keyPairMapFile.getMap().contains(alias)) return;
    builder.setKeyPair(keyPairMapFile.getMap().get(alias));
  }

  /**
   * Supplies all key maps to the event.
   */
  public synchronized void onServiceEvent(ServiceEvent serviceEvent) {
    serviceEvent.setKeys(certificateMapFile.getMap(),
      publicKeyMapFile.getMap(),
      keyPairMapFile.getMap(),
      pgpKeyMap.getStore()
    );
  }

  /**
   * Supplies the PGP keys to the event.
   */
  public synchronized void fillPgpKeys(ResponseEvent responseEvent) {
    responseEvent.setResponse(pgpKeyMap.getStore());
  }

  public void handle(SourceEvent event) {
    Session source = event.getSource();
    source.bind(getKeystoreHandlerClass == null ? (getKeystoreHandlerClass = loadClass(strings[7])) : getKeystoreHandlerClass, this);
    source.bind(setKeystoreHandlerClass == null ? (setKeystoreHandlerClass = loadClass(strings[8])) : setKeystoreHandlerClass, this);
    // Registers the shared static assemblers for the get, reply and set keystore messages on this
    // session.
    registerAssemblers(source, assemblers);
  }

  public synchronized void handle(GetKeystoreMsg inMsg) {
    // The reply reuses the request's session and id so the sender can match it.
    new KeystoreMsg(inMsg.getSession(), inMsg.getId(), certificateMapFile.getMap(), publicKeyMapFile.getMap(), keyPairMapFile.getMap(),
      pgpKeyMap.getStore()).send();
    inMsg.setHandled();
  }

  public synchronized void handle(SetKeystoreMsg setKeystore) {
    Session source = setKeystore.getSession();
    long inMsgId = setKeystore.getId();
    try {
      // The maps are replaced one by one in this order; if a later step throws, the maps already
      // replaced stay replaced and only the error reply is sent.
      certificateMapFile.setMap(setKeystore.getCertificates());
      publicKeyMapFile.setMap(setKeystore.getPublicKeys());
      keyPairMapFile.setMap(setKeystore.getKeyPairs());
      pgpKeyMap.setStore(setKeystore.getPgpKeys());
      // The keystore file is rebuilt before the event is dispatched, so listeners see the new
      // certificates already on disk.
      rebuildKeystore();
      new KeyStoreEvent(eventContext, certificateMapFile.getMap(),
        publicKeyMapFile.getMap(),
        keyPairMapFile.getMap(),
        pgpKeyMap.getStore()
      ).dispatch();
      sendOk(source, inMsgId);
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[10], t);
      // The error reply carries the fixed text strings[11] and the exception's message.
      sendError(source, inMsgId, strings[11], t.getMessage());
    } finally {
      // The message is marked handled on both the success and the failure paths.
      setKeystore.setHandled();
    }
  }

  /**
   * Creates a fresh keystore of type strings[9] on each call and adds only certificate entries,
   * one per alias; public keys, key pairs and PGP keys are not written to the file.
   */
  private void rebuildKeystore() throws Exception {
    KeyStore keystore = KeyStoreTools.createNew(strings[9], null);
    CertificateMap certificates = certificateMapFile.getMap();
    for (String alias : certificates.getAliases()) {
      keystore.setCertificateEntry(alias, certificates.get(alias).getCertificate());
    }
    KeyStoreTools.store(keystore, keystoreFile.getAbsolutePath(), new char[]{});
  }

  private final CertificateMapFile certificateMapFile;
  private final PublicKeyMapFile publicKeyMapFile;
  private final KeyPairMapFile keyPairMapFile;
  private final SessionStore pgpKeyMap;
  private final File keystoreFile;

  static Class certificateHandlerClass;
  static Class connectionHandlerClass;
  static Class commandHandlerClass;
  static Class keyEntryHandlerClass;
  static Class responseHandlerClass;
  static Class serviceEventHandlerClass;
  static Class getKeystoreHandlerClass;
  static Class setKeystoreHandlerClass;

  /**
   * Name of the system property that receives the keystore path.
   */
  private final static String keystorePathProperty = xorDecode(toXorChars(""));

  /**
   * Indices 0 to 4 and 6 to 8 are class names loaded by reflection, 5 and 10 are log messages, 9
   * is the keystore type and 11 is the error reply text.
   */
  private static final String[] strings = new String[]{
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  @SneakyThrows
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) { chars[0] ^= 85; }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // The key cycles by position modulo 5; for example, index 3 uses key 81.
      chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? 41 : ((i % 5) == 1) ? 2 : ((i % 5) == 2) ? 127 : ((i % 5) == 3) ? 81 : 85));
    }
    return new String(chars).intern();
  }


  /**
   * A single static array shared by every session that handle(SourceEvent) registers.
   */
  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetKeystoreMsg.Assembler(),
    new KeystoreMsg.Assembler(),
    new SetKeystoreMsg.Assembler()
  };
}
