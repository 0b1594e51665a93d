package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * This class represents the ssh algorithm negotiation state.
 * <p>
 * <code>AlgorithmRegistry</code>s contain the negotiation strings for
 * establishing a secure connection. This class provides methods for registering
 * and creating algorithms during the negotiation phase.
 * <p>
 * Default instances of the provided algorithms are registered by default.
 */
public class AlgorithmRegistry {

  private static final String defaultAlgorithm;
  private static final char separator = '/';
  private String name;


  private Map keyExchangeTypes;
  private String defaultKeyExchange;

  
  private Map macSpecs;
  private String defaultMac;


  private Map cipherSpecs;
  private String defaultCipher;


  private Map hostKeyTypes;
  private String defaultHostKey;


  private Map compressionTypes;
  private String defaultCompression;

  private Set languages;
  private String defaultLanguage;

  private Map aliases;

  /**
   * Creates a new instance of <code>AlgorithmRegistry</code>.
   */
  public AlgorithmRegistry(String name) {
    this.name = name;

    keyExchangeTypes = Collections.synchronizedMap(new HashMap());
    macSpecs = Collections.synchronizedMap(new HashMap());
    cipherSpecs = Collections.synchronizedMap(new HashMap());
    hostKeyTypes = Collections.synchronizedMap(new HashMap());
    compressionTypes = Collections.synchronizedMap(new HashMap());
    languages = Collections.synchronizedSet(new HashSet());
    aliases = Collections.synchronizedMap(new HashMap());

    registerHostKey(encodedStrings[5],cachedClass1==null?cachedClass1=loadClass(encodedStrings[12]):cachedClass1);
    registerKeyExchange(encodedStrings[23],cachedClass2==null?cachedClass2=loadClass(encodedStrings[16]):cachedClass2);
    registerKeyExchange(encodedStrings[11],cachedClass3==null?cachedClass3=loadClass(encodedStrings[13]):cachedClass3);
    registerCipher(encodedStrings[22],   encodedStrings[9],   16);
    registerCipher(encodedStrings[20],   encodedStrings[21],   24);
    registerCipher(encodedStrings[23],  defaultAlgorithm,            0);
    registerMac(encodedStrings[15],  encodedStrings[10],   16);
    registerMac(encodedStrings[7],   encodedStrings[6],   20);
    registerMac(encodedStrings[23],  defaultAlgorithm,            0);
    registerCompression(encodedStrings[24], cachedClass4==null?cachedClass4=loadClass(encodedStrings[14]):cachedClass4);
    registerCompression(encodedStrings[17], cachedClass5==null?cachedClass5=loadClass(encodedStrings[19]):cachedClass5);
    registerAlias(encodedStrings[8],   encodedStrings[24]);
    registerAlias(encodedStrings[18],   encodedStrings[17]);
   
  }

  /**
   * Creates a new instance of <code>AlgorithmRegistry</code>.
   */
  public AlgorithmRegistry() {
    this(null);
  }

  //Basic
  /**
   * Returns the name of the <code>AlgorithmRegistry</code>.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the <code>AlgorithmRegistry</code>.
   */
  public void setName(String newName) {
    name = newName;
  }

  //Key Exchange
  /**
   * Registers the specified key exchange type with the specified name.
   */
  public void registerKeyExchange(String name, Class type) {
    Assert.notNull(name);
    Assert.notNull(type);

    keyExchangeTypes.put(name, type);

    if (defaultKeyExchange == null) {
      setDefaultKeyExchange(name);
    }
  }

  /**
   * Removes any key exchange type with the specified name.
   */
  public void unregisterKeyExchange(String name) {
    Assert.notNull(name);

    keyExchangeTypes.remove(name);
  }

  /**
   * Whether a key exchange type is registered with the specified name.
   */
  public boolean hasKeyExchange(String name) {
    Assert.notNull(name);

    return keyExchangeTypes.containsKey(name);
  }

