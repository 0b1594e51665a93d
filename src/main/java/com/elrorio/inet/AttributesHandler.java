/*
 * Builds an attribute request for a path and copies the directory flag, size, permissions and
 * modification time out of the reply. createRequest picks the record type from the secure flag,
 * and isPlainResponse compares a reply's class with one loaded by name and cached. parseAttributes
 * sets the directory flag every time and sets each of the other three only when its flag is
 * present in the reply, leaving that field unchanged otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.localfs.FileType;
import com.elrorio.inet.message.Packet;

import java.util.Date;

/**
 * Requests file attributes and copies size, permissions, time and type from the response.
 */
public class AttributesHandler extends ExceptionMapper {

    protected Packet createRequest() {
        FlaggedMessage request = new FlaggedMessage();

        // These three flags are the ones parseAttributes checks: binary for size, gzipped for
        // permissions, signed for time.
        request.enableBinary();
        request.enableGzipped();
        request.setSigned();

        return secure ? new FlaggedPathRecord(path, request) : new FlaggedRecord(path, request);
    }

    protected boolean isPlainResponse(Packet response) {
        // Compares exact runtime classes, so a subclass of the loaded class does not match; the
        // class is loaded on the first call and reused afterwards.
        return response.getClass().equals(cachedClass != null ? cachedClass : (cachedClass = loadClass(typeName)));
    }

    protected void parseAttributes(Packet responsePacket) {
        ConfigFlags attributes = (ConfigFlags)((ChunkRecord)responsePacket).getAttrs();

        directory = new Boolean(attributes.getHeader() == FileType.DIRECTORY);

        if (attributes.getFlags().isBinary())
            size = new Long(attributes.getModified());

        if (attributes.getFlags().isGzipped()){
            int u = attributes.getMetadata().getOwner().toBits();
            int g = attributes.getMetadata().getGroup().toBits();
            int o = attributes.getMetadata().getOther().toBits();
            // Each group's bits become one decimal digit: owner 7, group 5, other 4 gives 754.
            permissions = new Integer(u*100 + g*10 + o);
        }

        // The flags object must be a FlaggedMessage for this cast to succeed; seconds become
        // milliseconds, and the long literal keeps the multiplication in long arithmetic.
        if (((FlaggedMessage) attributes.getFlags()).isSigned())
            modified = new Date(attributes.getAccessed()*1000L);
    }

    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class cachedClass;

    private static final String typeName = decodeString(decodeChars(""));

    /**
     * Only a one-character input changes here; other lengths pass through as they are.
     */
    private static char[] decodeChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= '^';
        return aChar;
    }

    private static String decodeString(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= '_';
                    break;
                case 1:
                    name[i] ^= '\026';
                    break;
                case 2:
                    name[i] ^= 'r';
                    break;
                case 3:
                    name[i] ^= 'a';
                    break;
                default:
                    name[i] ^= '^';
            }
        }
        return new String(name).intern();
    }

}
