/*
 * Event that carries a file name, a path and start and end values. onSorted hands the event to a
 * visitor's onEvent, and toString renders the name, start and end before the path.
 */
package com.elrorio;

public class FileEvent2 extends AbstractEvent {
    private String name;

    private String path;

    private long start;

    private long end;

    /**
     * The four labels are built once at class load. toString uses them in the order 1, 2, 3, 0, so
     * labels[0] is the one placed before the path.
     */
    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public FileEvent2(Object source, String name, String path, long start, long end) {
        super(source);

        // Values are stored as given, with no normalization.
        this.name = name;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void onSorted(EventVisitor visitor) {
        // A null visitor is ignored rather than raising NullPointerException, so callers may
        // dispatch without checking.
        if (visitor != null) visitor.onEvent(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(labels[1]);
        buf.append(name);
        buf.append(labels[2]);
        buf.append(start);
        buf.append(labels[3]);
        buf.append(end);
        buf.append(labels[0]);
        buf.append(path);
        return buf.toString();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 19;
        return chars;
    }

    /**
     * The XOR key cycles through five values by character index.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x4d : i%5 == 1 ? 0x77 : i%5 == 2 ? 0x2c : i%5 == 3 ? 0x3e : 0x13);
        }        
        return new String(chars).intern();
    }
}
