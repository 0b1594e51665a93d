/*
 * Provides HTTP-specific user-interface objects in answer to three kinds of events, binding itself
 * to the event classes named by strings[2], strings[1] and strings[0] when constructed. Result
 * events with an HttpServiceDescriptor get an HttpServicePanel for that descriptor. Service
 * descriptor events with one get an HttpServiceAdapter as their result. Class events whose target
 * equals the class named by strings[3] receive a panel with no descriptor as a handler. Four
 * static Class fields cache the resolved classes for all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class HttpServiceListener
      implements ResultEventHandler, ItemEventHandler2, ServiceEventHandler4
{
   /**
    * Requires a non-null context; after the three bindings, all handler methods can be called.
    */
   public HttpServiceListener(EventContext eventContext)
   {
      Assert.notNull(eventContext);

      this.context = eventContext;
      this.context.bind(serviceEventClass == null
                  ? serviceEventClass = loadClass(strings[2])
                  : serviceEventClass,
            this);
      this.context.bind(serviceDescriptorEventClass == null
                  ? serviceDescriptorEventClass = loadClass(strings[1])
                  : serviceDescriptorEventClass,
            this);
      this.context.bind(zipEventClass == null
                  ? zipEventClass = loadClass(strings[0])
                  : zipEventClass,
            this);
   }

   public void onResult(ServiceEvent serviceEvent)
   {
      ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
      // Only HTTP descriptors are answered; other types, and a null descriptor, leave the event
      // for other handlers.
      if(serviceDescriptor instanceof HttpServiceDescriptor)
      {
         serviceEvent.setPanel(new HttpServicePanel(context, (HttpServiceDescriptor)serviceDescriptor));
      }
   }

   public void handle(ServiceDescriptorEvent serviceDescriptorEvent)
   {
      ServiceDescriptor serviceDescriptor = serviceDescriptorEvent.getDescriptor();
      // Only an HTTP descriptor gets an adapter; any other descriptor leaves the event's result
      // unset by this listener.
      if(serviceDescriptor instanceof HttpServiceDescriptor)
      {
         serviceDescriptorEvent.setResult(new HttpServiceAdapter(context, (HttpServiceDescriptor)serviceDescriptor));
      }
   }

   public void onServiceContext(ClassEvent classEvent)
   {
      Class httpServiceType = classEvent.getTargetClass();
      // This class is resolved lazily on the first class event rather than in the constructor, and
      // equals matches only that exact class.
      if((httpQueryClass == null
                  ? httpQueryClass = loadClass(strings[3])
                  : httpQueryClass).equals(httpServiceType))
      {
         classEvent.addHandler(new HttpServicePanel(context));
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
   static Class zipEventClass;
   static Class httpQueryClass;

   /**
    * Indices 0 to 2 name the bound event classes, and index 3 names the class that
    * onServiceContext matches.
    */
   private static final String[] strings = {
               decode
                     (toChars("")),
               decode
                     (toChars("")),
               decode
                     (toChars("")),
               decode
                     (toChars(""))
               };

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x38;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      // XORs each character with a key chosen by its position modulo five, then interns the
      // resulting string.
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x0f : i % 5 == 2 ? 0x10 : i % 5 == 1 ? 0x36 : i % 5 == 0 ? 0x50 : 0x38;
      return new String(chars).intern();
   }
}
