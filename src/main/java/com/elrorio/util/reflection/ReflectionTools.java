/*
 * Static reflection helpers: gathering the interfaces of a class and its superclasses,
 * instantiating classes loaded from a jar, calling a static or instance method by name, and
 * finding a public method by name. Class names, logger name and messages come from strings built
 * at class load; the private constructor prevents instances.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {
  private static final Class[] EMPTY_INTERFACES = new Class[0];
  /**
   * Loaded lazily by getClassInterfaces on first use, then cached; package-visible.
   */
  static Class objectClass;
  private static final String[] encodedStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
  };

  public static Class[] getClassInterfaces(Class object) {
    // Recurses up the superclass chain and stops with an empty array once the class equals the
    // cached one; each class's directly declared interfaces come before its superclass's,
    // duplicates kept.
    if ((objectClass == null ? objectClass = classForName(encodedStrings[2]) : objectClass).equals(object)) {
      return EMPTY_INTERFACES;
    }

    List interfaces = new ArrayList();

    interfaces.addAll(Arrays.asList(object.getInterfaces()));
    interfaces.addAll(Arrays.asList(getClassInterfaces(object.getSuperclass())));

    return ((Class[]) interfaces.toArray(new Class[interfaces.size()]));
  }

  public static List loadObjects(File jar, ClassFilter filter) {
    int counter = PropertyDescriptor.sharedCounter;
    Class[] classes = JarClassLoader.loadClasses(jar, filter);
    List objects = new ArrayList();

    for (int i = 0; i < classes.length; i++) {
      try {
        // newInstance needs an accessible no-arg constructor; a class that fails is logged at
        // WARNING and skipped, so the list may be shorter than classes.
        objects.add(classes[i].newInstance());
      } catch (Exception e) {
        Logger.getLogger(encodedStrings[1]).log(Level.WARNING, encodedStrings[0], e);
      }

      if (counter != 0) {
        break;
      }
    }

    return objects;
  }

  public static Object callStaticMethod(String clsName, String methodName, Class[] signature, Object[] args) throws Exception {
    Class cls = Class.forName(clsName);
    Method method = cls.getMethod(methodName, signature);

    // cls is passed as the target, which invoke ignores for a static method; args must fit
    // signature.
    return method.invoke(cls, args);
  }

  public static Object invokeMethod(Object object, String methodName, Object[] args) throws Exception {
    // Chosen by name only, so with overloads the first in getMethods order is used and args must
    // fit it.
    Method method = findMethod(object.getClass(), methodName);
    return method.invoke(object, args);
  }

  public static Method findMethod(Class clazz, String name) throws Exception {
    int counter = PropertyDescriptor.sharedCounter;
    Method[] methods = clazz.getMethods();

    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];

      if (method.getName().equals(name)) {
        return method;
      }

      if (counter != 0) {
        break;
      }
    }

    // Reached when no public method has the name; the message wraps the name in two stored
    // fragments.
    throw new Exception(encodedStrings[3] +
      name + encodedStrings[4]);
  }

  private ReflectionTools() {

  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException becomes an unchecked error, keeping the original as
      // cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      char c = chars[i];
      int xor = 0;

      // Key by position mod 5: index 5 gives 0, so that char is XORed with 0x41.
      switch (i % 5) {
        case 0:
          xor = 0x41;
          break;
        case 1:
          xor = 0x28;
          break;
        case 2:
          xor = 0x25;
          break;
        case 3:
          xor = 0x1F;
          break;
        default:
          xor = 0x76;
      }

      chars[i] = (char) (c ^ xor);
    }

    return new String(chars).intern();
  }
}
