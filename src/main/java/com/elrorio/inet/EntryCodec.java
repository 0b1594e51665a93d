/*
 * Converts EntryProperties to and from one line of key=value pairs, each ended by ";", followed by
 * a space and the entry name. formatEntry writes the known fields in a fixed order, then the
 * free-form property map, then the name. parseEntry splits at the first space, splits the front
 * part on ";", and routes each pair to a setter by a case-insensitive key match; unknown keys go
 * to setProperty. Key names, date patterns and error messages are built once in the static
 * initializer. Dates use a whole-second pattern when the milliseconds are zero and a precise
 * pattern otherwise; parsing tries the precise pattern first.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Permissions;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Converts {@link EntryProperties} objects to and from their string form:
 * key=value pairs, followed by a space and the entry name.
 */
public final class EntryCodec {

    // File Entry Property Keys
    private static final String lengthKey, timestampKey, lastModifiedKey, attributeKey, ownerKey,
    		permissionsKey, groupKey, typeKey, linkKey;
    
    // Permission Glyphs
    private static final char APPEND_RIGHT_CODE = 'a';
    /**
     * These letters, with the append letter above, are shared by formatRights and parseRights, so
     * changing one changes both the written and the accepted form.
     */
    private static final char CREATE_RIGHT_CODE = 'c';
    private static final char DELETE_RIGHT_CODE = 'd';
    private static final char EXECUTE_RIGHT_CODE = 'e';
    private static final char FOLDER_RIGHT_CODE = 'f';
    private static final char LOOKUP_RIGHT_CODE = 'l';
    private static final char POST_RIGHT_CODE = 'm';
    private static final char PSEUDO_RIGHT_CODE = 'p';
    private static final char READ_RIGHT_CODE = 'r';
    private static final char WRITE_RIGHT_CODE = 'w';

    // Misc. Control Characters
    private static final char SPACE_CHAR = ' ';
    private static final char EQUALS_CHAR = '=';
    private static final String EMPTY_STRING = "";
    /**
     * Ends every pair, including the last, so the properties part always ends in ";" just before
     * the space.
     */
    private static final String PAIR_SEPARATOR = ";";

    // Date Formating Strings
    private static final String WHOLE_SECOND_DATE_FORMAT, PRECISE_DATE_FORMAT;
    
    // Class Messages
    private static final String[] messages;
    
    static {
        // Each string is built by toCharMask and then unmaskString. No assignment depends on
        // another, so the order here does not matter. messages[0] reports a malformed pair,
        // attribute or date, and messages[1] reports a missing space.
        permissionsKey = unmaskString(toCharMask(""));
        attributeKey = unmaskString(toCharMask(""));
        WHOLE_SECOND_DATE_FORMAT = unmaskString(toCharMask(""));
        lastModifiedKey = unmaskString(toCharMask(""));
        groupKey = unmaskString(toCharMask(""));
        linkKey = unmaskString(toCharMask(""));
        ownerKey = unmaskString(toCharMask(""));
        PRECISE_DATE_FORMAT = unmaskString(toCharMask(""));
        timestampKey = unmaskString(toCharMask(""));
        typeKey = unmaskString(toCharMask(""));
        lengthKey = unmaskString(toCharMask(""));
        messages = new String[] {
           unmaskString(toCharMask("")),
           unmaskString(toCharMask(""))
        };
    }
    
    /**
     * Formats an entry properties into a string format
     *
     * @param entry The properties to format
     * @return A string representing the specific entry properties
     */
    public String formatEntry(EntryProperties entry) {
        Assert.notNull(entry);
        StringBuffer buffer = new StringBuffer();
        // Null fields are skipped, so only the fields that are present are written. The order is
        // length, timestamp, last-modified, attribute, owner, permissions, group, type, link.
        if (entry.getLength() != null) {
            appendPair(lengthKey, entry.getLength().toString(), buffer);
        }
        if (entry.getTimestamp() != null) {
            appendPair(timestampKey, formatDate(entry.getTimestamp()), buffer);
        }
        if (entry.getLastModified() != null) {
            appendPair(lastModifiedKey, formatDate(entry.getLastModified()), buffer);
        }
        if (entry.getAttribute() != null) {
            QualifiedName attribute = entry.getAttribute();
            // With namespace "ns" and name "x" this writes "ns=x"; with an empty namespace it
            // writes just "x". parseAttribute accepts a bare name only for its four predefined
            // tokens.
            String name = attribute.getNamespace().length() > 0 ? attribute.getNamespace() + EQUALS_CHAR : EMPTY_STRING;
            name += attribute.getName();
            appendPair(attributeKey, name, buffer);
        }
        if (entry.getOwner() != null) {
            appendPair(ownerKey, entry.getOwner(), buffer);
        }
        if (entry.getPermissions() != null) {
            Permissions permissions = entry.getPermissions();
            appendPair(permissionsKey, formatRights(permissions), buffer);
        }
        if (entry.getGroup() != null) {
            appendPair(groupKey, entry.getGroup(), buffer);
        }
        if (entry.getType() != null) {
            appendPair(typeKey, entry.getType(), buffer);
        }
        if (entry.getLink() != null) {
            appendPair(linkKey, entry.getLink(), buffer);
        }
        // getProperties must return a non-null map, since appendMap calls keySet on it directly.
        appendMap(entry.getProperties(), buffer);

        // The name is last - there is no pair here
        // so we do not us the append pair method
        buffer.append(SPACE_CHAR);
        // parseEntry splits at the first space, so the name may contain spaces but keys and values
        // must not. For example, length 10 and name "a b.txt" give "<length key>=10; a b.txt".
        buffer.append(entry.getName());

        return buffer.toString();
    }
    
