package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseCodec implements Codec2 {

    private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

    public String getTag() {
        return strings[2];
    }

    public Class getTargetClass() {
        return NameCommand.commandClass == null ? (NameCommand.commandClass = NameCommand.loadClass(strings[0])) : NameCommand.commandClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isBinary() {
        return false;
    }

    public void writeMessage(Command c, OutputStream out) throws IOException {
        NameCommand response = (NameCommand) c;
        MessageIO.writeField(getTag(), strings[1], false, false, out);

        MessageIO.writeField(response.getValue(), strings[1], false, true, out);
    }

    public Command readMessage(Session source, InputStream in) throws IOException {
        String tag = MessageIO.readField(in, false, strings[1]);

        if (!tag.equalsIgnoreCase(getTag())) {
            return null;
        }

        String value = MessageIO.readField(in, true, strings[1]);
        return new NameCommand(source, value);
    }

    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 125;
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'j';
                    break;
                case 1:
                    chars[i] ^= 's';
                    break;
                case 2:
                    chars[i] ^= '`';
                    break;
                case 3:
                    chars[i] ^= ']';
                    break;
                default:
                    chars[i] ^= '}';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
