package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class DefaultListingParser
        implements ListingParser {

    // begin data section
    /**
     * Appended when only the second permission holds.
     */
    private static final String SECOND_FLAG;

    /**
     * Appended when both permissions hold.
     */
    private static final String BOTH_FLAGS;

    /**
     * Appended when only the first permission holds.
     */
    private static final String FIRST_FLAG;

    /**
     * Appended when no permission holds.
     */
    private static final String NO_FLAGS;

    private final static ListingCodec codec = new ListingCodec();

    /**
     * Marker in listing for directories.
     */
    private static final String DIRECTORY_MARKER = decodeString(stringToChars(""));

    /**
     * String representation of a date.
     */
    private static final DateFormat dateFormat =
            new SimpleDateFormat(decodeString(stringToChars("")));

    /**
     * String representation of a time.
     */
    private static final DateFormat timeFormat =
            new SimpleDateFormat(decodeString(stringToChars("")));
    private static final DateFormat dateTimeFormat =
            new SimpleDateFormat(decodeString(stringToChars("")));

    public DefaultListingParser() {
    }

    // interface implementation
    /**
     * Parse a single line of a directory or single file listing.
     *
     * @param str Entry to be parsed.
     * @return FtpEntry parsed.
     */
    public FtpEntry parseLine(String str) {
        String line = str.trim();
        ListingFields fields = codec.parseEntry(line);

        FtpEntry entry =
                new FtpEntry(fields.getFileName(), line, this);
        if (fields.getSize() != null) {
            entry.setSize(fields.getSize().toString());
        }
        EntryType type = fields.getEntryType();
        if (type != null) {
            String typeStr = type.getValue();
            if (typeStr.indexOf(DIRECTORY_MARKER) != -1) {
                entry.setDirectory(true);
            }
        }

        if (fields.getPermissions() != null) {
            entry.setPermissions(formatPermissions(fields));
        }

        if (fields.getModified() != null) {
            Date date = fields.getModified();
            entry.setDate(dateFormat.format(date));
            entry.setTime(timeFormat.format(date));
        }

        return entry;
    }

    /**
     * Parse a list of entries.
     *
     * @param reader Reading from which entries will be read.
     */
    public Enumeration parseListing(
            BufferedReader reader)
            throws IOException {
        Vector vect = new Vector();
        String line = null;

        while ((line = reader.readLine()) != null) {
            vect.add(parseLine(line));
        }

        return vect.elements();
    }

    private String formatPermissions(ListingFields fields) {
        Permissions permission = fields.getPermissions();
        StringBuffer buf = new StringBuffer();
        boolean firstFlag = false;
        boolean secondFlag = false;
        if (isDirectory(fields)) {
            buf.append('d');

            firstFlag =
                    permission.hasFlagE() &&
                            permission.hasFlagL();

            secondFlag =
                    permission.hasFlagE() &&
                            permission.hasFlagM() && permission.hasFlagC() &&
                            permission.hasFlagP() && permission.hasFlagD();

        } else {
            buf.append('c');
            firstFlag = permission.hasFlagR();

            secondFlag =
                    permission.hasFlagW() && permission.hasFlagA() &&
                            permission.hasFlagD() && permission.hasFlagF();
        }

        if ((firstFlag) && (secondFlag)) {
            buf.append(BOTH_FLAGS);
        } else if (firstFlag) {
            buf.append(FIRST_FLAG);
        } else if (secondFlag) {
            buf.append(SECOND_FLAG);
        } else {
            buf.append(NO_FLAGS);
        }

        return buf.toString();
    }

    /**
     * Returns a boolean indicating if this entry represents a
     * directory or actual file.
     *
     * @param fields Entry to be checked.
     * @return boolean Indicates whether this entry represents a directory.
     */
    private boolean isDirectory(ListingFields fields) {
        EntryType type = fields.getEntryType();
        return EntryType.DIRECTORY == type ||
                EntryType.DIRECTORY_LINK == type ||
                EntryType.CURRENT_DIRECTORY == type;
    }

    /**
     * Parse a date string in the format of this parser.
     *
     * @param dateString Date String in format for this parser.
     * @return date
     */
    public Date parseDate(String dateString) {
        try {
            return dateTimeFormat.parse(dateString);
        } catch (ParseException e) {
            // Currently caught but not handled
        }

        return null;
    }

    /**
     * Parse the date and time stored in an entry.
     *
     * @param entry Entry to derive date from.
     */
    public Date parseDate(
            FtpEntry entry)
            throws ParseException {
        try {
            return dateTimeFormat.parse(new StringBuffer().append(entry.getDate()).
                    append(" ").append(entry.getTime()).toString());
        } catch (ParseException e) {
            // Currently caught but not handled
        }
        return null;
    }


    private static char[] stringToChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 15);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {

    	char[] c = chars;
        int i = 0;

        for (int n = c.length; n > i; i++, n = c.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 15;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return (new String(c)).intern();
    }

    static {
        SECOND_FLAG =
                decodeString(
                        stringToChars(""));
        BOTH_FLAGS =
                decodeString(
                        stringToChars(""));
        FIRST_FLAG =
                decodeString(
                        stringToChars(""));
        NO_FLAGS =
                decodeString(
                        stringToChars(""));
    }
}
