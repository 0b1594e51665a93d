/*
 * Command that wraps a non-null byte array for a session and reports a fixed name plus a parameter
 * string holding its id and a hex dump of the data. Handlers are reached through accept, which
 * casts each one to EventVisitor and calls onRawPayloadCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RawPayloadCommand extends Message3 {

    private final byte[] data;
    private static final String[] strings = {
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars(""))
    };

    public RawPayloadCommand(Session session, byte[] data) {
        super(session);
        Assert.notNull(data);
        // Stored without copying, so later changes to the caller's array show through getData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Appends a prefix text, the id, a separator text, then hex of the first
        // limitLength(data.length) bytes, so the hex part covers only as many bytes as limitLength
        // allows.
        return new StringBuffer().append(strings[1]).append(id).append(strings[0]).append(HexFormat.formatData(data, 0, limitLength(data.length))).toString();
    }

    /**
     * A handler that is not an EventVisitor fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((EventVisitor)handler).onRawPayloadCommand(this);
    }

    private static char[] toObfuscatedChars(String str)
    {
        char chars[] = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 1;
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[])
    {
        int l = chars.length;
        char deobf[] = chars;
        for(int i1 = 0; (l = l) > i1; i1++)
        {
            int key;
            switch(i1 % 5)
            {
            case 0:
                key = 99;
                break;
            case 1:
                key = 78;
                break;
            case 2:
                key = 62;
                break;
            case 3:
                key = 114;
                break;
            default:
                key = 1;
                break;
            }
            deobf[i1] = (char)(deobf[i1] ^ key);
        }

        return (new String(deobf)).intern();
    }

}
