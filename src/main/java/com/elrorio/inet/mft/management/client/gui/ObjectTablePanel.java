/*
 * Panel that lists account templates in a sortable, single-selection table with add, edit and
 * delete buttons below it. The edit and delete actions start disabled and are switched by a
 * TemplateSelectionListener, which reaches the table and actions through the static accessors.
 * Construction ends by dispatching an AccountTemplatesEvent carrying the model's current templates
 * under this panel's name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ObjectTablePanel extends ContextPanel
{
  private final JTable table;
  private final Action addAction;
  private final Action editAction;
  private final Action deleteAction;
  private final AccountTemplateTableModel model;
  /**
   * Name handed to each action and to the templates event; it must be non-null.
   */
  private final String name;
  
/**
 * Resource strings: BorderLayout constraints at indexes 0 and 1 and the panel title at index 2.
 */
private static final String[] labels = {
	     								   decodeString( decodeChars( "" ) ), 
	     								   decodeString( decodeChars( "" ) ), 
	     								   decodeString( decodeChars( "" ) ),   	
	  };


  /**
   * The table is created on the raw model first because the edit and delete actions need the
   * table; initTable later replaces the table's model with a sorter.
   */
  public ObjectTablePanel( EventContext context, String name, AccountTemplateTableModel model )
  {
    super( context );
    Assert.notNull( name );
    this.name = name;
    this.model = model;
    table = new JTable( this.model );
    addAction = new AddAccountAction(this.context, this.name, this.model );
    editAction = new EditAccountAction2(this.context, this.name, table, this.model );
    // Nothing is selected yet, so edit and delete stay disabled until the selection listener
    // enables them.
    editAction.setEnabled( false );
    deleteAction = new DeleteTemplateAction(this.context, this.name, table, this.model );
    deleteAction.setEnabled( false );
    initTable();
    layoutComponents();
    
    // Announces the model's current templates under this panel's name once the table and buttons
    // are built.
    AccountTemplatesEvent event = new AccountTemplatesEvent(this.context, this.name, this.model.getTemplates() );
    event.dispatch();
  }

  public String getTitle()
  {
    return toString();
  }
  
  public String toString()
  {
    return labels[ 2 ];
  }
  
  private void initTable()
  {
    // Single selection means the edit and delete actions always work on at most one row.
    table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    table.setIntercellSpacing( new Dimension( 0, 0 ) );
    // Column reordering is turned off so column positions stay fixed.
    table.getTableHeader().setReorderingAllowed( false );
    // With the sorter installed as the table's model, view rows follow the sort order set from the
    // header rather than the model's own order.
    table.setModel( new TableSorter( this.model, table.getTableHeader() ) );
    table.getSelectionModel().addListSelectionListener( new TemplateSelectionListener( this ) );
  }
    
  private void layoutComponents()
  {
    setLayout( new BorderLayout() );
    add( createTablePanel(), labels[ 0 ] );
    add( createButtonPanel(), labels[ 1 ] );
  }
    
  private JComponent createTablePanel()
  {
    JPanel tablePanel = new JPanel( new BorderLayout() );
    tablePanel.add( new JScrollPane( table ), labels[ 0 ] );
    tablePanel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 0, 12 ) );
    return tablePanel;
  }
    
  /**
   * The three buttons share the Action objects, so enabling or disabling an action updates its
   * button.
   */
  private JPanel createButtonPanel()
  {
    JButton addButton = new JButton( addAction );
    JButton editButton = new JButton( editAction );
    JButton deleteButton = new JButton( deleteAction );
    JPanel buttonsPanel = UITools.createButtonsPanel( new JButton[] { addButton, editButton, deleteButton }, 2 );

    JPanel panel = UITools.createHorizontalPanel( new JComponent[]{ buttonsPanel }, 17, false );
    panel.setBorder( UITools.createRecommendedBorder() );
    return panel;
  }

  /**
   * Static accessors used by the selection listener; they return the panel's own table, model and
   * actions.
   */
  static JTable getTable( ObjectTablePanel panel )
  {
    return panel.table;
  }

  static Action getEditAction( ObjectTablePanel panel )
  {
    return panel.editAction;
  }

  static AccountTemplateTableModel getModel( ObjectTablePanel panel )
  {
    return panel.model;
  }

  static Action getDeleteAction( ObjectTablePanel panel )
  {
    return panel.deleteAction;
  }
  

/**
 * Returns the characters of str, XORing the single character with 0x6e when str has length one;
 * other lengths pass unchanged.
 */
private static char[] decodeChars( String str )
{
    char[] chars = str.toCharArray();

    if ( chars.length == 1 )
        chars[ 0 ] = ( char ) ( chars[ 0 ] ^ 0x6e );

    return chars;
}


/**
 * XORs each character in place with a key chosen by i % 5, cycling every five characters, and
 * returns the interned string.
 */
private static String decodeString( char[] chars )
{
    for ( int i = 0, n = chars.length; i < n; ++i )
    {
        switch ( i % 5 )
        {
             case 0 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x52 );
                break;
             case 1 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x65 );
                break;
             case 2 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x1d );
                break;
             case 3 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x5e );
                break;
             default :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x6e );
                break;
        }
    }

    return new String( chars ).intern();
    }
}
