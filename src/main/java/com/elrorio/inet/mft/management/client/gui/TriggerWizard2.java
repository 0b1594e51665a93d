/*
 * Three-step wizard that builds a workflow Trigger: pick the event, edit an expression tree, then
 * choose action contexts. The step order set in the constructor matters, because nextItem resets
 * the two later pages whenever the first page's event class changes. buildTrigger then reads each
 * page's current values into a new Trigger.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

final class TriggerWizard2
   extends AbstractWizard
{
   /**
    * The event class that the later pages were last set up for; it is null until the first page is
    * left once.
    */
   private Class lastEventClass;
   private final TriggerEditorPanel eventPage;
   private final TreePanel expressionPage;
   private final ActionPanel contextPage;

   public TriggerWizard2( EventContext context )
   {
      // Starts with an empty title, replaced after the steps exist, because getTitle needs the
      // step count.
      super( null, "", context );
      eventPage = new TriggerEditorPanel( this.context );
      addStep( eventPage );
      expressionPage = new TreePanel( this.context );
      addStep( expressionPage );
      contextPage = new ActionPanel( this.context );
      addStep( contextPage );
      setTitle( getTitle() );
      // Packing is turned off so the wizard keeps the fixed wizardSize.
      packed = false;
      setSize( wizardSize );
   }

   private static final String titleFormat = decodeString( toCharArrayXor( "" ) );
   private static final Dimension wizardSize = new Dimension( 700, 530 );

   public String getTitle()
   {
      // Step numbers shown are 1-based: on the first of three steps the arguments are 1 and 3.
      Object[] arguments = { new Integer( currentItem + 1 ), new Integer( steps.size() ) };
      return new StringResource( context, titleFormat ).toString( arguments );
   }

   public Trigger buildTrigger()
   {
      Trigger result = new Trigger();
      result.setName( eventPage.getName() );
      result.setEventClass( eventPage.getEventClass() );
      result.setDescription( eventPage.getDescription() );
      result.setExpression( expressionPage.getExpression() );
      result.setContexts( contextPage.getContexts() );
      result.setAllowErrorEvent( eventPage.isAllowErrorEvent() );
      return result;
   }

   protected void nextItem()
   {
      // leaving the first page with a different event class resets the dependent pages
      if ( steps.get( currentItem ) == eventPage && !eventPage.getEventClass().equals( lastEventClass ) ) {
         lastEventClass = eventPage.getEventClass();
         expressionPage.setTargetClass( lastEventClass );
         // The expression page is cleared because an expression built for the old event class no
         // longer fits the new one.
         expressionPage.reset();
         contextPage.setEventClass( lastEventClass );
         // Any chosen contexts are replaced with an empty array for the same reason.
         contextPage.setContexts( new ActionContext[0] );
      }
      super.nextItem();
   }

   /**
    * Copies sc into a new array; only a one-character input is changed here, before decodeString
    * applies its per-position mask.
    */
   private static char[] toCharArrayXor( String sc ){
      char[] dd = sc.toCharArray();
      if ( dd.length == 1 ) dd[0] ^= 9;
      return dd;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString( char[] dd ){
      // The mask repeats every five positions, so indices 2 and 7 share the same value.
      for (int i = 0, len = dd.length; i < len; i++) {
         dd[i] = (char) (dd[i] ^ (i % 5 == 0 ? 19 : i % 5 == 1 ? 103 : i % 5 == 2 ? 84 : i % 5 == 3 ? 77 : 9));
      }
      return new String(dd).intern();
   }
}
