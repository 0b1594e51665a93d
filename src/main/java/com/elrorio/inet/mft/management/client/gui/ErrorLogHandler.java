/*
 * Turns error events into a log entry, a status message and a user notification. The constructor
 * gets a logger named by strings[1] and binds this handler to the event class named by strings[0].
 * destroy unbinds the same class, so that registration is undone. handle uses the throwable's own
 * message, or localized text from messageKey when that message is null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorLogHandler
      implements Destroyable, ErrorEvent.Handler
{
   public ErrorLogHandler(EventContext eventContext)
   {
      Assert.notNull(eventContext);

      this.context = eventContext;
      this.logger = Logger.getLogger(strings[1]);

      this.context.bind(errorEventClass == null
                  ? errorEventClass = loadClass(strings[0])
                  : errorEventClass,
            this);
   }

   public void handle(ErrorEvent errorEvent)
   {
      // The throwable is logged first at WARNING with its stack trace, so it is recorded even if
      // the status event or the notification that follow throw.
      Throwable throwable = errorEvent.getError();
      logger.log(Level.WARNING, "", throwable);

      // Takes the exception's own text when there is one, and falls back to the resource string
      // only when getMessage returns null.
      String message = throwable.getMessage() != null
            ? throwable.getMessage()
            : new StringResource(context, messageKey).toString();

      new StatusEvent(context, message).fire();
      new Notification(context, notificationTitle, message).show();
   }

   /**
    * Call once when the handler is retired; it resolves the class through the same cached field,
    * so it removes the same binding the constructor added.
    */
   public void destroy()
   {
      context.unbind(errorEventClass == null
                  ? errorEventClass = loadClass(strings[0])
                  : errorEventClass,
            this);
   }

   private final EventContext context;
   private final Logger logger;

   // ------------------------------------------------------------------------
   // constants
   // ------------------------------------------------------------------------
   private static final String messageKey = decode
         (toChars(""));

   private static final String notificationTitle = decode
         (toChars(""));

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

   /**
    * Shared by all instances and filled on first use by either the constructor or destroy.
    */
   static Class errorEventClass;
   private static final String strings[];

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x5a;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x1a : i % 5 == 2 ? 0x14 : i % 5 == 1 ? 0x31 : i % 5 == 0 ? 0x75 : 0x5a;
      return new String(chars).intern();
   }

   /**
    * Entry 0 names the event class to bind, and entry 1 is the logger name.
    */
   static
   {
      strings = new String[] {
                  decode
                        (toChars("")),
                  decode
                        (toChars("")),
                  };
   }
}
