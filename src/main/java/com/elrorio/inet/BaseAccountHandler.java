package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileSystem;

/**
 * A base class that includes helper methods for inheritance.
 */
public abstract class BaseAccountHandler implements CommandEventHandler2
{
   private static final String[] STRINGS = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

   /**
    * Registers all message codecs with the current connection instance. Messages codecs are
    * registered by type id and payload class.
    * 
    * @param source
    * @see #register(Session, MessageCodec5)
    * @see Session#setOption(Object, Object)
    */	
   protected void registerAll(Session source, MessageCodec5[] codecs)
   {
      for ( int i = 0; i < codecs.length; i++ )
         register(source, codecs[i]);
   }

   /**
    * Registers a message codec with the current connection instance.
    * 
    * @param source
    * @param codec
    * @see Session#setOption(Object, Object)
    */	
   protected void register(Session source, MessageCodec5 codec)
   {
      source.setOption(new Integer(codec.getTypeCode()), codec);
      
      Class[] payloadClasses = codec.getPayloadClasses();
      
      for ( int i = 0; i < payloadClasses.length; i++ )
         source.setOption(payloadClasses[i], codec);
   }
	
   /**
    * Get the file system instance associated with the current connection.
    *  
    * @param source
    * @return
    */	
   protected VirtualFileSystem getFileSystemSession(Session source)
   {
      return (VirtualFileSystem)source.getOption(STRINGS[0]);
   }
	
   /**
    * Get the user account associated with the current connection instance
    * 
    * @param source
    * @return
    */	
   protected Account getAccount(Session source)
   {
      return (Account)source.getOption(STRINGS[1]);
   }

    /*===========================================================================
    XOR string decoding
    ===========================================================================*/
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();

        if (result.length == 1) {
            result[0] ^= 't';
        }

        return result;
    }

    private static String xorDecode(char[] chars) {
        int count = chars.length;
        char[] result = chars;

        for (int i = 0; i < count; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 27;
                    break;
                case 1:
                    result[i] ^= '6';
                    break;
                case 2:
                    result[i] ^= 19;
                    break;
                case 3:
                    result[i] ^= 'y';
                    break;
                default:
                    result[i] ^= 't';
                    break;
            }
        }

        return new String(result).intern();
    }
}
