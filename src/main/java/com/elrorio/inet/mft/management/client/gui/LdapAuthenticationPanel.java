/*
 * Edits the settings of an LDAP authentication service and validates them. setDescriptor copies a
 * descriptor into the form, and getDescriptor builds a new one from the current field values. The
 * panel binds itself to the event context under a class loaded by name, and unbinds that same
 * class in reset. While bound, handle receives account template lists and refreshes the template
 * combo, but only for events about this panel's service.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel
   extends ContextPanel
   implements ServiceEditor, ServiceEventHandler7
{
   /**
    * Starting port for the spinner; setDescriptor overwrites it when a descriptor is loaded.
    */
   private static final int defaultPort = 389;

   /**
    * Used by handle to drop template events about other services.
    */
   private final String serviceName;
   private final JLabel hostLabel;
   private final JTextField hostField;
   private final JLabel portLabel;
   private final PortSpinner portSpinner;
   private final JCheckBox useSslCheckBox;
   private final JLabel userDnLabel;
   private final JTextField userDnField;
   private final JLabel passwordLabel;
   private final JPasswordField passwordField;
   private final JLabel confirmLabel;
   private final JPasswordField confirmField;
   private final JLabel hasherLabel;
   private final JTextField hasherField;
   private final JLabel baseDnLabel;
   private final JTextField baseDnField;
   private final JLabel filterLabel;
   private final JTextArea filterArea;
   private final JCheckBox templateCheckBox;
   private final JComboBox templateCombo;
   private final JButton primaryButton;
   private final JButton secondaryButton;
   /**
    * The last descriptor passed to setDescriptor, or null until one is set; handle uses it to
    * restore the template selection.
    */
   private LDAPAuthenticationServiceDescriptor descriptor;
   /**
    * Lazily filled cache of the class bound in the constructor and unbound in reset, shared by all
    * instances.
    */
   static Class boundClass;
   /**
    * Resource keys, layout constraints and a class name, all read by fixed index throughout the
    * class, so the order of entries matters.
    */
   private static final String[] resourceKeys;

   static {
      resourceKeys = new String[] {
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) )
      };
   }

   /**
    * Texts handed to the secondary button.
    */
   private static final String buttonLabels[] =
      {
         decodeString( decodeChars( "" ) ),
         decodeString( decodeChars( "" ) )
      };

   public LdapAuthenticationPanel( EventContext context, String serviceName )
   {
      super( context );
      Assert.notNull( serviceName );
      this.serviceName = serviceName;
      hostLabel = new MarkedLabel();
      hostField = new JTextField();
      portLabel = new MarkedLabel();
      // The spinner allows ports 1 to 65535 and starts at defaultPort.
      portSpinner = new PortSpinner( 1L, 65535L, defaultPort );
      useSslCheckBox = new JCheckBox();
      userDnLabel = new MarkedLabel();
      userDnField = new JTextField();
      passwordLabel = new JLabel();
      passwordField = new JPasswordField();
      confirmLabel = new JLabel();
      confirmField = new JPasswordField();
      hasherLabel = new JLabel();
      hasherField = new JTextField();
      baseDnLabel = new JLabel();
      baseDnField = new JTextField();
      filterLabel = new MarkedLabel();
      filterArea = new JTextArea( 3, 20 );
      templateCheckBox = new JCheckBox();
      templateCombo = new JComboBox();
      // The primary button's action is given this panel as its editor.
      primaryButton = new JButton( new ServiceCreateAction( this.context, this ) );
      secondaryButton = new FocusAwareButton( this.context, buttonLabels );
      applyLabels();
      layoutPanel();
      // Loads the class named by resourceKeys[12] on first use and caches it, then binds this
      // panel in the context under that class.
      this.context.bind( boundClass == null ? ( boundClass = loadClass( resourceKeys[12] ) ) : boundClass, this );
      if ( ServiceCreateAction.enabled ) Event.eventToggle = !Event.eventToggle;
   }

   public LdapAuthenticationPanel( EventContext context, String serviceName, LDAPAuthenticationServiceDescriptor desc )
   {
      this( context, serviceName );
      // Fields are filled only after the panel is built, laid out and bound.
      setDescriptor( desc );
   }

   public boolean accepts( ServiceDescriptor desc )
   {
      // Lets callers check the type before setDescriptor, whose cast fails for any other
      // descriptor type.
      return desc instanceof LDAPAuthenticationServiceDescriptor;
   }

   public ServiceDescriptor getDescriptor()
   {
      // The template is stored only when its checkbox is ticked, otherwise null; the confirm field
      // is never read here.
      return new LDAPAuthenticationServiceDescriptor( hostField.getText(), portSpinner.getIntValue(),
                                                      userDnField.getText(), new String( passwordField.getPassword() ), baseDnField.getText(),
                                                      filterArea.getText(), templateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null,
                                                      hasherField.getText(), useSslCheckBox.isSelected() );
   }

   public void setDescriptor( ServiceDescriptor desc )
   {
      // Kept so a later template event can select this descriptor's template again.
      descriptor = (LDAPAuthenticationServiceDescriptor) desc;
      hostField.setText( descriptor.getHost() );
      portSpinner.setIntValue( descriptor.getPort() );
      userDnField.setText( descriptor.getUserDN() );
      passwordField.setText( descriptor.getPassword() );
      // Both password fields get the same value, so an unedited form passes the match check in
      // isCorrect.
      confirmField.setText( descriptor.getPassword() );
      String name = descriptor.getHasherClassName();
      // A missing hasher class name shows as an empty field instead of null.
      hasherField.setText( name != null ? name : "" );
      baseDnField.setText( descriptor.getBaseDN() );
      filterArea.setText( descriptor.getFilter() );
      selectAccountTemplate( descriptor.getAccountTemplate() );
      useSslCheckBox.setSelected( descriptor.getUseSsl() );
   }

   public void reset()
   {
      // Unbinds under the same cached class used by the constructor's bind.
      context.unbind( boundClass == null ? ( boundClass = loadClass( resourceKeys[12] ) ) : boundClass, this );
   }

   /**
    * Checks host, user DN, password match and filter in that order and stops at the first failure,
    * so the user sees one error at a time.
    */
   public boolean isCorrect()
   {
      try {
         ComponentVerifier.notEmpty( hostField, new StringResource( context, resourceKeys[4] ).toString() );
         ComponentVerifier.notEmpty( userDnField, new StringResource( context, resourceKeys[3] ).toString() );
         // Arrays.equals compares the two char arrays element by element, so two empty passwords
         // count as matching.
         ComponentVerifier.isTrue( Arrays.equals( passwordField.getPassword(), confirmField.getPassword() ),
                                   passwordField, new StringResource( context, resourceKeys[2] ).toString() );
         ComponentVerifier.notEmpty( filterArea, new StringResource( context, resourceKeys[0] ).toString() );
      } catch ( VerificationException caught ) {
         // The title key resourceKeys[1] is shown as it stands, not resolved through
         // StringResource.
         new Notification( context, resourceKeys[1], caught.getMessage() ).show();
         caught.getComponent().requestFocus();
         return false;
      }
      return true;
   }

   public void handle( AccountTemplatesEvent event )
   {
      // Only events about this panel's own service are handled.
      if ( !serviceName.equals( event.getAccountName() ) ) return;
      // Replacing the model discards the previous selection, so the stored descriptor's template
      // is selected again below.
      templateCombo.setModel( new DefaultComboBoxModel( event.getTemplates() ) );
      if ( descriptor != null ) selectAccountTemplate( descriptor.getAccountTemplate() );
   }

   public String toString()
   {
      // Returns the raw key, not a resolved StringResource text.
      return resourceKeys[13];
   }

   private void applyLabels()
   {
      hostLabel.setText( new StringResource( context, resourceKeys[18] ).toString() );
      portLabel.setText( new StringResource( context, resourceKeys[19] ).toString() );
      useSslCheckBox.setText( new StringResource( context, resourceKeys[23] ).toString() );
      userDnLabel.setText( new StringResource( context, resourceKeys[22] ).toString() );
      passwordLabel.setText( new StringResource( context, resourceKeys[21] ).toString() );
      confirmLabel.setText( new StringResource( context, resourceKeys[17] ).toString() );
      hasherLabel.setText( new StringResource( context, resourceKeys[16] ).toString() );
      baseDnLabel.setText( new StringResource( context, resourceKeys[24] ).toString() );
      filterLabel.setText( new StringResource( context, resourceKeys[20] ).toString() );
      templateCheckBox.setText( new StringResource( context, resourceKeys[25] ).toString() );
   }

   private void layoutPanel()
   {
      // Links the template checkbox to the combo before the components are added.
      new EnablingController( templateCheckBox, templateCombo );
      setLayout( new BorderLayout() );
      // The constraint strings for the scrolled fields and the button panel come from
      // resourceKeys[14] and [15].
      add( new JScrollPane( createFieldsPanel() ), resourceKeys[14] );
      add( createButtonPanel(), resourceKeys[15] );
   }

   private JPanel createFieldsPanel()
   {
      // Each label is followed by its component and a constraint drawn from resourceKeys; the
      // filter area is wrapped in its own scroll pane.
      JPanel panel = new JPanel( new MigLayout( "", resourceKeys[8], resourceKeys[11] ) );
      panel.add( hostLabel );
      panel.add( hostField, resourceKeys[7] );
      panel.add( portLabel );
      panel.add( portSpinner, resourceKeys[9] );
      panel.add( userDnLabel );
      panel.add( userDnField, resourceKeys[7] );
      panel.add( passwordLabel );
      panel.add( passwordField, resourceKeys[7] );
      panel.add( confirmLabel );
      panel.add( confirmField, resourceKeys[7] );
      panel.add( baseDnLabel );
      panel.add( baseDnField, resourceKeys[7] );
      panel.add( filterLabel );
      panel.add( new JScrollPane( filterArea ), resourceKeys[10] );
      panel.add( hasherLabel );
      panel.add( hasherField, resourceKeys[7] );
      panel.add( useSslCheckBox, resourceKeys[6] );
      panel.add( templateCheckBox, resourceKeys[5] );
      panel.add( templateCombo, resourceKeys[9] );
      return panel;
   }

   private JPanel createButtonPanel()
   {
      JPanel panel = UITools.createButtonsPanel( new JButton[]{ primaryButton, secondaryButton }, 2 );
      // Adds 12 pixels of empty space above the buttons and none on the other sides.
      panel.setBorder( BorderFactory.createEmptyBorder( 12, 0, 0, 0 ) );
      return panel;
   }

   /**
    * Compares name with each item's AccountTemplate name; on a match it ticks the checkbox and
    * selects that index, otherwise it clears the checkbox, which also happens when name is null.
    */
   private void selectAccountTemplate( String name )
   {
      for ( int i = 0, len = templateCombo.getItemCount(); i < len; i++ ) {
         // Every item must be an AccountTemplate, or this cast throws ClassCastException.
         if ( ( (AccountTemplate) templateCombo.getItemAt( i ) ).getName().equals( name ) ) {
            templateCheckBox.setSelected( true );
            templateCombo.setSelectedIndex( i );
            return;
         }
         if ( ServiceCreateAction.enabled ) break;
      }
      templateCheckBox.setSelected( false );
   }

   /**
    * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
    * its cause.
    */
   static Class loadClass( String name )
   {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException caught ) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( caught );
      }
   }

   /**
    * Copies s into a new array; only a one-character input is changed here, before decodeString
    * applies its per-position mask.
    */
   private static char[] decodeChars( String s ) {
      char[] data = s.toCharArray();
      if (data.length == 1) data[0] ^= 116;
      return data;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString( char[] data ) {
      // The mask repeats every five positions, so indices 0 and 5 share the same value.
      for ( int i = 0, len = data.length; i < len; i++ )
         data[i] = (char) ( data[i] ^ ( i % 5 == 0 ? 89 : i % 5 == 1 ? 24 : i % 5 == 2 ? 63 : i % 5 == 3 ? 21 : 116 ) );
      return new String( data ).intern();
   }
}
