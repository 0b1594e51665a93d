/*
 * Command-line entry point that stores the current time in milliseconds into an EncryptedLongFile
 * named by the first argument. A RuntimeException from that step is caught, and a line is printed
 * instead. The line puts a lazily loaded class between two entries of encodedStrings. Other
 * exceptions propagate out of main.
 */
package com.elrorio.inet.mft.management.server;

public class ServerLauncher {
    public static void main(String[] args)
            throws Exception {
        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, a
            // RuntimeException, so that case also ends in the printed line.
            new EncryptedLongFile(
                    args[0])
                    .writeValue(
                            System.currentTimeMillis());
        } catch (RuntimeException e) {
            // StringBuffer.append(Object) uses the Class's toString, which prefixes its name with
            // "class " or "interface ".
            System.out.println(
                    new StringBuffer()
                            .append(encodedStrings[0])
                            .append(cachedClass == null ? (cachedClass = loadClass(encodedStrings[2])) : cachedClass)
                            .append(encodedStrings[1])
                            .toString());
        }

    }

    static Class cachedClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the cause.
     */
    static Class loadClass(String encodedClass) {
        try {
            return Class.forName(encodedClass);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    // Single-character literals get an extra XOR before the main decoding pass.
    private static char[] stringToChars(String encodedString) {

        int i = 0;
        char[] charArray = encodedString.toCharArray();

        if (charArray.length == 1) {
            char originalChar = charArray[i];
            charArray[i] = (char) (originalChar ^ 0x32);
        }

        return charArray;
    }

    // Decodes an obfuscated literal with a five-byte repeating XOR key.
    private static String decodeString(char[] chars) {

        // Decodes in place, with the key repeating every five positions: index 5 wraps back to the
        // case-0 key.
        int i = chars.length, cachedLength = i;

        for (int index = 0; cachedLength > index; index++) {

            i = cachedLength;

            char currentChar = chars[index];
            int xorKey = 0;

            switch (index % 5) {
                case 0:
                    xorKey = 0x40;
                    break;
                case 1:
                    xorKey = 0x2;
                    break;
                case 2:
                    xorKey = 0x1;
                    break;
                case 3:
                    xorKey = 0x40;
                    break;
                default:
                    xorKey = 0x32;
            }

            char xorKeyChar = (char) xorKey;
            int decodedChar = currentChar ^ xorKeyChar;

            chars[index] = (char) decodedChar;
        }

        return new String(chars).intern();
    }

    /**
     * Index 2 names the class loaded for the printed line; indices 0 and 1 come before and after
     * it.
     */
    private static final String[] encodedStrings = {


            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };
}