    /**
     * Appends an attribute, value pair to the string buffer followed
     * by the pair separator.
     */
    private void appendPair(String attribute, String value, StringBuffer buffer) {
        // The value is written as is, so it must not contain ";" or a space, or parseEntry would
        // split it wrongly.
        buffer.append(attribute);
        buffer.append(EQUALS_CHAR);
        buffer.append(value);
        buffer.append(PAIR_SEPARATOR);
    }
    
    /**
     * Keys are treated as Strings and values are cast to String. Entries with null values are left
     * out, and pairs follow the map's own iteration order.
     */
    private void appendMap(Map map, StringBuffer buffer) {

    	Set<String> keys = map.keySet();
    	
    	for (String key : keys) {
    		
    		String value = (String) map.get(key);
    		
    		if (value != null) {
    			appendPair(key, value, buffer);
    		}
    	}
    }
    
    /**
     * Parses an entry string into an EntryProperties object.
     *
     * @param entryString The string representation of the entry
     * @return An EntryProperties instance representing the information
     *      retrieved from the entry string.
     */
    public EntryProperties parseEntry(String entryString) {
        Assert.isValidString(entryString);
        // Only the first space separates the fields from the name; everything after it, including
        // further spaces, becomes the name.
        int spaceIndex = entryString.indexOf(SPACE_CHAR);
        // A space at index 0 passes this check and leaves an empty properties part.
        Assert.greaterOrEqual(spaceIndex, 0L, messages[1]);

        // Get strings for entries and filename
        String properties = entryString.substring(0, spaceIndex);
        String name = entryString.substring(spaceIndex + 1);

        // Parse the file entry properties
        EntryProperties entry = new EntryProperties(name);
        String[] attributes = StringTools.split(properties, PAIR_SEPARATOR, false);
        for(int i = 0; i < attributes.length; i++) {
            String attributeEntry = attributes[i];
            int keyValueIndex = attributeEntry.indexOf(EQUALS_CHAR);
            // Rejects a pair with no "=" or with an empty key. Only the first "=" splits the pair,
            // so "k=a=b" gives key "k" and value "a=b", and the value may be empty.
            Assert.greater(keyValueIndex, 0L, messages[0]);
            String key = attributeEntry.substring(0, keyValueIndex);
            String value = attributeEntry.substring(keyValueIndex + 1);
            // Keys match case-insensitively, and the first matching branch wins. A later duplicate
            // key overwrites an earlier one through the same setter.
            if (lengthKey.equalsIgnoreCase(key)) {
                // A non-numeric length throws NumberFormatException from the Long constructor.
                entry.setLength(new Long(value));
            }
            else if (timestampKey.equalsIgnoreCase(key)) {
                entry.setTimestamp(parseDate(value));
            }
            else if (lastModifiedKey.equalsIgnoreCase(key)) {
                entry.setLastModified(parseDate(value));
            }
            else if (attributeKey.equalsIgnoreCase(key)){
                entry.setAttribute(parseAttribute(value));
            }
            else if (ownerKey.equalsIgnoreCase(key)) {
                entry.setOwner(value);
            }
            else if (permissionsKey.equalsIgnoreCase(key)) {
                // The value is lowercased first, so uppercase permission letters are accepted too.
                entry.setPermissions(parseRights(value.toLowerCase()));
            }
            else if (groupKey.equalsIgnoreCase(key)) {
                entry.setGroup(value);
            }
            else if (typeKey.equalsIgnoreCase(key)) {
                entry.setType(value);
            }
            else if (linkKey.equalsIgnoreCase(key)) {
                entry.setLink(value);
            } else {
            	entry.setProperty(key, value);
            }
        }

        return entry;
    }
    