  /**
   * Creates a key exchange type instance of the type registered with the
   * specified name, in the specified mode.
   *
   * @throws WrappedIOException
   */
  public AbstractCipher createKeyExchange(String name, int mode)
    throws WrappedIOException {
    Assert.isTrue(hasKeyExchange(name), encodedStrings[25] + name);

    Class type = (Class) keyExchangeTypes.get(name);

    try {
      AbstractCipher instance = (AbstractCipher) type.newInstance();
      instance.setMode(mode);

      return instance;
    } catch (Exception e) {
      throw new WrappedIOException(e);
    }
  }

  /**
   * Returns the name of the default key exchange type.
   */
  public String getDefaultKeyExchange() {
    return defaultKeyExchange;
  }

  /**
   * Sets the name of the default key exchange type.
   */
  public void setDefaultKeyExchange(String newDefaultKeyExchange) {
    Assert.isTrue(hasKeyExchange(newDefaultKeyExchange),
      encodedStrings[25] + newDefaultKeyExchange);

    defaultKeyExchange = newDefaultKeyExchange;
  }

  /**
   * Returns the key exchange names to negotiate with.
   *
   * @return The negotiation string for the registered key exchange names.
   */
  public TokenList getKeyExchangeNames() {
    Set keys = keyExchangeTypes.keySet();
    String[] keyExchangeNames = (String[]) keys.toArray(new String[keys.size()]);
    promoteDefault(defaultKeyExchange, keyExchangeNames);

    return new TokenList(keyExchangeNames);
  }

  //MAC
  /**
   * Registers a new Mac with the specified name.
   */
  public void registerMac(String name, String algorithm, int length) {
    Assert.notNull(name);
    Assert.notNull(algorithm);
    Assert.greaterOrEqual(length, 0L, encodedStrings[4] + length);

    macSpecs.put(name, new MacProvider(this, algorithm, length));

    if (defaultMac == null) {
      setDefaultMac(name);
    }
  }

  /**
   * Removes the specified Mac.
   */
  public void unregisterMac(String name) {
    Assert.notNull(name);

    macSpecs.remove(name);
  }

  /**
   * Whether a Mac is registered with the specified name.
   */
  public boolean hasMac(String name) {
    Assert.notNull(name);

    return macSpecs.containsKey(name);
  }

  /**
   * Creates a new Mac registered with the specified name.
   *
   * @throws WrappedIOException
   */
  public Mac createMac(String name, byte[] key)
    throws WrappedIOException {
    Assert.isTrue(hasMac(name), encodedStrings[0] + name);

    return ((MacProvider) macSpecs.get(name)).createMac(key);
  }

  /**
   * Returns the Mac Length for the Mac with the specified name.
   */
  public int getMacLength(String name) {
    Assert.isTrue(hasMac(name), encodedStrings[0] + name);

    return ((MacProvider) macSpecs.get(name)).keyLength;
  }

  /**
   * Returns the name of the default Mac.
   */
  public String getDefaultMac() {
    return defaultMac;
  }

  /**
   * Sets the default mac.
   *
   * @param newDefaultMac The default mac.
   */
  public void setDefaultMac(String newDefaultMac) {
    Assert.isTrue(hasMac(newDefaultMac), encodedStrings[0] + newDefaultMac);
    defaultMac = newDefaultMac;
  }

  /**
   * Returns the Mac names to negotiate with.
   *
   * @return The negotiation string for the registered Mac names.
   */
  public TokenList getMacNames() {
    Set keys = macSpecs.keySet();
    String[] macNames = (String[]) keys.toArray(new String[keys.size()]);

    promoteDefault(defaultMac, macNames);

    return new TokenList(macNames);
  }

  //Encryption
  /**
   * Register a Cipher algorithm.
   */
  public void registerCipher(String name, String algorithm, int length) {
    Assert.notNull(name);
    Assert.notNull(algorithm);
    Assert.greaterOrEqual(length, 0L, encodedStrings[4] + length);

    cipherSpecs.put(name, new CipherSpec(this, algorithm, length));

    if (defaultCipher == null) {
      setDefaultCipher(name);
    }
  }

  /**
   * Removes the specified Cipher.
   */
  public void unregisterCipher(String name) {
    Assert.notNull(name);
    cipherSpecs.remove(name);

    if (name.equals(defaultCipher)) {
      resetDefaultCipher();
    }
  }

  /**
   * Whether a Cipher with the specified name is registered.
   */
  public boolean hasCipher(String name) {
    Assert.notNull(name);

    return cipherSpecs.containsKey(name);
  }

