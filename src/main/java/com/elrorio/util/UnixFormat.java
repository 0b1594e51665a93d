/*
 * Builds one listing line in the Unix ls style from a FileInfo, with fields in fixed-width
 * columns. The fields are the type, a permission pattern chosen by the readable and writable
 * flags, inode, owner, group, size, modification date and name. The pattern texts, the default
 * owner and group, and both date patterns are decoded once at class load. The date pattern depends
 * on whether the file changed within the last 183 days. Only formatting is supported, and parse
 * throws on every call.
 */
package com.elrorio.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Manipulates with file information in Unix-style format.
 */
public final class UnixFormat implements FileInfoFormat {
    
                /**
                 * Blank finals, each assigned exactly once in the static block below, so all are
                 * set before format can run.
                 */
                private static final String WRITE_PATTERN;
                private static final String READ_PATTERN;
                private static final String READ_WRITE_PATTERN;
                private static final String DENIED_PATTERN;
                private static final String NEAR_DATE_FORMAT_PATTERN;
    
                /**
                 * US symbols keep month names in English whatever the default locale, so the date
                 * column reads the same on every machine.
                 */
                private static final DateFormatSymbols FORMAT_SYMBOLS;
                private static final String FAR_DATE_FORMAT_PATTERN;
                /**
                 * Stands in for a null or empty user name, so the owner column is never blank.
                 */
                private static final String DEFAULT_USER = decodeString(decodeChars(""));
                private static final String DEFAULT_GROUP = decodeString(decodeChars(""));
                /**
                 * 183 days in milliseconds: 183 × 86,400,000 = 15,811,200,000.
                 */
                private static final long SIX_MONTHS = 15811200000L;
    
                static {

                    READ_PATTERN = decodeString(decodeChars(""));
                    WRITE_PATTERN = decodeString(decodeChars(""));
                    DENIED_PATTERN = decodeString(decodeChars(""));
                    READ_WRITE_PATTERN = decodeString(decodeChars(""));
                    FAR_DATE_FORMAT_PATTERN = decodeString(decodeChars(""));
                    NEAR_DATE_FORMAT_PATTERN = decodeString(decodeChars(""));
                    FORMAT_SYMBOLS = new DateFormatSymbols(Locale.US);
                }
    
            /**
                     * @see com.elrorio.util.FileInfoFormat#format(FileInfo)
                     */
            public String format(FileInfo info) {

                Assert.notNull(info);
                // Columns are appended left to right into one buffer, so their order and widths
                // define the line layout.
                StringBuffer buf = new StringBuffer();
                // file type
                buf.append(info.getType());
                // permissions pattern chosen by readable/writable flags
                if (info.isReadable() && info.isWritable()) {
                    buf.append(READ_WRITE_PATTERN);
                } else {
                    if (info.isReadable()) {
                        buf.append(READ_PATTERN);
                    } else {
                        if (info.isWritable()) {
                            buf.append(WRITE_PATTERN);
                        } else {
                            buf.append(DENIED_PATTERN);
                        }
                    }
                }
    
                // + " "
                buf.append(' ');
    
                // inode, right-aligned to 3 columns
                String links = Integer.toString(info.getInode());
                // Negative when the inode has more than three digits, so the loop adds nothing and
                // the column widens instead of being cut: inode 5 gives two spaces then 5, inode
                // 1234 gives 1234.
                int sp = 3 - links.length();
                for (int i = 0; i < sp; i++) {
                    buf.append(' ');
                }
                buf.append(links);
    
                // + " "
                buf.append(' ');
    
                // owner, left-aligned to 6 columns
                final String owner = (info.getUser() != null
                        && info.getUser().length() > 0) ? info.getUser() : DEFAULT_USER;
    
                buf.append(owner);
                // Pads up to six chars; a longer name is kept whole and pushes the later columns
                // right.
                sp = owner.length();
                for (; sp < 6; sp++) {
                    buf.append(' ');
                }
    
                // + " "
                buf.append(' ');
    
                // group, left-aligned to 6 columns
                final String group = (info.getGroup() != null
                        && info.getGroup().length() > 0) ? info.getGroup() : DEFAULT_GROUP;
    
                buf.append(group);
                sp = group.length();
                for (; sp < 6; sp++) {
                    buf.append(' ');
                }
    
                // size, right-aligned to 7 columns
                final String size = Long.toString(info.getLength());
                // The size's left padding is the only gap after the group column: size 1234 gets
                // three leading spaces.
                sp = 7 - size.length();
                for (int i = 0; i < sp; i++) {
                    buf.append(' ');
                }
                buf.append(size);
    
                // + " "
                buf.append(' ');
    
                // near date format for files modified less than six months
                // ago, far date format for older ones
    
                final long now = System.currentTimeMillis();
                // A modification time in the future makes age negative, which also selects the
                // near pattern.
                final long age = now - info.getModificationTime();
    
                SimpleDateFormat format;
                if (age < SIX_MONTHS) {
                    // A new formatter on each call means no SimpleDateFormat instance, a class
                    // that is not thread-safe, is shared between callers of format.
                    format = new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
                } else {
                    format = new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
                }
                buf.append(format.format(new Date(info.getModificationTime())));
                // + " "
                buf.append(' ');
                // file name
                buf.append(info.getName());
    
                return buf.toString();
            }

            /**
                     * Throws UnsupportedOperationException as this class doesn't
                     * support this method - it's a formatter, not a parser.
                     */
            public FileInfo parse(String info) {
                throw new UnsupportedOperationException();
            }
    private static char[] decodeChars(String msg) {
        char[] result = msg.toCharArray();
        if (result.length == 1) {
            result[0] ^= 2;
        }
        return result;
    }

    /**
     * Same five-constant XOR scheme as the other classes, with this class's own constants, applied
     * in place and interned.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, size = data.length; i < size; i++) {
            switch(i % 5) {
            case 0:
                data[i] ^= 47;
                break;
            case 1:
                data[i] ^= 64;
                break;
            case 2:
                data[i] ^= 126;
                break;
            case 3:
                data[i] ^= 19;
                break;
            case 4:
            default:
                data[i] ^= 2;
            }
        }
        return new String(data).intern();
    }
}
