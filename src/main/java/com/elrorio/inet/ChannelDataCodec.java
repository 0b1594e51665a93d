/*
 * Serializes message type 51. The data bytes of a StringArrayPacket go out through
 * TokenList.writeBytes, followed by its recursive flag through BooleanValue. They are read back in
 * that same order into a new StringArrayPacket bound to the given session. The payload class it
 * reports is resolved by name on first request and then kept in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelDataCodec implements PacketSerializer {
    static Class messageClass;
    
    @Override
    public int getMessageType() {
        return 51;
    }

    @Override
    public Class[] getPayloadClasses() {

        Class[] classes=null;
          // The lookup runs only while messageClass is null, and there is no locking, so
          // concurrent first calls may each load it, with the last store kept.
          if(messageClass==null) messageClass=loadClass(className);
          classes=new Class[]{messageClass};
          return classes;
    }

    @Override
    public void writePacket(final Message3 message, final OutputStream outputStream) throws IOException {
        StringArrayPacket packet=(StringArrayPacket)message;
        // Field order must match readPacket: the data bytes first, then the flag.
        TokenList.writeBytes(packet.getData(), outputStream);
        BooleanValue.writeValue(packet.isRecursive(), outputStream);
      
    }
    
    @Override
    public Message3 readPacket(final Session session, final InputStream inputStream) throws IOException {
        
       byte[] bytes=TokenList.readBytes(inputStream);
       boolean bln=BooleanValue.readValue(inputStream);
       return new StringArrayPacket(session, bytes, bln)  ;
    }
    static Class loadClass(String classname)
    {
        Class class1;
        try
        {
            class1 = Class.forName(classname);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // A missing class surfaces as an unchecked NoClassDefFoundError carrying the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }
     private static final String className=decrypt(xorChars(""));
      private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input is flipped here with 93, and decrypt then XORs it again at index 0
        // with 48.
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 93);

        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index mod 5 (48, 15, 125, 108, 93),
     * e.g. index 7 uses 125. The result is interned.
     */
    private static String decrypt(char[] chars) {
        for(int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            switch (i % 5) {
                case 0: c = (char)(c ^ 48); break;
                case 1: c = (char)(c ^ 15); break;
                case 2: c = (char)(c ^ 125); break;
                case 3: c = (char)(c ^ 108); break;
                default: c = (char)(c ^ 93); break;
                
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