  /**
   * Creates a new Cipher registered with the specified name.
   *
   * @throws WrappedIOException
   */
  public Cipher createCipher(String name,
    byte[] key,
    byte[] transformation, int mode)
    throws WrappedIOException {
    Assert.isTrue(hasCipher(name), encodedStrings[3] + name);

    return ((CipherSpec) cipherSpecs.get(name)).createCipher(key,
      transformation, mode);
  }

  /**
   * Returns the block size of the Cipher registered with the specified name.
   */
  public int getCipherBlockSize(String name) {
    Assert.isTrue(hasCipher(name), encodedStrings[3] + name);

    return ((CipherSpec) cipherSpecs.get(name)).mode;
  }

  /**
   * Returns the key size of the Cipher registered with the specified name.
   */
  public int getCipherKeySize(String name) {
    Assert.isTrue(hasCipher(name), encodedStrings[3] + name);

    return ((CipherSpec) cipherSpecs.get(name)).blockSize;
  }

  /**
   * Returns the default Cipher name.
   */
  public String getDefaultCipher() {
    return defaultCipher;
  }

  /**
   * Sets the default Cipher name.
   */
  public void setDefaultCipher(String newDefaultCipher) {
    Assert.isTrue(hasCipher(newDefaultCipher),
      encodedStrings[3] + newDefaultCipher);

    defaultCipher = newDefaultCipher;
  }

  /**
   * Returns the Cipher names to negotiate with.
   *
   * @return The negotiation string for the registered Cipher names.
   */
  public TokenList getCipherNames() {
    Set keys = cipherSpecs.keySet();
    String[] cipherNames = (String[]) keys.toArray(new String[keys.size()]);

    promoteDefault(defaultCipher, cipherNames);

    return new TokenList(cipherNames);
  }

  //Host Key
  /**
   * Registers a host key type with the specified name.
   */
  public void registerHostKey(String name, Class type) {
    Assert.notNull(name);
    Assert.notNull(type);

    hostKeyTypes.put(name, type);

    if (defaultHostKey == null) {
      setDefaultHostKey(name);
    }
  }

  /**
   * Removes the host key type with the specified name.
   */
  public void unregisterHostKey(String name) {
    Assert.notNull(name);

    hostKeyTypes.remove(name);
  }

  /**
   * Whether a host key type is registered with the specified name.
   */
  public boolean hasHostKey(String name) {
    Assert.notNull(name);

    return hostKeyTypes.containsKey(name);
  }

  /**
   * Creates a KeyAgreement instance of the host key type with the specified
   * name
   *
   * @throws WrappedIOException
   */
  public KeyAgreement createHostKey(String name, AbstractSecureConnection connection)
    throws WrappedIOException {
    Assert.isTrue(hasHostKey(name), encodedStrings[1] + name);

    Class type = (Class) hostKeyTypes.get(name);
    Class[] constructorTypes = new Class[] {cachedClass6==null?cachedClass6=loadClass(encodedStrings[2]):cachedClass6};

    try {
      return (KeyAgreement) type.getConstructor(constructorTypes)
                                                 .newInstance(connection);
    } catch (Exception e) {
      throw new WrappedIOException(e);
    }
  }

  /**
   * Returns the name of the default host key type.
   */
  public String getDefaultHostKey() {
    return defaultHostKey;
  }

  /**
   * Sets the name of the default host key type.
   */
  public void setDefaultHostKey(String newDefaultHostKey) {
    Assert.isTrue(hasHostKey(newDefaultHostKey), encodedStrings[1] + newDefaultHostKey);

    defaultHostKey = newDefaultHostKey;
  }

  /**
   * Returns the host key names to negotiate with.
   *
   * @return The negotiation string for the registered host key names.
   */
  public TokenList getHostKeyNames() {
    Set keys = hostKeyTypes.keySet();
    String[] hostKeyNames = (String[]) keys.toArray(new String[keys.size()]);

    promoteDefault(defaultHostKey, hostKeyNames);

    return new TokenList(hostKeyNames);
  }

