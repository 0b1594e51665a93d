/*
 * Collects a user name and password as one wizard step. The constructor creates the fields, sets
 * label and header texts through StringResource lookups, and then lays them out on the
 * StandardPanel it passed to its superclass. Callers read the values back through getName and
 * getPassword, and can gate progress on isCorrect, which only checks that the name is not empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel
   extends WizardStepPanel
{
   /**
    * Header title and message keys, resolved through StringResource in applyLabels, so they must
    * be set before any instance is built.
    */
   private static final String dialogTitle;
   private static final String dialogMessage;

   static {
      dialogMessage = decryptString( prepareKey( "" ) );
      dialogTitle = decryptString( prepareKey( "" ) );
   }

   private final JLabel nameLabel;
   private final JTextField nameField;
   private final JLabel passwordLabel;
   private final JPasswordField passwordField;
   private static final String nameLabelText;
   private static final String passwordLabelText;
   private static final String errorTitle;
   private static final String nameRequiredMessage;
   /**
    * Shared column count for the name and password fields, so both get the same preferred width.
    */
   private static final int fieldColumns = 20;


   static {
      nameLabelText = decryptString( prepareKey( "" ) );
      passwordLabelText = decryptString( prepareKey( "" ) );
      errorTitle = decryptString( prepareKey( "" ) );
      nameRequiredMessage = decryptString( prepareKey( "" ) );
   }

   public CredentialsPanel( EventContext context )
   {
      // The StandardPanel passed here is the same object that layoutFields later casts innerPanel
      // back to, so both places must keep the same type.
      super( context, new StandardPanel() );
      nameLabel = new MarkedLabel();
      nameField = new JTextField( fieldColumns );
      passwordLabel = new JLabel();
      passwordField = new JPasswordField( fieldColumns );
      // Labels are filled before layout, so the panel is assembled with its final texts.
      applyLabels();
      layoutFields();
   }

   public String getName()
   {
      return nameField.getText();
   }

   public String getPassword()
   {
      // Builds a new String from the field's character array, so every call returns a fresh copy
      // of the current input.
      return new String( passwordField.getPassword() );
   }

   /**
    * Returns false and shows an error when the name field is empty; the password is not checked,
    * so an empty password passes.
    */
   public boolean isCorrect()
   {
      try {
         ComponentVerifier.notEmpty( nameField, new StringResource( context, nameRequiredMessage ).toString() );
      } catch ( VerificationException x ) {
         // The error title is passed as it stands, while the message has already been resolved
         // through StringResource.
         new Notification( context, errorTitle, x.getMessage() ).show();
         // Moves focus to the field that failed, so the user lands on the input to correct.
         x.getComponent().requestFocus();
         return false;
      }
      return true;
   }

   private void applyLabels()
   {
      nameLabel.setText( new StringResource( context, nameLabelText ).toString() );
      passwordLabel.setText( new StringResource( context, passwordLabelText ).toString() );
      dataPanel.setHeader( new StringResource( context, dialogTitle ).toString(), new StringResource( context, dialogMessage ).toString() );
   }

   private void layoutFields()
   {
      StandardPanel panel = (StandardPanel) innerPanel;
      panel.addTextField( nameLabel, nameField );
      panel.addTextField( passwordLabel, passwordField );
      panel.finish();
   }

   /**
    * Copies s into a new array; only a one-character input is changed here, before decryptString
    * applies its per-position mask.
    */
   private static char[] prepareKey( String s ){
      char[] dd = s.toCharArray();
      if ( dd.length == 1 ) dd[0] ^= 58;
      return dd;
   }

   // XOR-decodes an obfuscated string constant
   private static String decryptString( char[] dd ){
      // The mask cycles with period five over the index, so positions 0, 5, 10 and so on all use
      // the same value.
      for (int i = 0, len = dd.length; i < len; i++) {
         dd[i] = (char) (dd[i] ^ (i % 5 == 0 ? 40 : i % 5 == 1 ? 110 : i % 5 == 2 ? 40 : i % 5 == 3 ? 93 : 58));
      }
      // Interning makes equal decoded keys share a single String instance.
      return new String(dd).intern();
   }
}
