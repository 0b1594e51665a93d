/*
 * Action bound to Ctrl+Alt+S that opens a configuration tree dialog and saves what the user
 * confirms. It loads the current settings and creates a session, shows them in a dialog, and on
 * confirm saves the settings and starts the new options. If the saved configuration's binding
 * changed, it also reloads domains through the owner frame. After a failed save the error is
 * reported and the dialog opens again until the user cancels it or a save succeeds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.config.ConfigTreePane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class SaveConfigurationAction
      extends ContextAction {
   /**
    * Name and description keys passed to ContextAction, plus the dialog title key resolved through
    * StringResource.
    */
   private static final String actionName;
   private static final String actionDescription;
   private static final String dialogTitle;
   private final MainFrame owner;

   static {
      actionName = decode( prepareChars( "" ) );
      actionDescription = decode( prepareChars( "" ) );
      dialogTitle = decode( prepareChars( "" ) );
   }

   public SaveConfigurationAction( MainFrame owner ) {
      // owner is read here before the null check below, so a null owner fails on this call
      // instead.
      super( owner.getEventContext(), actionName, actionDescription );
      setAccelerator( KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK );
      Assert.notNull( owner );
      this.owner = owner;
   }

   public void actionPerformed( ActionEvent event ) {
      try {
         ManagerSettings settings = ManagerSettings.load( context );
         ManagerSession options = ManagerSession.create( context );
         ConfigTreePane configTree = new ConfigTreePane( context, settings, options );
         StandardDialog dialog = new StandardDialog( null, new StringResource( context, dialogTitle ).toString(), configTree, context );
         dialog.setPacked( false );
         // Packing is turned off so this fixed 650 by 550 size is kept.
         dialog.setSize( 650, 550 );
         // Canceling the first showing ends the action without saving anything.
         if ( showDialog( dialog ) ) return;
         // the dialog is shown again after a failed save until it is canceled
         do {
            // Taken before reading the tree's options, so the binding comparison uses the
            // configuration from before this attempt.
            ManagerConfiguration oldOptions = options.getConfiguration();
            try {
               ManagerSettings newSet = configTree.getSettings();
               options = configTree.getOptions();
               // Settings are saved before the options are started; a failure in either step is
               // reported and the dialog is offered again.
               newSet.saveAll();
               options.start();
               applyIfChanged( oldOptions, options.getConfiguration() );
               return;
            } catch ( Throwable x ) {
               new ErrorEvent( context, x, true ).fire();
            }
         } while ( !showDialog( dialog ) );
      } catch ( Throwable x ) {
         // Catches failures in loading and building the dialog itself, before any save attempt.
         new ErrorEvent( context, x, true ).fire();
      }
   }

   /**
    * Shows the dialog, disposes it, and returns true when the user canceled it.
    */
   private boolean showDialog( StandardDialog dialog ) {
      dialog.setVisible( true );
      dialog.dispose();
      return dialog.isCanceled();
   }

   private void applyIfChanged( ManagerConfiguration oldOptions, ManagerConfiguration newOptions ) {
      // Domains are reloaded only when the two configurations do not have the same binding.
      if ( !oldOptions.isSameBinding( newOptions ) ) {
         new LoadDomainsAction( owner ).actionPerformed( null );
      }
   }

   /**
    * Copies s into a new array; only a one-character input is changed here, before decode applies
    * its per-position mask.
    */
   private static char[] prepareChars( String s ) {
      char[] data = s.toCharArray();
      if ( data.length == 1 ) data[0] ^= 18;
      return data;
   }

   // XOR-decodes an obfuscated string constant
   private static String decode( char[] data ) {
      int i = 0;
      // The mask repeats every five positions, so indices 1 and 6 share the same value.
      for ( int len = data.length; i < len; i++ ) {
         data[i] = (char) ( data[i] ^ ( i % 5 == 0 ? 83 : i % 5 == 1 ? 106 : i % 5 == 2 ? 80 : i % 5 == 3 ? 6 : 18 ) );
      }
      return new String( data ).intern();
   }
}
