/*
 * Wizard step that edits one IP access rule through an address mask field, a free-text description
 * field and a pair of radio buttons choosing allow or deny. getRule reads the widgets into a new
 * IPAccessRule, and setRule writes a rule back into them. isCorrect only requires a non-empty
 * mask. Visible texts are resource keys resolved through the EventContext with StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IPAccessRuleEditorPanel extends WizardStepPanel
{
  /**
   * Resource keys for the title, labels, error title and validation message of this step.
   */
  private static final String ERROR_TITLE = decodeString( prepareKey( "" ) );
  private static final String TITLE = decodeString( prepareKey( "" ) );
  private static final String ALLOW = decodeString( prepareKey( "" ) );
  private static final String IP_ADDRESS_MASK = decodeString( prepareKey( "" ) );
  private static final String DESCRIPTION = decodeString( prepareKey( "" ) );
  private static final String ADDRESS_MASK_REQUIRED = decodeString( prepareKey( "" ) );
  private static final String DENY = decodeString( prepareKey( "" ) );
  private static final String DISPLAY_NAME = decodeString( prepareKey( "" ) );
  
  
  /**
   * Preferred width, in columns, of both text fields.
   */
  private static final int TEXT_FIELD_COLUMNS = 15;
  
  private final JTextField addressMaskField;
  private final JTextField reasonField;
  private final JRadioButton allowedButton;
  private final JRadioButton deniedButton;
  
  /**
   * The GridBagPanel passed to super is read back through innerPanel and cast, which holds only
   * because it is the one created here. Allow is preselected, so a new rule defaults to allowed.
   */
  public IPAccessRuleEditorPanel( EventContext context )
  {
    super( context, new GridBagPanel() );
    boolean toggle = com.elrorio.util.event.Event.active;

    GridBagPanel innerPanel = (GridBagPanel)this.innerPanel;
    addressMaskField = new JTextField( TEXT_FIELD_COLUMNS );
    innerPanel.addLine( new MarkedLabel( new StringResource( this.context, IP_ADDRESS_MASK ).toString() ), addressMaskField );
    reasonField = new JTextField( TEXT_FIELD_COLUMNS );
    innerPanel.addLine( new JLabel( new StringResource( this.context, DESCRIPTION ).toString() ), reasonField );
    
    // The shared ButtonGroup makes the allow and deny choices mutually exclusive.
    ButtonGroup allowedGroup = new ButtonGroup();
    allowedButton = new JRadioButton( new StringResource( this.context, ALLOW ).toString() );
    innerPanel.addLine( allowedButton );
    allowedGroup.add( allowedButton );
    allowedButton.setSelected( true );
    
    deniedButton = new JRadioButton( new StringResource( this.context, DENY ).toString() );
    innerPanel.addLine( deniedButton );
    allowedGroup.add( deniedButton );
    
    // Uses toString and getTitle, which need only the context, to label the step's header.
    dataPanel.setHeader( toString(), getTitle() );
    // flips the shared event toggle when the switch is set
    if( toggle )
    {
      Event.toggled = !Event.toggled;
    }
  }
  
  public String getTitle()
  {
    return new StringResource( context, TITLE ).toString();
  }
  
  /**
   * allowed is read from the allow button alone, because the ButtonGroup keeps deny as its
   * complement.
   */
  public IPAccessRule getRule()
  {
    String mask = addressMaskField.getText();
    String description = reasonField.getText();
    boolean allowed = allowedButton.isSelected();
    return new IPAccessRule( mask, description, allowed );
  }
  
  /**
   * Sets both buttons explicitly from one isAllowed value; rule must be non-null.
   */
  public void setRule( IPAccessRule rule )
  {
    this.addressMaskField.setText( rule.getAddressMask() );
    this.reasonField.setText(rule.getReason() );
    this.allowedButton.setSelected( rule.isAllowed() );
    this.deniedButton.setSelected( !rule.isAllowed() );
  }

  /**
   * For an empty mask, shows the error notification and moves focus to the failing component so
   * the user can correct it, then returns false.
   */
  public boolean isCorrect()
  {
    try
    {
      ComponentVerifier.notEmpty( addressMaskField, ADDRESS_MASK_REQUIRED );
      return true;
    }
    catch( VerificationException e )
    {
      Notification notification = new Notification( this.context, ERROR_TITLE, e.getMessage() );
      notification.show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String toString()
  {
    return new StringResource( context, DISPLAY_NAME ).toString();
  }


/**
 * Returns the characters of str, XORing the single character with 0x5b when str has length one;
 * other lengths pass unchanged.
 */
private static char[] prepareKey( String str )
{
    char[] chars = str.toCharArray();

    if ( chars.length == 1 )
        chars[ 0 ] = ( char ) ( chars[ 0 ] ^ 0x5b );

    return chars;
}


/**
 * XORs each character in place with a key chosen by position modulo 5, so index 5 reuses the key
 * of index 0, and returns the interned string.
 */
private static String decodeString( char[] chars )
{
    for ( int i = 0, n = chars.length; i < n; ++i )
    {
        switch ( i % 5 )
        {
             case 0 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x10 );
                break;
             case 1 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x65 );
                break;
             case 2 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x0f );
                break;
             case 3 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x0d );
                break;
             default :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x5b );
                break;
        }
    }

    return new String( chars ).intern();
    }
}
