/*
 * Supplies a fixed policy: a list of 35 service classes loaded once by name when the class is
 * initialized, constant limits and constant yes/no answers. Every method returns the same result
 * on every call, and none depends on instance state, so separate instances behave the same.
 * getLicensedEventTypes and contains are the only methods that read the class list; the other
 * methods return literals or newly built Limit2 objects.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServiceClassRegistry implements ClassPolicy {

    /**
     * Fixed-size list from Arrays.asList over the array built below; its order is the order of the
     * returned array, while contains only tests equality.
     */
    private static final List classes;
    /**
     * Each of these package-visible fields caches the class for one list slot. They are null when
     * the static initializer runs, so each one is loaded there exactly once.
     */
    static Class firstServiceClass;
    static Class secondServiceClass;
    static Class thirdServiceClass;
    static Class fourthServiceClass;
    static Class fifthServiceClass;
    static Class sixthServiceClass;
    static Class seventhServiceClass;
    static Class eighthServiceClass;
    static Class ninthServiceClass;
    static Class tenthServiceClass;
    static Class eleventhServiceClass;
    static Class twelfthServiceClass;
    static Class thirteenthServiceClass;
    static Class fourteenthServiceClass;
    static Class fifteenthServiceClass;
    static Class sixteenthServiceClass;
    static Class seventeenthServiceClass;
    static Class eighteenthServiceClass;
    static Class nineteenthServiceClass;
    static Class twentiethServiceClass;
    static Class twentyFirstServiceClass;
    static Class twentySecondServiceClass;
    static Class twentyThirdServiceClass;
    static Class twentyFourthServiceClass;
    static Class twentyFifthServiceClass;
    static Class twentySixthServiceClass;
    static Class twentySeventhServiceClass;
    static Class twentyEighthServiceClass;
    static Class twentyNinthServiceClass;
    static Class thirtiethServiceClass;
    static Class thirtyFirstServiceClass;
    static Class thirtySecondServiceClass;
    static Class thirtyThirdServiceClass;
    static Class thirtyFourthServiceClass;
    static Class thirtyFifthServiceClass;

    static {
        // Loads all 35 classes in order during class initialization. If any name fails to resolve,
        // loadClass throws NoClassDefFoundError, an Error the JVM propagates unchanged from the
        // initializer; the class is then left unusable and later attempts to use it fail too.
        // Duplicate names would simply appear twice in the list.
        classes = Arrays.asList(new Class[]
                                        {
                                                (firstServiceClass == null ? (firstServiceClass = loadClass(xorDecode(toXorChars("")))) : firstServiceClass),
                                                (secondServiceClass == null ? (secondServiceClass = loadClass(xorDecode(toXorChars("")))) : secondServiceClass),
                                                (thirdServiceClass == null ? (thirdServiceClass = loadClass(xorDecode(toXorChars("")))) : thirdServiceClass),
                                                (fourthServiceClass == null ? (fourthServiceClass = loadClass(xorDecode(toXorChars("")))) : fourthServiceClass),
                                                (fifthServiceClass == null ? (fifthServiceClass = loadClass(xorDecode(toXorChars("")))) : fifthServiceClass),
                                                (sixthServiceClass == null ? (sixthServiceClass = loadClass(xorDecode(toXorChars("")))) : sixthServiceClass),
                                                (seventhServiceClass == null ? (seventhServiceClass = loadClass(xorDecode(toXorChars("")))) : seventhServiceClass),
                                                (eighthServiceClass == null ? (eighthServiceClass = loadClass(xorDecode(toXorChars("")))) : eighthServiceClass),
                                                (ninthServiceClass == null ? (ninthServiceClass = loadClass(xorDecode(toXorChars("")))) : ninthServiceClass),
                                                (tenthServiceClass == null ? (tenthServiceClass = loadClass(xorDecode(toXorChars("")))) : tenthServiceClass),
                                                (eleventhServiceClass == null ? (eleventhServiceClass = loadClass(xorDecode(toXorChars("")))) : eleventhServiceClass),
                                                (twelfthServiceClass == null ? (twelfthServiceClass = loadClass(xorDecode(toXorChars("")))) : twelfthServiceClass),
                                                (thirteenthServiceClass == null ? (thirteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : thirteenthServiceClass),
                                                (fourteenthServiceClass == null ? (fourteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : fourteenthServiceClass),
                                                (fifteenthServiceClass == null ? (fifteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : fifteenthServiceClass),
                                                (sixteenthServiceClass == null ? (sixteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : sixteenthServiceClass),
                                                (seventeenthServiceClass == null ? (seventeenthServiceClass = loadClass(xorDecode(toXorChars("")))) : seventeenthServiceClass),
                                                (eighteenthServiceClass == null ? (eighteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : eighteenthServiceClass),
                                                (nineteenthServiceClass == null ? (nineteenthServiceClass = loadClass(xorDecode(toXorChars("")))) : nineteenthServiceClass),
                                                (twentiethServiceClass == null ? (twentiethServiceClass = loadClass(xorDecode(toXorChars("")))) : twentiethServiceClass),
                                                (twentyFirstServiceClass == null ? (twentyFirstServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyFirstServiceClass),
                                                (twentySecondServiceClass == null ? (twentySecondServiceClass = loadClass(xorDecode(toXorChars("")))) : twentySecondServiceClass),
                                                (twentyThirdServiceClass == null ? (twentyThirdServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyThirdServiceClass),
                                                (twentyFourthServiceClass == null ? (twentyFourthServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyFourthServiceClass),
                                                (twentyFifthServiceClass == null ? (twentyFifthServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyFifthServiceClass),
                                                (twentySixthServiceClass == null ? (twentySixthServiceClass = loadClass(xorDecode(toXorChars("")))) : twentySixthServiceClass),
                                                (twentySeventhServiceClass == null ? (twentySeventhServiceClass = loadClass(xorDecode(toXorChars("")))) : twentySeventhServiceClass),
                                                (twentyEighthServiceClass == null ? (twentyEighthServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyEighthServiceClass),
                                                (twentyNinthServiceClass == null ? (twentyNinthServiceClass = loadClass(xorDecode(toXorChars("")))) : twentyNinthServiceClass),
                                                (thirtiethServiceClass == null ? (thirtiethServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtiethServiceClass),
                                                (thirtyFirstServiceClass == null ? (thirtyFirstServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtyFirstServiceClass),
                                                (thirtySecondServiceClass == null ? (thirtySecondServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtySecondServiceClass),
                                                (thirtyThirdServiceClass == null ? (thirtyThirdServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtyThirdServiceClass),
                                                (thirtyFourthServiceClass == null ? (thirtyFourthServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtyFourthServiceClass),
                                                (thirtyFifthServiceClass == null ? (thirtyFifthServiceClass = loadClass(xorDecode(toXorChars("")))) : thirtyFifthServiceClass)
                                        });
    }

    public Limit2 getSessionLimit() {
        // The upper value is Integer.MAX_VALUE widened to long, not Long.MAX_VALUE; a new Limit2
        // is built on every call.
        return new Limit2((long) Integer.MAX_VALUE, 0L);
    }

    public Limit2 getServiceLimit() {
        // The only limit here with a small fixed value, 25, again paired with 0.
        return new Limit2(25L, 0L);
    }

    public Limit2 getUserLimit() {
        return new Limit2((long) Integer.MAX_VALUE, 0L);
    }

    public Class[] getLicensedEventTypes() {
        // toArray fills the presized array and returns it, so each call hands out a new array
        // whose changes do not reach the shared list.
        return (Class[]) (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public boolean isLicenseValid() {
        // Constant answer; nothing in this class checks anything before returning it.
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

    public boolean contains(Class c) {
        // Class equality, so a class of the same name from another class loader is not contained.
        return classes.contains(c);
    }

    public boolean isAllowed(Class c) {
        // Returns false for every argument, including classes that contains reports as listed.
        return false;
    }

    /**
     * Same loading scheme as the other manager's helper: a missing class is rethrown as
     * NoClassDefFoundError carrying the cause, through sneakyThrow.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Single-character strings get an extra XOR before the keyed pass.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes an embedded string with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Works in place; with the keys below, position 12 gets 12 % 5 = 2 and so key 8.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
