/*
 * Message carrying an int index and a map of options that is copied when the command is made.
 * getParametersString builds a text form from the inherited id, the index and each option entry.
 * accept does nothing with the handler it receives.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Command carrying an index and a map of options.
 */
public class OptionsCommand extends Message2 {
    private final Map options;
    private final int index;

    public OptionsCommand(Session sessionContext, int index, Map options) {
        // The superclass is given 0L as its long argument for every instance.
        super(sessionContext, 0L);

        this.index = index;
        // HashMap copies the entries, so later changes to the caller's map do not reach this
        // command, while a null map throws NullPointerException. getOptions returns this copy
        // itself, so changes made through it do change the command.
        this.options = new HashMap(options);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns command options.
     *
     * @return command options
     */
    public Map getOptions() {
        return options;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Starts with strings[3] and the id, then strings[2] and the index, and then strings[4]
        // before the entries.
        StringBuffer buf = new StringBuffer(strings[3]).append(id);
        buf.append(strings[2]).append(index);
        buf.append(strings[4]);

        int pos = 0;
        for (Iterator it = options.entrySet().iterator(); it.hasNext(); ) {
            // The separator goes before every entry except the first, so three entries produce two
            // separators.
            if (pos++>0) buf.append(strings[1]);

            // Entries appear in HashMap iteration order, which need not match the order in which
            // they were put into the map.
            Map.Entry entry = (Map.Entry) it.next();
            buf.append(entry.getKey()).append("").append(entry.getValue());
        }
        buf.append("");

        return buf.toString();
    }

    protected List getItems() {
        return null;
    }

    protected void accept(EventHandler handler) {}
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 31;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 40;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 68;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 24;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 6;
                    break;
                }
                default: {
                    keyChars[i] ^= 31;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
