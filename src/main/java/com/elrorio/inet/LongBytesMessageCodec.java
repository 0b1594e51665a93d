/*
 * Codec for message type 8, whose payload is a BytesPacket made of an unsigned int id followed by
 * a byte block read and written through ByteBlock. The payload class is resolved by name the first
 * time it is asked for and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec implements MessageCodec5 {

	static Class messageClass; 
	private static final String className = xorDecode(toXorChars(""));

    public int getTypeCode() {
        return 8;
    }

    public Class[] getPayloadClasses() {
        // Resolved once and then reused; a class that cannot be found surfaces as
        // NoClassDefFoundError.
        return new Class[]{ messageClass == null?(messageClass = classForName(className)):messageClass };
    }

    public void write(Message2 dataEvent, OutputStream outputStream) throws IOException {
        // The cast throws ClassCastException for any other message, and the write order (id, then
        // data) must match read.
        BytesPacket msg = (BytesPacket)dataEvent;
        UnsignedInt.writeUnsignedInt(msg.getId(), outputStream);
        ByteBlock.writeBytes(msg.getData(), outputStream);
    }

    public Message2 read(Session connection, InputStream inputStream) throws IOException {
        long id = UnsignedInt.readUnsignedInt(inputStream);
        byte[] ab = ByteBlock.readBytes(inputStream);
        return new BytesPacket(connection, id, ab);
    }
    
    
       static Class classForName(String str) {
		// A ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
		// cause.
		try {
			return Class.forName(str);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	  } 
	  
   
    
    private static char [] toXorChars(String s){
  	   char [] c = s.toCharArray();
  	   if(c.length == 1)
  		   c[0] ^= 120;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   // XORs each char in place with one of five constants picked by index mod 5, then
     	   // interns the result.
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   c[i] ^= (i % 5 ==0 ? 120 : (i%5 == 1 ? 59 : ( i%5 == 2 ? 73 : ( i%5 == 3 ? 22 : 120))));
     	   } 
     	   return new String(c).intern();      
     }
}