  //Compression
  /**
   * Registers a compression type with the specified name.
   */
  public void registerCompression(String name, Class type) {
    Assert.notNull(name);
    Assert.notNull(type);

    compressionTypes.put(name, type);

    if (defaultCompression == null) {
      defaultCompression = name;
    }
  }

  /**
   * Removes the compression type with the specified name.
   */
  public void unregisterCompression(String name) {
    Assert.notNull(name);

    compressionTypes.remove(name);
  }

  /**
   * Whether a compression type is registered with the specified name.
   */
  public boolean hasCompression(String name) {
    Assert.notNull(name);

    return compressionTypes.containsKey(name);
  }

  /**
   * Creates a AbstractKeyCodec instance of the compression type with the
   * specified name.
   *
   * @throws WrappedIOException
   */
  public AbstractKeyCodec createCompression(String name)
    throws WrappedIOException {
    Assert.isTrue(hasCompression(name), encodedStrings[28] + name);

    Class type = (Class) compressionTypes.get(name);

    try {
      return (AbstractKeyCodec) type.newInstance();
    } catch (Exception e) {
      throw new WrappedIOException(e);
    }
  }

  /**
   * Returns the name of the default compression type.
   */
  public String getDefaultCompression() {
    return defaultCompression;
  }

  /**
   * Sets the name of the default compression type.
   */
  public void setDefaultCompression(String newDefaultCompression) {
    Assert.isTrue(hasCompression(newDefaultCompression),
      encodedStrings[28] + newDefaultCompression);

    defaultCompression = newDefaultCompression;
  }

  /**
   * Returns the compression names to negotiate with.
   *
   * @return The negotiation string for the registered compression names.
   */
  public TokenList getCompressionNames() {
    Set keys = compressionTypes.keySet();
    String[] compressionNames = (String[]) keys.toArray(new String[keys.size()]);

    promoteDefault(defaultCompression, compressionNames);

    return new TokenList(compressionNames);
  }

  //Language
  /**
   * Registers a language with the specified name.
   */
  public void registerLanguage(String name) {
    Assert.notNull(name);

    languages.add(name);

    if (defaultLanguage == null) {
      setDefaultLanguage(name);
    }
  }

  /**
   * Removes the language with the specified name.
   */
  public void unregisterLanguage(String name) {
    Assert.notNull(name);

    languages.remove(name);
  }

  /**
   * Whether a language is registered with the specified name.
   */
  public boolean hasLanguage(String name) {
    Assert.notNull(name);

    return languages.contains(name);
  }

  /**
   * Returns the name of the default language.
   */
  public String getDefaultLanguage() {
    return defaultLanguage;
  }

  /**
   * Sets the name of the default language.
   */
  public void setDefaultLanguage(String newDefaultLanguage) {
    Assert.isTrue(hasLanguage(newDefaultLanguage),
      encodedStrings[26] + newDefaultLanguage);

    defaultLanguage = newDefaultLanguage;
  }

  /**
   * Returns the languages to negotiate with.
   *
   * @return The negotiation string for the registered languages.
   */
  public TokenList getLanguageNames() {
    String[] languageNames = (String[]) languages.toArray(new String[languages.size()]);

    promoteDefault(defaultLanguage, languageNames);

    return new TokenList(languageNames);
  }

  //Aliases
  /**
   * Registers an alias name for the specified compression.
   */
  public void registerAlias(String aliasName, String actualName) {
    Assert.notNull(aliasName);
    Assert.notNull(actualName);

    aliases.put(aliasName, actualName);
  }

  /**
   * Removes the specified alias name.
   */
  public void unregisterAlias(String aliasName) {
    Assert.notNull(aliasName);

    aliases.remove(aliasName);
  }

  /**
   * Whether the specified alias is registered and names a registered
   * compression.
   */
  public boolean hasAlias(String aliasName) {
    Assert.notNull(aliasName);

    String dealiasedName = (String) aliases.get(aliasName);

    return (dealiasedName != null) && hasCompression(dealiasedName);
  }

  /**
   * Creates a AbstractKeyCodec for the specified alias name.
   *
   * @throws WrappedIOException
   */
  public AbstractKeyCodec createAlias(String aliasName)
    throws WrappedIOException {
    Assert.isTrue(hasAlias(aliasName), encodedStrings[27] + aliasName);

    return createCompression((String) aliases.get(aliasName));
  }

