/*
 * Specialises FileStatusCommandHandler. On a session source event it binds one event type to this
 * handler and registers three codecs; the type is resolved by name and cached statically.
 * Not-found replies are AckMessages with status 2 and errors use status 4, and both use strings[1]
 * as their second text argument.
 */
package com.elrorio.inet;

public class StatusCodeResponseHandler extends FileStatusCommandHandler {
  
    private static final MessageCodec5[] serializers = {
        new LongBytesCodec3(), new CommonCodec(), new ExtendedBytesCodec()
    };
    
    
	static Class boundClass; 
	private static final String[] strings = {
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
	};
  
    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getSource();
        // Resolved on first use and shared by every instance afterwards.
        connection.bind(boundClass == null?(boundClass=classForName(strings[2])):boundClass, this);
        registerAll(connection, serializers);
    }

    protected void sendNotFound(Session connection, long id) {
        new AckMessage(connection, id, 2, strings[0], strings[1]).send();
    }

    protected void sendError(Session connection, long id) {
        new AckMessage(connection, id, 4, strings[3], strings[1]).send();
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
  		   c[0] ^= 34;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   // XORs each char in place with one of five constants picked by index mod 5, then
     		   // interns the result.
     		   c[i] ^= (i % 5 ==0 ? 120 : (i%5 == 1 ? 93 : ( i%5 == 2 ? 35 : ( i%5 == 3 ? 43 : 34))));
     	   } 
     	   return new String(c).intern();      
    }
}
