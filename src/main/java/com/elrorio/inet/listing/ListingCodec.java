/*
 * Reads and writes listing lines made of a block of "key=value;" fields, a space, and then the
 * file name. parseEntry splits such a line into ListingFields. Each known key, matched ignoring
 * case, goes to its setter and any other key goes to the other-fields map. format2 goes the other
 * way: it writes the fields that are set in a fixed order, then the other fields, then the name.
 * Dates, types and permission letters each have their own parse and format helpers. The key names
 * and error texts are built in the static block at the end, which runs when the class is first
 * used.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Read and write well known listing fields.
 */
public final class ListingCodec {

    /**
     * Assigned in the static block. parseEntry compares them ignoring case, and format2 writes
     * them as stored.
     */
    private static final String SIZE_KEY;
    private static final String MODIFIED_KEY;
    private static final String CREATED_KEY;
    private static final String ATTRIBUTE_KEY;
    private static final String NAME_KEY;
    private static final String PERMISSIONS_KEY;
    private static final String OWNER_KEY;
    private static final String GROUP_KEY;
    private static final String TYPE_KEY;

    /**
     * formatFlags writes the set flags in this order. parseFlags accepts them in any order and
     * ignores other letters.
     */
    private static final char FLAG_A = 'a';
    private static final char FLAG_C = 'c';
    private static final char FLAG_D = 'd';
    private static final char FLAG_E = 'e';
    private static final char FLAG_F = 'f';
    private static final char FLAG_L = 'l';
    private static final char FLAG_M = 'm';
    private static final char FLAG_P = 'p';
    private static final char FLAG_R = 'r';
    private static final char FLAG_W = 'w';

    /**
     * A space ends the field block, ';' ends every field, and the first '=' splits a field into
     * key and value.
     */
    private static final char SEPARATOR_CHAR = ' ';
    private static final char KEY_VALUE_SEPARATOR = '=';
    private static final String EMPTY_STRING = "";
    private static final String FIELD_SEPARATOR = ";";

    /**
     * formatDate uses wholeSecondFormat for times with no millisecond part and millisFormat for
     * all others.
     */
    private static final DateFormat wholeSecondFormat =
            new SimpleDateFormat(decodeString(stringToChars("")));
    private static final DateFormat millisFormat =
            new SimpleDateFormat(decodeString(stringToChars("")));
    /**
     * Index 0 is used for a malformed field, date or type, and index 1 for a line with no space.
     */
    private static final String[] messages;

    /**
     * Fields that are null are skipped. Every field written, the last one too, ends with ';', and
     * then a space and the file name follow. For example, only a size of 10 and the name "a b"
     * give "<size key>=10; a b".
     */
    public String format2(ListingFields fields) {
        Assert.notNull(fields);

        StringBuffer buf = new StringBuffer();
        if (fields.getSize() != null) {
            appendField(SIZE_KEY, fields.getSize().toString(), buf);
        }
        if (fields.getModified() != null) {
            appendField(MODIFIED_KEY, formatDate(fields.getModified()), buf);
        }
        if (fields.getCreated() != null) {
            appendField(CREATED_KEY, formatDate(fields.getCreated()), buf);
        }
        if (fields.getEntryType() != null) {
            EntryType type = fields.getEntryType();
            // A type with a key is written as "key=value" and a shared constant as its value
            // alone. parseType undoes this by first matching the constants and otherwise splitting
            // at the first '='.
            String value = type.getKey().length() > 0 ? type.getKey() + KEY_VALUE_SEPARATOR : EMPTY_STRING;
            value += type.getValue();
            appendField(ATTRIBUTE_KEY, value, buf);
        }
        if (fields.getName() != null) {
            appendField(NAME_KEY, fields.getName(), buf);
        }
        if (fields.getPermissions() != null) {
            Permissions permissions = fields.getPermissions();
            appendField(PERMISSIONS_KEY, formatFlags(permissions), buf);
        }
        if (fields.getOwner() != null) {
            appendField(OWNER_KEY, fields.getOwner(), buf);
        }
        if (fields.getGroup() != null) {
            appendField(GROUP_KEY, fields.getGroup(), buf);
        }
        if (fields.getType() != null) {
            appendField(TYPE_KEY, fields.getType(), buf);
        }
        // Other fields follow the known ones in the map's key order, and null values are left out.
        // Keys and values are cast to String.
        appendFields(fields.getOtherFields(), buf);

        buf.append(SEPARATOR_CHAR);
        buf.append(fields.getFileName());

        return buf.toString();
    }

