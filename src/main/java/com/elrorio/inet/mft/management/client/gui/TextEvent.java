/*
 * Carries a non-null text to handlers and collects one non-null String answer. setResult stores
 * the answer and marks the event handled, and dispatch iterates the handlers and returns this so
 * the caller can read getResult. If no handler answers, getResult returns null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TextEvent extends Event
{
   public TextEvent(EventContext eventContext, String text)
   {
      super(eventContext);
      Assert.notNull(text);
      this.text = text;
   }

   public String getText()
   {
      return text;
   }

   public String getResult()
   {
      return result;
   }

   public void setResult(String pResult)
   {
      Assert.notNull(pResult);

      // The result is stored before setHandled, so it is already available when the event is
      // marked handled.
      this.result = pResult;
      setHandled();
   }

   public TextEvent dispatch()
   {
      iterateHandlers();
      return this;
   }

   /**
    * Each bound handler must implement ServiceEventHandler6, or this cast throws a
    * ClassCastException during dispatch.
    */
   protected void accept(EventHandler eventHandler)
   {
      ((ServiceEventHandler6)eventHandler).handleServiceEvent(this);
   }

   private final String text;
   private String result;
}
