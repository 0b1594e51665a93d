/*
 * Text codec for NamedValueEvent commands. writeCommand emits the command name token and then the
 * event's value. readCommand reads a name and returns null if it differs from the command name,
 * ignoring case; otherwise it reads the value into a new NamedValueEvent. Every token call passes
 * strings[1] to MessageIO. The command class is stored in NamedValueEvent's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedValueCodec implements Codec2 {

    /**
     * Index 0 is the command name, index 1 goes to every MessageIO token call, index 2 names the
     * command class and index 3 is the description.
     */
    private static final String[] strings =  {decode(toDeobfuscatedChars("")), decode(toDeobfuscatedChars("")),  decode(toDeobfuscatedChars("")), decode(toDeobfuscatedChars(""))};

    public String getCommandName() {
        return strings[0];
    }

    public Class getCommandClass() {
        // Looked up by name on first use and stored in NamedValueEvent.cachedClass, a field that
        // any other code using that cache also sees.
        return NamedValueEvent.cachedClass == null ? (NamedValueEvent.cachedClass = NamedValueEvent.loadClass(strings[2])) : NamedValueEvent.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream out) throws IOException {
        NamedValueEvent event = (NamedValueEvent) command;
        // The last boolean is false for the name and true for the value; readCommand reads with
        // false and then true in the same order.
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        MessageIO.writeToken(event.getValue(), strings[1], false, true, out);
    }

    public Command readCommand(Session context, InputStream in) throws IOException {
        String name = MessageIO.readToken(in, false, strings[1]);
        // A null return means the input held a different command; the name token has already been
        // consumed by this point.
        if (!name.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        String value = MessageIO.readToken(in, true, strings[1]);
        return new NamedValueEvent(context, value);
    }

    private static char[] toDeobfuscatedChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-character inputs are masked here before decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x5b);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String decode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // Five-value XOR key chosen by i % 5; index 3 uses 0x02 and index 8 does too.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x06);
                        break;
                case 1: o = (char) (o ^ 0x71);
                        break;
                case 2: o = (char) (o ^ 0x74);
                        break;
                case 3: o = (char) (o ^ 0x02);
                        break;
                default: o = (char) (o ^ 0x5b);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
