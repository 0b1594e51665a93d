/*
 * Holds a fixed policy: two class lists built once during class initialization, plus constant
 * limits and flags. Each list entry comes from a name that goes through toXorChars and
 * decodeString and is then resolved by loadClass, with the resulting Class stored in a static
 * cache field. getLicensedEventTypes and isRegistered read the larger list, while isAllowed reads
 * the one-entry list. Nothing here changes after initialization, so every method answers the same
 * way on every call.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ManagedClassRegistry implements ClassPolicy {

    /**
     * Holds 35 classes, in argument order: lower-case suffixes C through Z (24) and then UpperA
     * through UpperK (11). Each element is a ternary that loads the class only when its cache
     * field is still null and stores it there. If any name fails to resolve, the whole static
     * initialization fails.
     */
    private static final List registeredClasses = Arrays.asList(
            ManagedClassRegistry.cachedClassC == null ? ManagedClassRegistry.cachedClassC = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassC,
            ManagedClassRegistry.cachedClassD == null ? ManagedClassRegistry.cachedClassD = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassD,
            ManagedClassRegistry.cachedClassE == null ? ManagedClassRegistry.cachedClassE = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassE,
            ManagedClassRegistry.cachedClassF == null ? ManagedClassRegistry.cachedClassF = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassF,
            ManagedClassRegistry.cachedClassG == null ? ManagedClassRegistry.cachedClassG = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassG,
            ManagedClassRegistry.cachedClassH == null ? ManagedClassRegistry.cachedClassH = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassH,
            ManagedClassRegistry.cachedClassI == null ? ManagedClassRegistry.cachedClassI = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassI,
            ManagedClassRegistry.cachedClassJ == null ? ManagedClassRegistry.cachedClassJ = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassJ,
            ManagedClassRegistry.cachedClassK == null ? ManagedClassRegistry.cachedClassK = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassK,
            ManagedClassRegistry.cachedClassL == null ? ManagedClassRegistry.cachedClassL = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassL,
            ManagedClassRegistry.cachedClassM == null ? ManagedClassRegistry.cachedClassM = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassM,
            ManagedClassRegistry.cachedClassN == null ? ManagedClassRegistry.cachedClassN = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassN,
            ManagedClassRegistry.cachedClassO == null ? ManagedClassRegistry.cachedClassO = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassO,
            ManagedClassRegistry.cachedClassP == null ? ManagedClassRegistry.cachedClassP = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassP,
            ManagedClassRegistry.cachedClassQ == null ? ManagedClassRegistry.cachedClassQ = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassQ,
            ManagedClassRegistry.cachedClassR == null ? ManagedClassRegistry.cachedClassR = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassR,
            ManagedClassRegistry.cachedClassS == null ? ManagedClassRegistry.cachedClassS = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassS,
            ManagedClassRegistry.cachedClassT == null ? ManagedClassRegistry.cachedClassT = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassT,
            ManagedClassRegistry.cachedClassU == null ? ManagedClassRegistry.cachedClassU = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassU,
            ManagedClassRegistry.cachedClassV == null ? ManagedClassRegistry.cachedClassV = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassV,
            ManagedClassRegistry.cachedClassW == null ? ManagedClassRegistry.cachedClassW = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassW,
            ManagedClassRegistry.cachedClassX == null ? ManagedClassRegistry.cachedClassX = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassX,
            ManagedClassRegistry.cachedClassY == null ? ManagedClassRegistry.cachedClassY = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassY,
            ManagedClassRegistry.cachedClassZ == null ? ManagedClassRegistry.cachedClassZ = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassZ,
            ManagedClassRegistry.cachedClassUpperA == null ? ManagedClassRegistry.cachedClassUpperA = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperA,
            ManagedClassRegistry.cachedClassUpperB == null ? ManagedClassRegistry.cachedClassUpperB = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperB,
            ManagedClassRegistry.cachedClassUpperC == null ? ManagedClassRegistry.cachedClassUpperC = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperC,

            ManagedClassRegistry.cachedClassUpperD == null ? ManagedClassRegistry.cachedClassUpperD = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperD,
            ManagedClassRegistry.cachedClassUpperE == null ? ManagedClassRegistry.cachedClassUpperE = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperE,
            ManagedClassRegistry.cachedClassUpperF == null ? ManagedClassRegistry.cachedClassUpperF = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperF,
            ManagedClassRegistry.cachedClassUpperG == null ? ManagedClassRegistry.cachedClassUpperG = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperG,

            ManagedClassRegistry.cachedClassUpperH == null ? ManagedClassRegistry.cachedClassUpperH = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperH,
            ManagedClassRegistry.cachedClassUpperI == null ? ManagedClassRegistry.cachedClassUpperI = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperI,
            ManagedClassRegistry.cachedClassUpperJ == null ? ManagedClassRegistry.cachedClassUpperJ = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperJ,
            ManagedClassRegistry.cachedClassUpperK == null ? ManagedClassRegistry.cachedClassUpperK = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperK);


    /**
     * Built after registeredClasses because static initializers run in textual order. It holds
     * only the class cached in cachedClassUpperL and is the sole list consulted by isAllowed.
     */
    private static final List auxiliaryClasses = Arrays.asList(
            ManagedClassRegistry.cachedClassUpperL == null ? ManagedClassRegistry.cachedClassUpperL = loadClass(decodeString(toXorChars("")))
                    : ManagedClassRegistry.cachedClassUpperL);

    /**
     * These fields have no initializers, so the values assigned by the ternaries in the list
     * initializers above are kept. Adding an explicit "= null" here would run after those lists
     * are built and clear the caches, although the lists would still hold the classes.
     */
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
    static Class cachedClassF;
    static Class cachedClassG;
    static Class cachedClassH;
    static Class cachedClassI;
    static Class cachedClassJ;
    static Class cachedClassK;
    static Class cachedClassL;
    static Class cachedClassM;
    static Class cachedClassN;
    static Class cachedClassO;
    static Class cachedClassP;
    static Class cachedClassQ;
    static Class cachedClassR;
    static Class cachedClassS;
    static Class cachedClassT;
    static Class cachedClassU;
    static Class cachedClassV;
    static Class cachedClassW;
    static Class cachedClassX;
    static Class cachedClassY;
    static Class cachedClassZ;
    static Class cachedClassUpperA;
    static Class cachedClassUpperB;
    static Class cachedClassUpperC;

    static Class cachedClassUpperD;
    static Class cachedClassUpperE;
    static Class cachedClassUpperF;
    static Class cachedClassUpperG;

    static Class cachedClassUpperH;
    static Class cachedClassUpperI;
    static Class cachedClassUpperJ;
    static Class cachedClassUpperK;
    static Class cachedClassUpperL;

    /**
     * Each limit getter builds a new Limit2 from constant arguments on every call, so callers
     * never share one instance.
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
     * Passing an array of exactly the list's size makes toArray fill and return that new array.
     * Callers get a 35-element copy, and writing into it does not change the fixed-size backing
     * list.
     */
    public Class[] getLicensedEventTypes() {
        return (Class[]) registeredClasses.toArray(new Class[registeredClasses.size()]);
    }

    /**
     * Returns true without consulting any state. The three flag methods that follow likewise
     * return a constant false.
     */
    public boolean isLicenseValid() {
        return true;
    }

    public boolean getOptions() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    /**
     * List.contains compares with equals, which for Class is identity. A class with the same name
     * loaded by a different class loader is therefore not matched, and null simply yields false.
     */
    public boolean isRegistered(Class clazz) {
        return registeredClasses.contains(clazz);
    }

    /**
     * Checks membership only in the one-entry auxiliary list, not in registeredClasses.
     */
    public boolean isAllowed(Class clazz) {
        return auxiliaryClasses.contains(clazz);
    }

    // Resolves a class by its fully qualified name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        // NoClassDefFoundError is an Error, so when this is thrown during static initialization
        // the first use of ManagedClassRegistry fails with ExceptionInInitializerError and later
        // uses fail with NoClassDefFoundError. initCause keeps the original ClassNotFoundException
        // attached.
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
        }
        return clazz;
    }


    /**
     * Only a one-character input is altered, by XOR with 0x24; empty and longer inputs come back
     * as their plain char arrays. For a one-character name, decodeString then XORs position 0
     * again with 0x63, so the net key on that character is 0x24 ^ 0x63 = 0x47.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x24);
        }
        return chars;
    }

    /**
     * Works in place: chars aliases the caller's array, so the passed array is overwritten. That
     * is harmless here because toXorChars always hands over a new array from toCharArray.
     */
    private static String decodeString(char[] data) {

        char[] chars = data;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // The key cycles every five positions: index 0 uses 0x63, 1 uses 0x58, 2 uses 0x65, 3
            // uses 0x0C, 4 uses 0x24, and index 5 starts again at 0x63. An empty array skips the
            // loop.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x63 : i % 5 == 1 ? 0x58
                    : i % 5 == 2 ? 0x65 : i % 5 == 3 ? 0x0C : 0x24));
        }
        // intern returns the canonical pooled instance, so equal decoded names share one String
        // object.
        return new String(chars).intern();
    }

}