  //Package
  /**
   * Creates a <code>KexInitPacket</code> populated with the
   * configuration information for this setup.
   */
  protected KexInitPacket buildAlgorithmConfig() {
    KexInitPacket config = new KexInitPacket();

    config.setKexAlgorithms(getHostKeyNames());
    config.setServerHostKeyAlgorithms(getCompressionNames());
    config.setClientServerEncryptionAlgorithms(getCipherNames());
    config.setServerClientEncryptionAlgorithms(getCipherNames());
    config.setClientServerMacAlgorithms(getMacNames());
    config.setServerClientMacAlgorithms(getMacNames());
    config.setClientServerCompressionAlgorithms(getKeyExchangeNames());
    config.setServerClientCompressionAlgorithms(getKeyExchangeNames());
    config.setClientServerLnguages(getLanguageNames());
    config.setServerClientLanguages(getLanguageNames());

    return config;
  }

  //Default
  private void resetDefaultCipher() {
    Set keys = cipherSpecs.keySet();
    String[] cipherNames = (String[]) keys.toArray(new String[keys.size()]);

    if (cipherNames.length == 0) {
      defaultCipher = null;
    } else {
      defaultCipher = cipherNames[0];
    }
  }

  // Moves the default name to the front, swapping it with the former first entry.
  private void promoteDefault(String defaultName, String[] names) {
    if ((names.length == 0) || (defaultName == null)) {
      return;
    }

    String replacedName = names[0];
    names[0] = defaultName;

    for (int i = 1; i < names.length; i++) {
      if (defaultName.equals(names[i])) {
        names[i] = replacedName;

        break;
      }
    }
  }
   static Class cachedClass1;
  static Class loadClass(String classname)
  {
      Class class1;
      try
      {
          class1 = Class.forName(classname);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
          throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
      }
      return class1;
  }

  static Class cachedClass2;
  static Class cachedClass3;
  static Class cachedClass4;
  static Class cachedClass5;
  static Class cachedClass6;
    static String nameOf(AlgorithmRegistry registry)
    {
        return registry.name;
    }

        static
        {
            String strings1[] = new String[29];
            defaultAlgorithm = decrypt(xorChars(""));
            strings1[0] = decrypt(xorChars(""));
            strings1[1] = decrypt(xorChars(""));
            strings1[2] = decrypt(xorChars(""));
            strings1[3] = decrypt(xorChars(""));
            strings1[4] = decrypt(xorChars(""));
            strings1[5] = decrypt(xorChars(""));
            strings1[6] = decrypt(xorChars(""));
            strings1[7] = decrypt(xorChars(""));
            strings1[8] = decrypt(xorChars(""));
            strings1[9] = decrypt(xorChars(""));
            strings1[10] = decrypt(xorChars(""));
            strings1[11] = decrypt(xorChars(""));
            strings1[12] = decrypt(xorChars(""));
            strings1[13] = decrypt(xorChars(""));
            strings1[14] = decrypt(xorChars(""));
            strings1[15] = decrypt(xorChars(""));
            strings1[16] = decrypt(xorChars(""));
            strings1[17] = decrypt(xorChars(""));
            strings1[18] = decrypt(xorChars(""));
            strings1[19] = decrypt(xorChars(""));
            strings1[20] = decrypt(xorChars(""));
            strings1[21] = decrypt(xorChars(""));
            strings1[22] = decrypt(xorChars(""));
            strings1[23] = decrypt(xorChars(""));
            strings1[24] = decrypt(xorChars(""));
            strings1[25] = decrypt(xorChars(""));
            strings1[26] = decrypt(xorChars(""));
            strings1[27] = decrypt(xorChars(""));
            strings1[28] = decrypt(xorChars(""));
            encodedStrings = strings1;
        }
         private static final String[] encodedStrings;

        private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 94);

        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for(int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            switch (i % 5) {
                case 0: c = (char)(c ^ 99); break;
                case 1: c = (char)(c ^ 49); break;
                case 2: c = (char)(c ^ 74); break;
                case 3: c = (char)(c ^ 33); break;
                default: c = (char)(c ^ 94); break;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }

}