    /**
     * The value is written as given. parseEntry splits on ';' and on the first '=', so a value
     * holds its form through a round trip only if it has no ';'.
     */
    private void appendField(String name, String value, StringBuffer dest) {
        dest.append(name).
                append(KEY_VALUE_SEPARATOR).append(value).
                append(FIELD_SEPARATOR);
    }

    private void appendFields(Map fields, StringBuffer dest) {
        final Iterator iterator;

        for (iterator = fields.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String value = (String) fields.get(key);
            if (value != null) {
                appendField(key, value, dest);
            }
        }
    }

    /**
     * The split is at the first space, so the file name may itself contain spaces. For example,
     * "a=1;b=2; my file" gives the meta "a=1;b=2;" and the name "my file". The line is not trimmed
     * here; DefaultListingParser trims it before the call.
     */
    public ListingFields parseEntry(final String entryString) {
        Assert.isValidString(entryString);
        // The fields precede the first space; the rest is the file name.
        int index = entryString.indexOf(SEPARATOR_CHAR);
        // An index of 0, meaning the line starts with a space, passes the check and leaves an
        // empty field block. An index of -1 means there is no space and is checked against with
        // messages[1].
        Assert.greaterOrEqual(index, 0L, messages[1]);
        final String meta = entryString.substring(0, index);
        final String name = entryString.substring(index + 1);

        ListingFields fields = new ListingFields(name);
        String entries[] = StringTools.split(meta, FIELD_SEPARATOR, false);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            index = entry.indexOf(KEY_VALUE_SEPARATOR);
            // The key must be non-empty, since '=' must sit past index 0. Because the value is
            // everything after the first '=', "x=a=b" gives the key "x" and the value "a=b".
            Assert.greater(index, 0L, messages[0]);
            String key = entry.substring(0, index);
            String value = entry.substring(index + 1);
            // A repeated known key calls its setter again. An unknown key is kept with its
            // original case.
            if (SIZE_KEY.equalsIgnoreCase(key)) {
                // new Long throws NumberFormatException for a value that is not a whole number.
                fields.setSize(new Long(value));
            } else if (MODIFIED_KEY.equalsIgnoreCase(key)) {
                fields.setModified(parseDate(value));
            } else if (CREATED_KEY.equalsIgnoreCase(key)) {
                fields.setCreated(parseDate(value));
            } else if (ATTRIBUTE_KEY.equalsIgnoreCase(key)) {
                fields.setEntryType(parseType(value));
            } else if (NAME_KEY.equalsIgnoreCase(key)) {
                fields.setName(value);
            } else if (PERMISSIONS_KEY.equalsIgnoreCase(key)) {
                // The value is lowercased first, so 'R' counts as 'r'.
                fields.setPermissions(parseFlags(value.toLowerCase()));
            } else if (OWNER_KEY.equalsIgnoreCase(key)) {
                fields.setOwner(value);
            } else if (GROUP_KEY.equalsIgnoreCase(key)) {
                fields.setGroup(value);
            } else if (TYPE_KEY.equalsIgnoreCase(key)) {
                fields.setType(value);
            } else {
                fields.putOtherField(key, value);
            }
        }
        return fields;
    }


    // Implementation internals
    private String formatDate(Date from) {
        final DateFormat format;

        if (from.getTime() % 1000 == 0) {
            format = wholeSecondFormat;
        } else {
            format = millisFormat;
        }

        return format.format(from);
    }

    /**
     * The millisecond form is tried first and the whole-second form second. If both fail, an
     * IllegalArgumentException with messages[0] is thrown in place of the ParseException.
     */
    private Date parseDate(String from) {
        try {
            return millisFormat.parse(from);
        } catch (ParseException e) {
            try {
                return wholeSecondFormat.parse(from);
            } catch (ParseException e2) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    /**
     * The four constants are matched ignoring case, and the shared instance is returned so that
     * identity checks elsewhere hold. Any other value must be "key=value" with a non-empty key and
     * becomes a new EntryType.
     */
    private EntryType parseType(String entryType) {
        if (EntryType.UNKNOWN.getValue().equalsIgnoreCase(entryType)) {
            return EntryType.UNKNOWN;
        } else if (EntryType.DIRECTORY.getValue().equalsIgnoreCase(entryType)) {
            return EntryType.DIRECTORY;
        } else if (EntryType.DIRECTORY_LINK.getValue().equalsIgnoreCase(entryType)) {
            return EntryType.DIRECTORY_LINK;
        } else if (EntryType.CURRENT_DIRECTORY.getValue().equalsIgnoreCase(entryType)) {
            return EntryType.CURRENT_DIRECTORY;
        } else {
            int idx = entryType.indexOf(KEY_VALUE_SEPARATOR);
            Assert.greater(idx, 0L, messages[0]);

            String key = entryType.substring(0, idx);
            String value = entryType.substring(idx + 1);
            return new EntryType(key, value);
        }
    }

    /**
     * Gives at most ten letters. Passing the result to parseFlags restores the same set of flags.
     */
    private String formatFlags(Permissions permissions) {
        StringBuffer flags = new StringBuffer();

        if (permissions.hasFlagA()) {
            flags.append(FLAG_A);
        }
        if (permissions.hasFlagC()) {
            flags.append(FLAG_C);
        }
        if (permissions.hasFlagD()) {
            flags.append(FLAG_D);
        }
        if (permissions.hasFlagE()) {
            flags.append(FLAG_E);
        }
        if (permissions.hasFlagF()) {
            flags.append(FLAG_F);
        }
        if (permissions.hasFlagL()) {
            flags.append(FLAG_L);
        }
        if (permissions.hasFlagM()) {
            flags.append(FLAG_M);
        }
        if (permissions.hasFlagP()) {
            flags.append(FLAG_P);
        }
        if (permissions.hasFlagR()) {
            flags.append(FLAG_R);
        }
        if (permissions.hasFlagW()) {
            flags.append(FLAG_W);
        }

        return flags.toString();
    }

    /**
     * Each known letter sets its flag, a repeated letter has no further effect, and an unknown
     * letter is skipped. For an empty string no setter is called.
     */
    private Permissions parseFlags(String flags) {
        Permissions permissions = new Permissions();

        for (int i = 0, l = flags.length(); i < l; ++i) {
            char flag = flags.charAt(i);

            if (FLAG_A == flag) {
                permissions.setFlagA(true);
            } else if (FLAG_C == flag) {
                permissions.setFlagC(true);
            } else if (FLAG_D == flag) {
                permissions.setFlagD(true);
            } else if (FLAG_E == flag) {
                permissions.setFlagE(true);
            } else if (FLAG_F == flag) {
                permissions.setFlagF(true);
            } else if (FLAG_L == flag) {
                permissions.setFlagL(true);
            } else if (FLAG_M == flag) {
                permissions.setFlagM(true);
            } else if (FLAG_P == flag) {
                permissions.setFlagP(true);
            } else if (FLAG_R == flag) {
                permissions.setFlagR(true);
            } else if (FLAG_W == flag) {
                permissions.setFlagW(true);
            }
        }
        return permissions;
    }


    /**
     * A one-char string has its char XORed with 59 before decodeString runs, so that char is
     * changed twice.
     */
    private static char[] stringToChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 59);
        }

        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index mod 5 (index 6 gives 1, so 89).
     * Interning makes equal results share one instance.
     */
    private static String decodeString(char[] chars) {

    	char[] c = chars;
        int i = 0;

        for (int n = c.length; n > i; i++, n = c.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 59;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return (new String(c)).intern();
    }

    static {
        // This block runs after the date-format field initializers, since static parts run in text
        // order. Both rely only on the static decodeString, which reads no static fields.
        TYPE_KEY =
                decodeString(
                        stringToChars(""));
        ATTRIBUTE_KEY =
                decodeString(
                        stringToChars(""));
        SIZE_KEY =
                decodeString(
                        stringToChars(""));
        CREATED_KEY =
                decodeString(
                        stringToChars(""));
        PERMISSIONS_KEY =
                decodeString(
                        stringToChars(""));
        NAME_KEY =
                decodeString(
                        stringToChars(""));
        GROUP_KEY =
                decodeString(
                        stringToChars(""));
        MODIFIED_KEY =
                decodeString(
                        stringToChars(""));
        OWNER_KEY =
                decodeString(
                        stringToChars(""));

        // Only the two texts indexed in parseEntry, parseDate and parseType are held here.
        String strings[] = new String[2];
        strings[0] = decodeString(stringToChars(""));
        strings[1] = decodeString(stringToChars(""));
        messages = strings;
    }
}
