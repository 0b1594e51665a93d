package com.elrorio.inet;

/**
 * <p/>
 * The <codE>ConnectionOptions</codE> class is used to get & set connection specific options.
 * <p/>
 *
 */
public class ConnectionOptions {

    private final static String primaryOption = unmask(toChars(""));
    private final static String secondaryOption = unmask(toChars(""));
    private final static String nameOption = unmask(toChars(""));

    /**
     * Retrieve primary header list for given connection.
     *
     * @param con connection
     * @return headers list.
     */
    public static Version getPrimaryOption(Session con) {
        return (Version)con.getOption(primaryOption);
    }

    /**
     * Sets primary header list for given connection.
     *
     * @param con connection whose primary header list to set.
     * @param h   headers to set.
     */
    public static void setPrimaryOption(Session con, Version h) {
        con.setOption(primaryOption, h);
    }

    /**
     * Retrieve secondary header list for given connection.
     *
     * @param con connection
     * @return headers list.
     */
    public static Version getSecondaryOption(Session con) {
        return (Version)con.getOption(secondaryOption);
    }

    /**
     * Sets secondary headers list for given connection.
     *
     * @param con connection whose secondary header list to set.
     * @param h   headers to set.
     */
    public static void setSecondaryOption(Session con, Version h) {
        con.setOption(secondaryOption, h);
    }

    /**
     * Gets connection name.
     *
     * @param con connection whose name to retrieve.
     * @return connection name.
     */
    public static String getNameOption(Session con) {
        return (String)con.getOption(nameOption);
    }

    /**
     * Sets connection name.
     *
     * @param con  connection whose name to set.
     * @param name connection name to set.
     */
    public static void setNameOption(Session con, String name) {
        con.setOption(nameOption, name);
    }

    /**
     * Constructs <codE>ConnectionOptions</codE> instance.
     */
    protected ConnectionOptions() {
        super();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
