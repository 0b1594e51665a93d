/*
 * Converts a FileInfo to and from one text line: key/value fields, a tab, the name, then a
 * terminator. format writes the inode, then fields that depend on the type, then the modification
 * time, and, when permission updates are allowed, one of four permission values. parse checks the
 * line's frame, takes the name after the last tab, then walks the text before it with
 * KeyValueLine.parse and sets the matching field on a new FileInfo. Keys are compared by
 * reference, so matching needs KeyValueLine.parse to return the same string instances as these
 * constants.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

public final class FileInfoLineFormat implements FileInfoFormat {

    public static final String PREFIX = "";
    /**
     * parse splits at the last tab, so a name must not contain one.
     */
    public static final String FIELD_SEPARATOR = "\t";
    public static final String LINE_TERMINATOR = decode(prepare(""));
    public static final String TYPE_FILE_KEY = "";
    public static final String TYPE_DIR_KEY = "";
    public static final String LENGTH_KEY = "";
    public static final String INODE_KEY = "";
    public static final String MODIFIED_KEY = "";
    public static final String PERMISSIONS_KEY = decode(prepare(""));
    public static final String UNUSED_KEY = "";

    public static final String NO_ACCESS = decode(prepare(""));
    public static final String READ_ONLY = decode(prepare(""));
    public static final String WRITE_ONLY = decode(prepare(""));
    public static final String READ_WRITE = decode(prepare(""));

    public static final int FIELD_COUNT = 3;

    /**
     * STRINGS[1] is the failure message for every frame check in parse, and STRINGS[0] only
     * supplies a length for the minimum-size check.
     */
    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare(""))
    };

    public String format(FileInfo info) {
        Assert.notNull(info);

        StringBuffer buf = new StringBuffer(PREFIX);

        // The inode is written for every entry, whatever its type.
        buf.append(new KeyValueLine(INODE_KEY, info.getInode()));

        // A length is written only for regular files ('-'). Directories get just their type key,
        // and any other type character gets no type field, so parse sets no type for it.
        if (info.getType() == '-') {
            buf.append(new KeyValueLine(TYPE_FILE_KEY));
            buf.append(new KeyValueLine(LENGTH_KEY, info.getLength()));
        } else if (info.getType() == 'd')
            buf.append(new KeyValueLine(TYPE_DIR_KEY));

        buf.append(new KeyValueLine(MODIFIED_KEY, info.getModificationTime()));

        // The readable and writable flags map to one of four values. For example, readable and not
        // writable gives READ_ONLY.
        if (info.canUpdatePermissions()) {
            if (info.isReadable() && info.isWritable())
                buf.append(new KeyValueLine(PERMISSIONS_KEY, READ_WRITE));
            else if (info.isReadable())
                buf.append(new KeyValueLine(PERMISSIONS_KEY, READ_ONLY));
            else if (info.isWritable())
                buf.append(new KeyValueLine(PERMISSIONS_KEY, WRITE_ONLY));
            else
                buf.append(new KeyValueLine(PERMISSIONS_KEY, NO_ACCESS));
        }

        // The name goes last so that parse can take everything between the last tab and the
        // terminator.
        buf.append(FIELD_SEPARATOR);
        buf.append(info.getName());
        buf.append(LINE_TERMINATOR);
        return buf.toString();
    }

    public FileInfo parse(String str) {
        Assert.notNull(str);
        // Frame checks: prefix, terminator, a tab after index 0 and a minimum length. Each failure
        // uses STRINGS[1].
        Assert.isTrue(str.startsWith(PREFIX), STRINGS[1]);
        Assert.isTrue(str.endsWith(LINE_TERMINATOR), STRINGS[1]);
        Assert.greater(str.indexOf(FIELD_SEPARATOR), 0L, STRINGS[1]);
        Assert.greater(str.length(), STRINGS[0].length() + 1, STRINGS[1]);

        int index = str.lastIndexOf(FIELD_SEPARATOR);

        // With the last tab at index 12 in a 20-character line, the name runs from index 13 to 20
        // minus the terminator's length.
        String name = str.substring(index + FIELD_SEPARATOR.length(), str.length() - LINE_TERMINATOR.length());
        String text = str.substring(PREFIX.length(), index);

        FileInfo file = new FileInfo();
        file.setName(name);

        int pos = 0;

        // Each pass parses one field starting at pos, then moves pos past the next match of the
        // search below. A -1 from that search ends the loop.
        while (pos < text.length()) {
            KeyValueLine line = KeyValueLine.parse(text, pos);

            // Keys are matched with ==, and unknown keys are ignored. Length, inode and
            // modification time go through parseLong or parseInt, which throw
            // NumberFormatException on malformed values.
            if (line.getKey() == TYPE_FILE_KEY)
                file.setType('-');
            else if (line.getKey() == TYPE_DIR_KEY)
                file.setType('d');
            else if (line.getKey() == LENGTH_KEY)
                file.setLength(Long.parseLong(line.getValue()));
            else if (line.getKey() == INODE_KEY)
                file.setInode(Integer.parseInt(line.getValue()));
            else if (line.getKey() == MODIFIED_KEY)
                file.setModificationTime(Long.parseLong(line.getValue()));
            else if (line.getKey() == PERMISSIONS_KEY) {
                // Permission values are compared with equals. An unrecognised value leaves
                // readable and writable unchanged.
                if (line.getValue().equals(READ_WRITE)) {
                    file.setReadable(true);
                    file.setWritable(true);
                } else if (line.getValue().equals(READ_ONLY)) {
                    file.setReadable(true);
                    file.setWritable(false);
                } else if (line.getValue().equals(WRITE_ONLY)) {
                    file.setReadable(false);
                    file.setWritable(true);
                } else if (line.getValue().equals(NO_ACCESS)) {
                    file.setReadable(false);
                    file.setWritable(false);
                }
            }

            // pos++ below steps past the match, so the next KeyValueLine.parse starts after it.
            pos = text.indexOf("", pos);

            if (pos == -1)
                break;

            pos++;
        }
        return file;
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
