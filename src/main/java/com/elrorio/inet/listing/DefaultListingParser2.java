/*
 * Turns a multi-line directory listing into FtpEntry objects and converts their date and time
 * fields into Date values. parseListing reads lines, skips blank ones and those starting with
 * either of two marker prefixes, joins continued records into one string and hands each record to
 * parseLine. parseLine walks the record from left to right: name and type, a leading digit run, a
 * block count scaled to bytes, date, time, group and owner, then permissions. The marker and
 * pattern constants in ENCODED_STRINGS are built once at class load by decodeString and
 * decodeChars. All fields are static constants, so one instance can be reused across calls.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class DefaultListingParser2 implements ListingParser {

    /**
     * Indexes 0 and 1 are the two patterns tried by parseDate(String), 2 marks a file name, 3 and
     * 4 are the line prefixes that parseListing skips, and 5 is the date-time pattern used for
     * entries.
     */
    private static final String[] ENCODED_STRINGS =
            new String[]{
                    decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))



            };
    /**
     * Bytes per block; parseLine multiplies the listed count by this, so a count of 24 becomes
     * 12288.
     */
    private static final int BLOCK_SIZE = 512;

    public Enumeration parseListing(BufferedReader listingReader) throws IOException{
        Vector entries = new Vector();

        String line = "";

        // Each record starts on a fresh line. Continuation lines are consumed by the inner loop,
        // so the outer read resumes after the record's last line.
        while((line = listingReader.readLine()) != null){
            if(!line.equals("") && !line.startsWith(ENCODED_STRINGS[4]) && !line.startsWith(ENCODED_STRINGS[3]) && !line.endsWith("")){
                FtpEntry entry = null;

                // A record that already ends with either end marker is parsed alone. Otherwise the
                // following lines are appended with no separator until one ends with the closing
                // marker or the input runs out.
                if(line.endsWith("")||line.endsWith("")){
                    entry = parseLine(line);
                } else {
                    String temp = null;
                    StringBuffer nextline = new StringBuffer(line);

                    while((temp = listingReader.readLine()) != null){
                        nextline.append(temp);

                        if(temp.endsWith("")){
                            break;
                        }
                    }

                    entry = parseLine(nextline.toString());
                }

                // parseLine returns null when the record has no name separator, and such records
                // are dropped.
                if(entry != null){
                    entries.addElement(entry);
                }
            }
        }

        return entries.elements();

    }

    /**
     * Returns null if either the date or the time field is missing. Otherwise it parses "date
     * time" with the pattern at index 5, using the given locale (US when none) and the given time
     * zone (the formatter's default when none). Text that does not match throws ParseException to
     * the caller.
     */
    public Date parseDate(FtpEntry entry, TimeZone timeZone, Locale locale) throws ParseException {
        Date date = null;
        String format = ENCODED_STRINGS[5];
        String dateText = entry.getDate();
        String timeText = entry.getTime();

        if(dateText != null && timeText != null){
            SimpleDateFormat fmt = null;

            if(locale != null){
                fmt = new SimpleDateFormat(format, locale);
            } else {
                fmt = new SimpleDateFormat(format, Locale.US);
            }

            if(timeZone != null){
                fmt.setTimeZone(timeZone);
            }

            date = fmt.parse(new StringBuffer().append(entry.getDate()).append(" ").append(entry.getTime()).toString());
        }

        return date;
    }

    /**
     * Uses the US locale and the default time zone.
     */
    public Date parseDate(FtpEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    /**
     * Fields are read in a fixed order, and each scan starts where the last one stopped, through
     * splitIndex. Name and type are set first, so an entry holding only those is returned when the
     * size cannot be read. Failures in the name, digit-run, time, ownership and permissions steps
     * are swallowed and leave those fields unset.
     */
    private FtpEntry parseLine(String line){
        FtpEntry entry = null;

        boolean isFile = false;
        int nameEnd = 0;
        int splitIndex = 0;
        boolean slashFound = false;
        String remaining = null;
        String blockCount = "";
        String sizeText = "";
        String dateText = "";
        String timeText = "";
        String permissionsText = "";

        // The name ends at the first separator. Without one the record is not an entry and null is
        // returned.
        nameEnd = line.indexOf("");

        if(nameEnd == -1){
            return entry;
        }

        try{
            String nameAndType = line.substring(0, nameEnd);

            //check for entry type
            if(nameAndType.trim().endsWith(ENCODED_STRINGS[2])){
                isFile = true;
                // The type marker is cut off from its first occurrence onward, so the stored name
                // excludes it.
                nameAndType = nameAndType.substring(0, nameAndType.indexOf(ENCODED_STRINGS[2]));
            }

            entry = new FtpEntry(nameAndType, line, this);
            entry.setFile(isFile);
        } catch(Exception ex){}

        // leading digits are collected, only the position after them is used
        try{
            // The leading digit run after the separator is skipped. splitIndex lands one past the
            // first non-digit, so that character is consumed too.
            remaining = line.substring(nameEnd + 1);

            for(int index = 0; index < remaining.length(); index++){
                char ch = remaining.charAt(index);

                if(Character.isDigit(ch)){
                    blockCount += ch;
                } else {
                    splitIndex = index + 1;
                    break;
                }
            }

            // If only digits follow, splitIndex stays 0 and is set to the last index, so the next
            // substring keeps just the final character.
            if(splitIndex == 0){
                splitIndex = remaining.length() - 1;
            }
        } catch(Exception ex){}

        remaining = remaining.substring(splitIndex);
        splitIndex = 0;

        // size digits end at the first whitespace; text after a slash is skipped
        for(int index = 0; index < remaining.length(); index++){
            char ch = remaining.charAt(index);

            // Before a slash, whitespace and non-digit characters are ignored and digits are
            // collected; whitespace ends the field only once a digit has been seen. For "  24/ 3"
            // the digits 2 and 4 are kept, the slash switches modes, and the space after it ends
            // the scan, so sizeText is "24".
            if(slashFound == false){
                if(ch == '/'){
                    slashFound = true;
                } else if(Character.isWhitespace(ch) && sizeText.length() > 0){
                    splitIndex = index;
                    break;
                } else if(!(Character.isWhitespace(ch))&&Character.isDigit(ch)){

                    sizeText += ch;

                }
            } else {
                if(Character.isWhitespace(ch)){
                    splitIndex = index;
                    break;
                }

            }
        }

        try{
            // The count is parsed as an int and widened to long before multiplying by 512, so the
            // product cannot overflow. An empty or over-large count throws, and the entry is
            // returned with only name and type set.
            entry.setSize(Long.toString((long) BLOCK_SIZE * Integer.parseInt(sizeText)));
        } catch(Exception ex){
            return entry;
        }

        remaining = remaining.substring(splitIndex);
        splitIndex = 0;

        // Date and time are each the next run of non-whitespace. Whitespace before the first
        // character is skipped, and splitIndex marks the whitespace that ends the run.
        for(int index = 0; index < remaining.length(); index++){
            char ch = remaining.charAt(index);

            if(Character.isWhitespace(ch)){
                if(dateText.length() > 0){
                    splitIndex = index;
                    break;
                }
            } else {
                dateText += ch;
            }
        }
        entry.setDate(dateText);

        remaining = remaining.substring(splitIndex);
        splitIndex = 0;

        try{
            for(int index = 0; index < remaining.length(); index++){
                char ch = remaining.charAt(index);

                if(Character.isWhitespace(ch)){
                    if(timeText.length() > 0){
                        splitIndex = index;
                        break;
                    }
                } else {
                    timeText += ch;
                }
            }
            entry.setTime(timeText);
        } catch(Exception ex){}

        remaining = remaining.substring(splitIndex);
        splitIndex = 0;

        try{
            String ownership = "";

            for(int index = 0; index < remaining.length(); index++){
                char ch = remaining.charAt(index);

                if(Character.isWhitespace(ch)){
                    if(ownership.length() > 0){
                        splitIndex = index;
                        break;
                    }
                } else {
                    ownership += ch;
                }
            }
            // strip the enclosing characters, then split into group and owner
            String inner = ownership.substring(1, ownership.length() - 1);
            // Text before the first separator becomes the group and text after it becomes the
            // owner. A token too short to strip throws, and both fields are left unset.
            String group = inner.substring(0, inner.indexOf(""));
            String owner = inner.substring(inner.indexOf("") + 1);
            entry.setGroup(group);
            entry.setOwner(owner);
        } catch(Exception ex){}

        remaining = remaining.substring(splitIndex);
        splitIndex = 0;

        // Permissions are the next whitespace-delimited token after ownership.
        try{
            for(int index = 0; index < remaining.length(); index++){
                char ch = remaining.charAt(index);

                if(Character.isWhitespace(ch)){
                    if(permissionsText.length() > 0){
                        splitIndex = index;
                        break;
                    }
                } else {
                    permissionsText += ch;
                }
            }
            entry.setPermissions(permissionsText);
        } catch(Exception ex){}

        remaining.substring(splitIndex);

        return entry;
    }

    /**
     * Tries the pattern at index 0 with the US locale and falls back to index 1. If the second
     * pattern also fails, its ParseException reaches the caller.
     */
    public Date parseDate(String line) throws ParseException {
        Date resultDate = null;

        try{
            resultDate = new SimpleDateFormat(ENCODED_STRINGS[0],Locale.US).parse(line);
        } catch(ParseException pe){

            resultDate = new SimpleDateFormat(ENCODED_STRINGS[1],Locale.US).parse(line);
        }

        return resultDate;
    }
    
    /**
     * XORs each character in place with a key that cycles every five positions and returns the
     * interned result. The array passed in is overwritten.
     */
    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = 'W'; break;

                case 1: xorval = 1; break;

                case 2: xorval = 'R'; break;

                case 3: xorval = 'b'; break;

                default: xorval = 'W';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }

    /**
     * A one-character string is XORed here with the fifth-position key, and decodeString then
     * applies the first-position key to it.
     */
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ 'W');
        }
        return encchars;
    }

}
