/*
 * A pass-through cipher registered under NAME: encrypt hands back the very array it was given,
 * while encryptRange returns a new array holding just the requested slice. When event counting is
 * enabled, encryptRange also increments the shared AbstractCipher counter.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

public final class ByteRangeCopier extends AbstractCipher {
	 
	 /**
	  * Computed once at class load by the two helpers below and passed to the superclass
	  * constructor.
	  */
	 public static final String NAME = decodeString(toKeyChars(""));
	 
    public ByteRangeCopier() {
        super(NAME);
    }

    public byte[] encrypt(byte[] source) {
        return source;
    }

    public byte[] encryptRange(byte[] source, int start, int length) {
        // The shared static counter is copied into a local, incremented, and written back only
        // when Event.countingEnabled is set; otherwise it is left unchanged.
        int counter = AbstractCipher.counter;
        byte[] destination = new byte[length];
        // Throws IndexOutOfBoundsException when start or start+length falls outside source; for
        // example, start 2 with length 3 copies source[2] through source[4].
        System.arraycopy(source, start, destination, 0, destination.length);
        if (Event.countingEnabled) {
            counter++;
            AbstractCipher.counter = counter;
        }
        return destination;
    }
    
    private static char [] toKeyChars(String s){
    	   char [] c = s.toCharArray();
    	   if(c.length == 1)
    		   c[0] ^= 76;
    	   return c;
       } 
     
       private static String decodeString(char [] c){ 
       	   for(int i = 0,n = c.length; i < n; i++){ 
       		   c[i] ^= (i % 5 ==0 ? 28 : (i%5 == 1 ? 122 : ( i%5 == 2 ? 69 : ( i%5 == 3 ? 30 : 76))));
       	   } 
       	   return new String(c).intern();      
       }
}
