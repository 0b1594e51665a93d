/*
 * Supplies user-interface panels for database log services by binding itself to an event context
 * when constructed. A result event whose descriptor is a DBLogServiceDescriptor gets a panel built
 * for that descriptor. A class event whose target equals the class named by strings[0] gets a
 * panel with no descriptor as an added handler. The three Class fields are static, so all
 * instances share them, and each is filled through loadClass the first time it is needed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbLogServiceListener
      implements ResultEventHandler, ServiceEventHandler4
{
   /**
    * Requires a non-null context and registers this instance for two event classes, named by
    * strings[2] and strings[1], so both handler methods can be called as soon as the constructor
    * returns.
    */
   public DbLogServiceListener(EventContext eventContext)
   {
      Assert.notNull(eventContext);

      this.context = eventContext;
      // The conditional resolves the class only while the static field is still null and stores it
      // there, so later instances reuse the cached Class.
      this.context.bind(serviceEventClass == null
                  ? serviceEventClass = loadClass(strings[2])
                  : serviceEventClass,
            this);
      this.context.bind(serviceDescriptorEventClass == null
                  ? serviceDescriptorEventClass = loadClass(strings[1])
                  : serviceDescriptorEventClass,
            this);
   }

   public void onResult(ServiceEvent serviceEvent)
   {
      ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
      // A descriptor of any other type, or a null descriptor (instanceof is false for null),
      // leaves the event unchanged for other handlers.
      if(serviceDescriptor instanceof DBLogServiceDescriptor)
      {
         serviceEvent.setPanel(new DBLogServicePanel(context, (DBLogServiceDescriptor)serviceDescriptor));
      }
   }

   public void onServiceContext(ClassEvent classEvent)
   {
      Class logServiceType = classEvent.getTargetClass();
      // equals matches only that exact class, not its subclasses; the class is resolved lazily
      // here, just as in the constructor.
      if((logServiceRequestClass == null
                  ? logServiceRequestClass = loadClass(strings[0])
                  : logServiceRequestClass).equals(logServiceType))
      {
         classEvent.addHandler(new DBLogServicePanel(context));
      }
   }

   private final EventContext context;

   // ------------------------------------------------------------------------
   // helper methods
   // ------------------------------------------------------------------------
   static Class loadClass(String pName)
   {
      try
      {
         return Class.forName(pName);
      }
      catch(ClassNotFoundException e)
      {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   static Class serviceEventClass;
   static Class serviceDescriptorEventClass;
   static Class logServiceRequestClass;

   /**
    * Index 0 is used for the class-event match, and indices 1 and 2 for the bindings in the
    * constructor.
    */
   private static final String[] strings = {
               decode
                     (toChars("")),
               decode
                     (toChars("")),
               decode
                     (toChars("")),
               };

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      // Only a one-character input gets an extra XOR here, so its single character is XORed twice
      // at position 0, once here and once in decode.
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x3e;
      return chars;
   }

   /**
    * XORs each character in place with one of five keys picked by i % 5, so the pattern repeats
    * every five positions; for example position 7 gives 7 % 5 == 2 and takes 0x42. The array
    * passed in comes fresh from toCharArray, so changing it in place affects nothing else, and
    * intern makes equal results share one String instance.
    */
   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x2e : i % 5 == 2 ? 0x42 : i % 5 == 1 ? 0x5d : i % 5 == 0 ? 0x39 : 0x3e;
      return new String(chars).intern();
   }
}
