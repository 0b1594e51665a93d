/*
 * Answers policy queries with fixed values: a session and user limit of 25 and a service limit of
 * 1 (each with 0 as the second Limit2 value), and false from the other boolean queries. A list of
 * six classes, resolved by name when this class initialises, backs getLicensedEventTypes and
 * isRegistered.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ClassRegistry
  implements ClassPolicy
{
  /**
   * Built once during class initialisation; each entry resolves a name through loadClass and
   * caches it in its cachedClass field. Those fields are declared later without initialisers, so
   * the values assigned here are kept. If any name fails to resolve, the error from loadClass
   * aborts initialisation of this class.
   */
  private static final List classes = 
    Arrays.asList(new Class[] { 
      ClassRegistry.cachedClass1 == null ? (ClassRegistry.cachedClass1 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass1, 
      ClassRegistry.cachedClass2 == null ? (ClassRegistry.cachedClass2 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass2, 
      ClassRegistry.cachedClass3 == null ? (ClassRegistry.cachedClass3 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass3, 
      ClassRegistry.cachedClass4 == null ? (ClassRegistry.cachedClass4 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass4, 
      ClassRegistry.cachedClass5 == null ? (ClassRegistry.cachedClass5 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass5, 
      ClassRegistry.cachedClass6 == null ? (ClassRegistry.cachedClass6 = loadClass(decodeString(decodeChars(""))))
      : ClassRegistry.cachedClass6 });
  static Class cachedClass1;
  static Class cachedClass2;
  static Class cachedClass3;
  static Class cachedClass4;
  static Class cachedClass5;
  static Class cachedClass6;

  public Limit2 getSessionLimit()
  {
    return new Limit2(25L, 0L);
  }

  public Limit2 getServiceLimit() {
    return new Limit2(1L, 0L);
  }

  public Limit2 getUserLimit() {
    return new Limit2(25L, 0L);
  }

  /**
   * toArray fills a fresh array on each call, so a caller that changes the returned array leaves
   * the list untouched.
   */
  public Class[] getLicensedEventTypes()
  {
    Class[] cloned = (Class[])
      (Class[])classes.toArray(new Class[classes.size()]);

    return cloned;
  }

  public boolean isLicenseValid()
  {
    return false;
  }

  public boolean getOptions()
  {
    return false;
  }

  public boolean isUiSelectionAllowed()
  {
    return false;
  }

  public boolean isEmailFileAllowed()
  {
    return false;
  }

  public boolean isRegistered(Class clazz)
  {
    // Class does not override equals, so this is an identity match against the six resolved
    // classes.
    return classes.contains(clazz);
  }

  public boolean isAllowed(Class clazz)
  {
    return false;
  }

  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, kept as its
   * cause, so this can run inside a field initialiser.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw 
        (NoClassDefFoundError)new NoClassDefFoundError()
        .initCause(e);
    }
  }

  private static char[] decodeChars(String buf) {
    // Only a one-character input is altered, by XOR with '!'; other lengths come back unchanged.
    char[] chars = buf.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '!');
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to string literals.
  private static String decodeString(char[] chars) {
    // The key for each char is picked by its index modulo 5, so indexes 0 and 5 share a key; the
    // result is interned.
    int count = chars.length;
    for (int i = 0; count > i; i++) {
      char c = chars[i];
      switch (i % 5)
      {
      case 0:
        c = (char)(c ^ '\035');
        break;
      case 1:
        c = (char)(c ^ '*');
        break;
      case 2:
        c = (char)(c ^ '\017');
        break;
      case 3:
        c = (char)(c ^ '~');
        break;
      default:
        c = (char)(c ^ '!');
      }

      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
