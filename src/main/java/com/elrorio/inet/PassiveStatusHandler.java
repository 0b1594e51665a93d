/*
 * Specialises FileInfoCommandHandler. On a session source event it binds one event type to this
 * handler and registers three codecs; the type is resolved by name and cached statically. Its
 * error reply is an AckMessage with status 4.
 */
package com.elrorio.inet;

public class PassiveStatusHandler extends FileInfoCommandHandler {
	
    private static final MessageCodec5[] serializers = {
        new LongBytesMessageCodec(), new CommonCodec(), new ExtendedBytesCodec()
    };

	static Class boundClass; 

    private static final String[] strings = {
    	 xorDecode(toXorChars("")),
    	 xorDecode(toXorChars("")),
    	 xorDecode(toXorChars(""))
	}; 

    
    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getSource();
        // Resolved on first use and shared by every instance afterwards.
        connection.bind( boundClass == null?(boundClass = classForName(strings[0])):boundClass , this);
        registerAll(connection, serializers);
    }

    protected void sendError(Session connection, long id) {
        // The id ties the ack to the request it answers; strings[1] and strings[2] are passed as
        // its two text arguments.
        new AckMessage(connection, id, 4, strings[1], strings[2]).send();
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
  		   c[0] ^= 11;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   // XORs each char in place with one of five constants picked by index mod 5, then
     		   // interns the result.
     		   c[i] ^= (i % 5 ==0 ? 1 : (i%5 == 1 ? 56 : ( i%5 == 2 ? 126 : ( i%5 == 3 ? 2 : 11))));
     	   } 
     	   return new String(c).intern();      
    }
}