    /**
     * Formats a date with the whole second format when it has no
     * milliseconds, otherwise with the precise format.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format;
        // A time of 1500 ms leaves 500, so the precise pattern is used; 2000 ms leaves 0, so the
        // whole-second pattern is used.
        if ((date.getTime() % 1000) == 0) {
            // A new SimpleDateFormat is made on every call, so no formatter instance is shared
            // between threads.
            format = new SimpleDateFormat(WHOLE_SECOND_DATE_FORMAT);
        } else {
            format = new SimpleDateFormat(PRECISE_DATE_FORMAT);
        }
        return format.format(date);
    }
    
    /**
     * Parses a date string into a Date instance.
     */
    private Date parseDate(String date) {
        Date d;
        try {
            // Tries the precise pattern, then falls back to the whole-second one. If both fail, an
            // IllegalArgumentException carrying messages[0] is thrown.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PRECISE_DATE_FORMAT);
            d = simpleDateFormat.parse(date);
        }
        catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(WHOLE_SECOND_DATE_FORMAT);
                d = simpleDateFormat.parse(date);
            }
            catch (ParseException px) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
        return d;
    }
    
    /**
     * Parses an attribute description and returns a QualifiedName instance
     * <i>(name)</i> or <i>(namespace=name)</i>
     * 
     * @param attribute: The string to parse
     * @return A QualifiedName representing the attribute description
     */
    private QualifiedName parseAttribute(String attribute) {
        // The four predefined tokens match by name, ignoring case, and return the shared instances
        // rather than new objects.
        if (QualifiedName.TOKEN_ONE.getName().equalsIgnoreCase(attribute)) {
            return QualifiedName.TOKEN_ONE;
        } else if (QualifiedName.TOKEN_TWO.getName().equalsIgnoreCase(attribute)) {
            return QualifiedName.TOKEN_TWO;
        } else if (QualifiedName.TOKEN_THREE.getName().equalsIgnoreCase(attribute)) {
            return QualifiedName.TOKEN_THREE;
        } else if (QualifiedName.TOKEN_FOUR.getName().equalsIgnoreCase(attribute)) {
            return QualifiedName.TOKEN_FOUR;
        }

        int index = attribute.indexOf(EQUALS_CHAR);
        // Any other attribute needs a non-empty namespace before the first "=", so "ns=x" gives
        // namespace "ns" and name "x".
        Assert.greater(index, 0L, messages[0]);
        String namespace = attribute.substring(0, index);
        String name = attribute.substring(index + 1);
        return new QualifiedName(namespace, name);
    }
    
    /**
     * Formats a Permissions instance into a string representation
     */
    private String formatRights(Permissions rights) {
        // Letters always come out in the fixed order a c d e f l m p r w, however the flags were
        // set; read plus write gives "rw".
        StringBuffer buffer = new StringBuffer();
        if (rights.hasFlagA()) {
            buffer.append(APPEND_RIGHT_CODE);
        }
        if (rights.hasFlagC()) {
            buffer.append(CREATE_RIGHT_CODE);
        }
        if (rights.hasFlagD()) {
            buffer.append(DELETE_RIGHT_CODE);
        }
        if (rights.hasFlagE()) {
            buffer.append(EXECUTE_RIGHT_CODE);
        }
        if (rights.hasFlagF()) {
            buffer.append(FOLDER_RIGHT_CODE);
        }
        if (rights.hasFlagL()) {
            buffer.append(LOOKUP_RIGHT_CODE);
        }
        if (rights.hasFlagM()) {
            buffer.append(POST_RIGHT_CODE);
        }
        if (rights.hasFlagP()) {
            buffer.append(PSEUDO_RIGHT_CODE);
        }
        if (rights.hasFlagR()) {
            buffer.append(READ_RIGHT_CODE);
        }
        if (rights.hasFlagW()) {
            buffer.append(WRITE_RIGHT_CODE);
        }
        return buffer.toString();
    }
    
    /**
     * Parses a permissions rights string into a Permissions instance
     */
    private Permissions parseRights(String rights) {
        // Unrecognised characters are ignored and repeated letters are harmless. An empty string
        // leaves every flag untouched by this loop.
        Permissions permissions = new Permissions();
        for(int i = 0, len = rights.length(); i < len; i++) {
            char c = rights.charAt(i);
            if (APPEND_RIGHT_CODE == c) {
                permissions.setFlagA(true);
            }
            else if (CREATE_RIGHT_CODE == c) {
                permissions.setFlagC(true);
            }
            else if (DELETE_RIGHT_CODE == c) {
                permissions.setFlagD(true);
            }
            else if (EXECUTE_RIGHT_CODE == c) {
                permissions.setFlagE(true);
            }
            else if (FOLDER_RIGHT_CODE == c) {
                permissions.setFlagF(true);
            }
            else if (LOOKUP_RIGHT_CODE == c) {
                permissions.setFlagL(true);
            }
            else if (POST_RIGHT_CODE == c) {
                permissions.setFlagM(true);
            }
            else if (PSEUDO_RIGHT_CODE == c) {
                permissions.setFlagP(true);
            }
            else if (READ_RIGHT_CODE == c) {
                permissions.setFlagR(true);
            }
            else if (WRITE_RIGHT_CODE == c) {
                permissions.setFlagW(true);
            }
        }
        return permissions;
    }




    /**
     * An input of exactly one character has that character XORed with 32 before unmaskString;
     * longer inputs pass through unchanged.
     */
    private static char[] toCharMask(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 32;
        return chars;
    }

    /**
     * XORs the array in place, picking the key by i % 5 (index 5 gives 0, so key 88), and returns
     * the result interned.
     */
    private static String unmaskString(char[] maskedChars) {
        char[] decodedChars = maskedChars;
        for (int i = 0;  i < decodedChars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 88; break;
                case 1: key = 91; break;
                case 2: key = 53; break;
                case 3: key = 15; break;
                default: key = 32; break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }

}
