/*
 * Implements ClassPolicy as a fixed table: two static lists of classes loaded by name during class
 * initialization, plus constant limits and flags. messageClasses holds 36 classes and backs
 * getLicensedEventTypes and isMessageClass, while extraMessageClasses holds 2 and backs isAllowed.
 * Each list entry comes from its cachedClassN field when that is set, otherwise from loadClass,
 * with the result stored back into the field. The getters build new Limit2 objects or return
 * constants, so nothing a caller does with a result changes the policy.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class MessageTypeRegistry implements ClassPolicy {

    /**
     * Built in textual order during class initialization, so entries load one by one from first to
     * last; a NoClassDefFoundError from any loadClass call aborts initialization of the whole
     * class, and later uses of it fail too. The fixed-size list from Arrays.asList is only read,
     * through contains and toArray.
     */
    private static final List messageClasses = Arrays.asList(
            new Class[]{
                MessageTypeRegistry.cachedClass1 == null ? (cachedClass1 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass1,
                MessageTypeRegistry.cachedClass2 == null ? (cachedClass2 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass2,
                MessageTypeRegistry.cachedClass3 == null ? (cachedClass3 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass3,
                MessageTypeRegistry.cachedClass4 == null ? (cachedClass4 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass4,
                MessageTypeRegistry.cachedClass5 == null ? (cachedClass5 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass5,
                MessageTypeRegistry.cachedClass6 == null ? (cachedClass6 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass6,
                MessageTypeRegistry.cachedClass7 == null ? (cachedClass7 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass7,
                MessageTypeRegistry.cachedClass8 == null ? (cachedClass8 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass8,
                MessageTypeRegistry.cachedClass9 == null ? (cachedClass9 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass9,
                MessageTypeRegistry.cachedClass10 == null ? (cachedClass10 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass10,
                MessageTypeRegistry.cachedClass11 == null ? (cachedClass11 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass11,
                MessageTypeRegistry.cachedClass12 == null ? (cachedClass12 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass12,
                MessageTypeRegistry.cachedClass13 == null ? (cachedClass13 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass13,
                MessageTypeRegistry.cachedClass14 == null ? (cachedClass14 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass14,
                MessageTypeRegistry.cachedClass15 == null ? (cachedClass15 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass15,
                MessageTypeRegistry.cachedClass16 == null ? (cachedClass16 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass16,
                MessageTypeRegistry.cachedClass17 == null ? (cachedClass17 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass17,
                MessageTypeRegistry.cachedClass18 == null ? (cachedClass18 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass18,
                MessageTypeRegistry.cachedClass19 == null ? (cachedClass19 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass19,
                MessageTypeRegistry.cachedClass20 == null ? (cachedClass20 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass20,
                MessageTypeRegistry.cachedClass21 == null ? (cachedClass21 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass21,
                MessageTypeRegistry.cachedClass22 == null ? (cachedClass22 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass22,
                MessageTypeRegistry.cachedClass23 == null ? (cachedClass23 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass23,
                MessageTypeRegistry.cachedClass24 == null ? (cachedClass24 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass24,
                MessageTypeRegistry.cachedClass25 == null ? (cachedClass25 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass25,
                MessageTypeRegistry.cachedClass26 == null ? (cachedClass26 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass26,
                MessageTypeRegistry.cachedClass27 == null ? (cachedClass27 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass27,
                MessageTypeRegistry.cachedClass28 == null ? (cachedClass28 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass28,
                MessageTypeRegistry.cachedClass29 == null ? (cachedClass29 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass29,
                MessageTypeRegistry.cachedClass30 == null ? (cachedClass30 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass30,
                MessageTypeRegistry.cachedClass31 == null ? (cachedClass31 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass31,
                MessageTypeRegistry.cachedClass32 == null ? (cachedClass32 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass32,
                MessageTypeRegistry.cachedClass33 == null ? (cachedClass33 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass33,
                MessageTypeRegistry.cachedClass34 == null ? (cachedClass34 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass34,
                MessageTypeRegistry.cachedClass35 == null ? (cachedClass35 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass35,
                MessageTypeRegistry.cachedClass36 == null ? (cachedClass36 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass36
            }
    );

    /**
     * Separate two-entry list read only by isAllowed, filled after messageClasses with the same
     * cache-or-load pattern.
     */
    private static final List extraMessageClasses = Arrays.asList(
            new Class[]{
                MessageTypeRegistry.cachedClass37 == null ? (cachedClass37 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass37,
                MessageTypeRegistry.cachedClass38 == null ? (cachedClass38 = loadClass(xorDecode(toXorChars("")))) : MessageTypeRegistry.cachedClass38
            }
    );

    /**
     * One cache field per list entry: 1 to 36 feed messageClasses, 37 and 38 feed
     * extraMessageClasses. They have no initializers, which keeps the values stored while the
     * lists are built; a field already holding a class is reused instead of loading it again.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;
    static Class cachedClass24;
    static Class cachedClass25;
    static Class cachedClass26;
    static Class cachedClass27;
    static Class cachedClass28;
    static Class cachedClass29;
    static Class cachedClass30;
    static Class cachedClass31;
    static Class cachedClass32;
    static Class cachedClass33;
    static Class cachedClass34;
    static Class cachedClass35;
    static Class cachedClass36;
    static Class cachedClass37;
    static Class cachedClass38;

    /**
     * Each limit getter builds a new Limit2 from two constant longs, so no instance is shared
     * between callers; the session limit passes 2 where the service and user limits pass 1.
     */
    public Limit2 getSessionLimit() {
        return new Limit2(2L, 0L);
    }

    public Limit2 getServiceLimit() {
        return new Limit2(1L, 0L);
    }

    public Limit2 getUserLimit() {
        return new Limit2(1L, 0L);
    }

    /**
     * Copies the list into a new array of exactly its size, in list order, so changing the
     * returned array leaves the policy unchanged.
     */
    public Class[] getLicensedEventTypes() {
        return (Class[]) messageClasses.toArray(new Class[messageClasses.size()]);
    }

    /**
     * This and the three flag getters below return constant true, regardless of any argument or
     * state.
     */
    public boolean isLicenseValid() {
        return true;
    }

    public boolean getOptions() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        return true;
    }

    public boolean isEmailFileAllowed() {
        return true;
    }

    /**
     * A linear equals check over the 36 entries; a subclass of a listed class does not match.
     */
    public boolean isMessageClass(Class aClass) {
        return (messageClasses.contains(aClass));
    }

    /**
     * Checks only the two-entry extra list, not messageClasses.
     */
    public boolean isAllowed(Class aClass) {
        return (extraMessageClasses.contains(aClass));
    }

    /*synthetic*/ static Class loadClass(String className) {
        try {
            // Class.forName with one argument uses this class's loader and initializes the class
            // it finds; a missing class becomes a NoClassDefFoundError with the original exception
            // as cause.
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed mask; empty or longer input is
     * returned as its char array.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(85 ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, so indices 1 and 6
     * share a key; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] buf = chars;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            char ch = buf[i];
            switch(i % 5) {
                case 0: ch = (char) (ch ^ 69);
                    break;
                case 1: ch = (char) (ch ^ 11);
                    break;
                case 2: ch = (char) (ch ^ 41);
                    break;
                case 3: ch = (char) (ch ^ 84);
                    break;
                default: ch = (char) (ch ^ 85);
                    break;
            }
            buf[i] = ch;
        }
        String str = new String(buf);
        return str.intern();
    }
}
