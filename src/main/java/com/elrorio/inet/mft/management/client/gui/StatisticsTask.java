/*
 * Runs a StatisticsQuery for one session id as a TaskBase under a title text taken from a resource
 * key. startChecked starts the query, checks success and returns this, so a caller can chain new
 * StatisticsTask(ctx, sid).startChecked().getStatistics().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.StatisticsQuery;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class StatisticsTask extends TaskBase
{
   public StatisticsTask(EventContext pEventContext, String pSid)
   {
      super(pEventContext, new StringResource(pEventContext, titleKey).toString(), new StatisticsQuery(pEventContext,
            pSid));
   }

   /**
    * The cast holds because the constructor passes a StatisticsQuery to the base class; call it
    * after startChecked so the query has run.
    */
   public Statistics getStatistics()
   {
      return ((StatisticsQuery)task).getStatistics();
   }

   /**
    * Returning this allows the statistics to be read in the same expression that runs the task.
    */
   public StatisticsTask startChecked() throws Throwable
   {
      super.start();
      assertSuccess();
      return this;
   }

   private static final String titleKey = decode
      (toChars(""));

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x11;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x15 : i % 5 == 2 ? 0x0f : i % 5 == 1 ? 0x55 : i % 5 == 0 ? 0x49 : 0x11;
      return new String(chars).intern();
   }
}
