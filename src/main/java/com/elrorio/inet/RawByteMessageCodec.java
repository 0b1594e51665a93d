/*
 * Serializer for message type 60 that carries raw bytes with no framing. Writing emits the
 * HexDataEvent2 data as it stands, and reading takes whatever the stream reports as available. The
 * payload class is resolved by name once and cached.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawByteMessageCodec implements PacketSerializer {

	static Class messageClass;
	
    private static final String className = xorDecode(toXorChars(""));
    
    public int getMessageType() {
        return 60;
    }

    public Class[] getPayloadClasses() {
        return new Class[] { messageClass == null?(messageClass = classForName(className)):messageClass  };
    }

    public void writePacket(Message3 message, OutputStream outputStream)
            throws IOException {

        // The cast throws ClassCastException for any other message type.
        outputStream.write(((HexDataEvent2)message).getData());
    }

    public Message3 readPacket(Session connection,
            InputStream inputStream) throws IOException {
        // The array size comes from available(), so only bytes already buffered are taken.
        // Example: 12 buffered bytes give a 12-byte payload, and none buffered gives an empty one.
        byte[] bytes = new byte[inputStream.available()];
        IOTools.read(bytes, inputStream);
        return new HexDataEvent2(connection, bytes);
    }
    
    
       static Class classForName(String str) {
		try {
			// A ClassNotFoundException is rethrown as NoClassDefFoundError with the original as
			// its cause.
			return Class.forName(str);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	  } 
	  
    
    private static char [] toXorChars(String s){
  	   char [] c = s.toCharArray();
  	   if(c.length == 1)
  		   c[0] ^= 69;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   // XORs each char in place with one of five constants picked by index mod 5, then
     		   // interns the result.
     		   c[i] ^= (i % 5 ==0 ? 69 : (i%5 == 1 ? 20 : ( i%5 == 2 ? 11 : ( i%5 == 3 ? 45 : 69))));
     	   } 
     	   return new String(c).intern();      
    }
}
