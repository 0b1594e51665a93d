package com.elrorio.inet.message;

/**
 * <b>PathUtils</b> - Common utilities for resolving paths.
 */
public class PathUtils {

    /**
     * String used to separate directories in a path.
     */
    public static final String SEPARATOR = "/";

    private static final String RELATIVE_PREFIX;

    private static final String CURRENT_DIR = ".";

    private static final String[] encodedStrings;

    static {
        String[] encodeds = new String[2];

        RELATIVE_PREFIX = decodeXor(toXorChars(""));
        encodeds[0] = decodeXor(toXorChars(""));
        encodeds[1] = decodeXor(toXorChars(""));

        encodedStrings = encodeds;
    }

    /**
     * Resolves the given path against the given parent path.  An absolute
     * path is returned as is, otherwise it is resolved by the virtual file
     * system path helper.  An empty result yields the separator.
     *
     * @param parent parent path used to resolve path.
     * @param path   path which may or may not be in absolute form.
     * @return the resolved path
     */
    public static String resolve(String parent, String path) {
        String result = isAbsolute(path) ? path : com.elrorio.inet.vfs.PathUtils.resolve(parent, path);

        return result.length() > 0 ? result : SEPARATOR;
    }

    /**
     * Delegates the given path to the virtual file system path helper.
     *
     * @param path path to process.
     * @return the result of the virtual file system path helper
     */
    public static String normalize(String path) {
        return com.elrorio.inet.vfs.PathUtils.getName(path);
    }

    private static boolean isAbsolute(String path) {
        boolean unix = path.startsWith(SEPARATOR);
        boolean win32 =
            path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
        boolean prefixedAbsolute = path.startsWith(encodedStrings[1]);
        boolean markedAbsolute = path.indexOf(encodedStrings[0]) >= 0;
        boolean prefixedRelative = path.startsWith(RELATIVE_PREFIX);
        boolean currentDir = path.startsWith(CURRENT_DIR);

        return (unix || win32 || prefixedAbsolute || markedAbsolute) && !prefixedRelative && !currentDir;
    }

    private static String stripPrefix(String path, String prefix) {
        String base = path.substring(prefix.length());

        if (base.startsWith(SEPARATOR)) {
            base = base.substring(SEPARATOR.length());
        }

        return base;
    }

    private static String join(String prefix, String path) {
        if (!prefix.endsWith(SEPARATOR)) {
            prefix = prefix + SEPARATOR;
        }

        return prefix + path;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x02;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 35;
                    break;
                case 1:
                    k = 24;
                    break;
                case 2:
                    k = 75;
                    break;
                case 3:
                    k = 119;
                    break;
                default:
                    k = 2;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
