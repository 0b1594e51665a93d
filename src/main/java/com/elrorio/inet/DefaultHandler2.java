package com.elrorio.inet;

/**
 * Default connection handler; binds a command class to itself and registers the
 * default message codecs. Subclasses may extend it.
 */
public class DefaultHandler2 extends RequestDispatcher2
{
   private static final MessageCodec5[] HANDLERS;
   private static final String[] STRINGS = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
												  xorDecode(toXorChars("")) };
   static Class targetClass;

   static
   {
      HANDLERS = new MessageCodec5[] {
         new FileDataSerializer(), new BytesPacketCodec(), new ExtendedBytesCodec()
      };
   }
   
   public DefaultHandler2()
   {		
   }

   /**
    * Binds a command class to this handler and registers the default message codecs.
    */	
   public void handle(SourceEvent event)
   {
      Session source = event.getSource();
      
      source.bind(targetClass == null ? (targetClass = loadClass(STRINGS[0])) : targetClass, this);
      registerAll(source, HANDLERS);
   }
   
   /**
    * Simple acknowledgement with code 1.
    * 
    * @param source
    * @param index
    */	
   protected void sendAck(Session source, long index)
   {
      AckMessage message = new AckMessage(source, index, 1, "", "");

      message.send();
   }
   
   /**
    * Simple error acknowledgement with code 4.
    * 
    * @param source
    * @param index
    */	
   protected void sendError(Session source, long index)
   {
      AckMessage message = new AckMessage(source, index, 4, STRINGS[1], STRINGS[2]);

      message.send();
   }

    /*===========================================================================
    XOR string decoding
    ===========================================================================*/
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();

        if (result.length == 1) {
            result[0] ^= 'N';
        }

        return result;
    }

    private static String xorDecode(char[] chars) {
        int count = chars.length;
        char[] result = chars;

        for (int i = 0; i < count; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= '7';
                    break;
                case 1:
                    result[i] ^= 'o';
                    break;
                case 2:
                    result[i] ^= '#';
                    break;
                case 3:
                    result[i] ^= 'x';
                    break;
                default:
                    result[i] ^= 'N';
                    break;
            }
        }

        return new String(result).intern();
    }

   static Class loadClass(String value) {
     try {
       return Class.forName(value);
     } catch (java.lang.ClassNotFoundException ex) {
       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
     }
}
}
