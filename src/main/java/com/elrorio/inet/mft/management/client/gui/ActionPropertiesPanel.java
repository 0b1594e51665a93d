/*
 * Builds an editor panel for the parameters of a workflow action class, with one PropertyPanel for
 * each property descriptor that a fresh instance of the class reports. The panels are created
 * lazily by commit, which each public accessor calls first, so properties stays null until first
 * use and is then fixed. getActionContext copies each panel's name and value into a new
 * ActionContext, and setActionContext pushes parameter values back into the panels with matching
 * names. isCorrect runs each panel's verify and shows a Notification on the first failure. Each
 * editor panel is obtained by dispatching a PropertyQueryEvent on the shared EventContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionPropertiesPanel extends PropertyEditPanel
{
/**
 * Title of the notification that isCorrect shows when a panel fails verification.
 */
private static final String errorTitle= xorToString( xorChars( "" ) );
  /**
   * Action class whose properties are edited; it must be non-null, and setActionContext rejects
   * any context whose action class differs from it.
   */
  private final Class actionClass;
  private final JPanel propertiesPanel;
  /**
   * Built lazily by commit; null means the panels have not been created yet, and once set the
   * array is never rebuilt.
   */
  private PropertyPanel[] properties;
  private final Logger logger;
  
/**
 * Resource strings picked by index: layout constraints, the logger name, the two parts of the
 * warning message and the replaceAll pattern and replacement pairs used by toString.
 */
