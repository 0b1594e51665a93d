/*
 * Table model holding an ordered list of Group objects, with column 0 giving each group's name and
 * one column for each entry of columnNames. Each mutator changes the backing list and then fires a
 * full table-data-changed event, so attached views refresh the whole table. Column headers are
 * resolved as StringResource entries through the EventContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList
{

  private final EventContext context;
  /**
   * Backing list in display order: row i is groups.get(i).
   */
  private final List groups;
  
/**
 * Resource keys for the column headers; getColumnCount reports this array's length.
 */
private static final String[] columnNames = {          				
    											decodeString( decodeChars( "" ) ), 
		 										};

  
  public GroupTableModel( EventContext context )
  {
    Assert.notNull( context );
    this.context = context;
    groups = new ArrayList();
  }
  
  public Group[] getGroups()
  {
    return (Group[])groups.toArray( new Group[ groups.size() ] );
  }
  
  /**
   * Replaces the whole list with the array's elements; a null array throws from Arrays.asList
   * before anything is fired.
   */
  public void setGroups( Group[] groups )
  {
    this.groups.clear();
    this.groups.addAll( Arrays.asList( groups ) );
    fireTableDataChanged();
  }
  
  public Group getGroup( int index )
  {
    return (Group)groups.get( index );
  }
  
  public void addGroup( Group group )
  {
    Assert.notNull( group );
    groups.add( group );
    fireTableDataChanged();
  }
  
  public void setGroup( int index, Group group )
  {
    Assert.notNull( group );
    groups.set( index, group );
    fireTableDataChanged();
  }
  
  public void removeGroup( int index )
  {
    groups.remove( index );
    fireTableDataChanged();
  }
  
  public boolean containsGroup( Group group )
  {
    return groups.contains( group );
  }
  
  /**
   * Moves the row up by one and returns its new index, so 3 becomes 2; index 0 stays put and is
   * returned unchanged, so callers can reselect the same row either way.
   */
  public int moveUp( int index )
  {
    if( index > 0 )
    {
      int newIndex = index - 1;
      Object value = groups.remove( index);
      groups.add( newIndex, value );
      fireTableDataChanged();
      return newIndex;
    }
    return index;
  }
  
  /**
   * Mirror of moveUp: the last row, index getRowCount() - 1, stays where it is and its index is
   * returned.
   */
  public int moveDown( int index )
  {
    if( index < getRowCount() - 1 )
    {
      int newIndex = index + 1;
      Object value = groups.remove( index);
      groups.add( newIndex, value );
      fireTableDataChanged();
      return newIndex;
    }
    return index;
  }
  
  public int getColumnCount()
  {
    return columnNames.length;
  }
  
  public int getRowCount()
  {
    return groups.size();
  }
  
  /**
   * Only column 0 is defined; any other column index throws IndexOutOfBoundsException.
   */
  public Object getValueAt( int rowIndex, int columnIndex )
  {
    Group group = (Group)groups.get( rowIndex );
    switch( columnIndex )
    {
      case 0:
        return group.getName();
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * The header text is resolved again on each call by a StringResource lookup of the key.
   */
  public String getColumnName( int index )
  {
    return new StringResource( context, columnNames[ index ] ).toString();
  }
  

/**
 * Returns the characters of str, XORing the single character with 0x1e when str has length one;
 * other lengths pass unchanged.
 */
private static char[] decodeChars( String str )
{
    char[] chars = str.toCharArray();

    if ( chars.length == 1 )
        chars[ 0 ] = ( char ) ( chars[ 0 ] ^ 0x1e );

    return chars;
}


/**
 * XORs each character in place with a key chosen by i % 5, so the key pattern repeats every five
 * characters, and returns the interned string.
 */
private static String decodeString( char[] chars )
{
    for ( int i = 0, n = chars.length; i < n; ++i )
    {
        switch ( i % 5 )
        {
             case 0 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x1b );
                break;
             case 1 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x26 );
                break;
             case 2 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x4f );
                break;
             case 3 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x2a );
                break;
             default :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x1e );
                break;
        }
    }

    return new String( chars ).intern();
    }
}