private static final String[] labels = {     xorToString( xorChars( "" ) ),       	
    										          xorToString( xorChars( "" ) ),     	
    										          xorToString( xorChars( "" ) ),     	
    										          xorToString( xorChars( "" ) ),     	
    										          xorToString( xorChars( "" ) ), 
    										          xorToString( xorChars( "" ) ),    	
    										          xorToString( xorChars( "" ) ),     	
    										          xorToString( xorChars( "" ) ),     	
    										          xorToString( xorChars( "" ) ),    	
    										          xorToString( xorChars( "" ) ),      	
	  };
  /**
   * Only the empty, scroll-wrapped container is built here; the property panels are added later by
   * the first call to commit.
   */
  public ActionPropertiesPanel( EventContext context, Class actionClass, boolean editable )
  {
    super( context, editable );
    Assert.notNull( actionClass );
    this.actionClass = actionClass;
    setLayout( new BorderLayout() );
    propertiesPanel = createPropertiesPanel();
    add( new JScrollPane( propertiesPanel ), labels[ 1 ] );
    logger = Logger.getLogger( labels[2] );
  }
  
  /**
   * Creates and adds the property panels on the first call only, and later calls do nothing;
   * invalidate marks the layout stale so the newly added container gets laid out.
   */
  public void commit()
  {
    if( properties == null )
    {
      properties = createProperties();
      JPanel propertiesContainer = UITools.createVerticalPanel( properties );
      propertiesPanel.add( propertiesContainer, labels[9] );
      invalidate();
    }
  }
  
  /**
   * Has each panel reload its displayed value; commit runs first so properties is non-null before
   * the loop.
   */
  public void reset()
  {
    int mode = PropertyPanel.flowMode;
    commit();
    for( int i = 0; i < properties.length; i++ )
    {
      properties[ i ].refresh();
      if( mode != 0 )
        break;
    }
  }
  
  /**
   * Builds a new context from the current panel values, so the parameter names are exactly the
   * panels' names.
   */
  public ActionContext getActionContext()
  {
    int mode = PropertyPanel.flowMode;
    commit();
    ActionContext context = new ActionContext();
    context.setActionClass( actionClass );
    for( int i = 0; i < properties.length; i++ )
    {
      PropertyPanel property = properties[ i ];
      context.setParameter( property.getName(), property.getValue() );
      if( mode != 0 )
        break;
    }
    return context;
  }
  
  /**
   * Assert.areEqual fails if the context belongs to another action class. Parameters with no
   * matching panel are ignored, and panels with no matching parameter keep their current value.
   */
  public void setActionContext( ActionContext context )
  {
    int mode = PropertyPanel.flowMode;
    commit();
    Assert.areEqual( context.getActionClass(), actionClass, labels[0] );
    String[] names = context.getParameters();
    for( int i = 0; i < names.length; i++ )
    {
      String name = names[ i ];
      PropertyPanel property = findProperty( name );
      if( property != null )
      {
        String value = context.getParameter( name );
        property.setValue( value );
      }
      if( mode != 0 )
        break;
    }
  }
  
  /**
   * Verification stops at the first panel that throws; its message is shown and false is returned,
   * so later panels are not checked.
   */
  public boolean isCorrect()
  {
    int mode = PropertyPanel.flowMode;
    commit();
    try
    {
      for( int i = 0; i < properties.length; i++ )
      {
        properties[ i ].verify();
        if( mode != 0 )
          break;
      }
      return true;
    }
    catch( VerificationException e )
    {
      Notification notification = new Notification(this.context, errorTitle, e.getMessage() );
      notification.show();
      return false;
    }
  }
  

  /**
   * Returns the part of the class name after the found index, rewritten by two regex replacements
   * whose patterns and replacements come from labels.
   */
  public String toString()
  {
    String name = actionClass.getName();
    int index = name.lastIndexOf( "" );
    return name.substring( index + 1 ).replaceAll( labels[5], labels[8] ).replaceAll( labels[6], labels[7] );
  }
  
  /**
   * For each descriptor, dispatches a PropertyQueryEvent whose handler supplies the matching
   * editor panel. A descriptor that raises HandleException is logged as a warning and skipped, so
   * the result can hold fewer panels than there are descriptors.
   */
  private PropertyPanel[] createProperties()
  {
    int mode = PropertyPanel.flowMode;
    PropertyDescriptor[] descriptors = loadPropertyDescriptors();
    List properties = new ArrayList();
    for( int i = 0; i < descriptors.length; i++ )
    {
      PropertyDescriptor descriptor = descriptors[ i ];
      try
      {
        PropertyQueryEvent event = new PropertyQueryEvent(this.context, descriptor );
        PropertyPanel property = event.dispatch().getResult();
        properties.add( property );
        // Editability is set from the descriptor on the panel that was just added.
        applyEditability( descriptor, property );
      }
      catch( HandleException e )
      {
        logger.log( Level.WARNING, new StringBuffer()
                        .append( labels[3] )
                        .append( descriptor )
                        .append( labels[4] ).toString() );
      }
      if( mode != 0 )
        break;
    }
    return (PropertyPanel[])properties.toArray( new PropertyPanel[ properties.size() ] );
  }
  
  /**
   * Instantiates the action through its no-argument constructor only to read its descriptors. Any
   * exception, such as a missing accessible constructor or a class that is not an AbstractAction,
   * and a null result both give an empty array, and the panel then shows no properties.
   */
  private PropertyDescriptor[] loadPropertyDescriptors()
  {
    try
    {
      AbstractAction action = (AbstractAction)actionClass.newInstance();
      PropertyDescriptor[] descriptors = action.getPropertyDescriptors();
      return (descriptors != null) ? descriptors : new PropertyDescriptor[ 0 ];
    }
    catch( Exception e )
    {
      return new PropertyDescriptor[ 0 ];
    }
  }
  
  private JPanel createPropertiesPanel()
  {
    JPanel panel = new JPanel( new BorderLayout() );
    panel.setBorder( UITools.createRecommendedBorder() );
    return panel;
  }
  
  /**
   * Linear search by exact name that returns the first match, or null if no panel has that name;
   * properties must already be built.
   */
  private PropertyPanel findProperty( String target )
  {
    int mode = PropertyPanel.flowMode;
    for( int i = 0; i < properties.length; i++ )
    {
      PropertyPanel property = properties[ i ];
      String name = property.getName();
      if( name.equals( target ) )
        return property;
      if( mode != 0 )
        break;
    }
    return null;
  }
  

/**
 * Returns the characters of str, XORing the single character with 0x44 when str has length one;
 * input of any other length is returned unchanged.
 */
private static char[] xorChars( String str )
{
    char[] chars = str.toCharArray();

    if ( chars.length == 1 )
        chars[ 0 ] = ( char ) ( chars[ 0 ] ^ 0x44 );

    return chars;
}


/**
 * XORs each character in place with a key chosen by i % 5, so index 7 uses the same key as index
 * 2, and returns the interned result.
 */
private static String xorToString( char[] chars )
{
    for ( int i = 0, n = chars.length; i < n; ++i )
    {
        switch ( i % 5 )
        {
             case 0 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x09 );
                break;
             case 1 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x12 );
                break;
             case 2 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x15 );
                break;
             case 3 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x21 );
                break;
             default :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x44 );
                break;
        }
    }

    return new String( chars ).intern();
    }
}
