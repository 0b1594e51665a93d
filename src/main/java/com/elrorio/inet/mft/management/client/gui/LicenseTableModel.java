/*
 * Presents license details as a read-only two-column table of localized label and value. The rows
 * are built once in the constructor from the license in ManagerSettings: owner, type, host and
 * expiration date. A missing host or expiration date is shown as localized fallback text, and the
 * date is formatted with the locale of the descriptor returned by a DescriptorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseTableModel
  extends AbstractTableModel
{
  private static final String noHostText = decodeString(decodeChars(""));
  
  private static final String hostLabelKey = decodeString(decodeChars(""));
  
  private static final String dateFormatPattern = decodeString(decodeChars(""));
  
  private static final String neverExpiresText = decodeString(decodeChars(""));
  
  private static final String ownerLabelKey = decodeString(decodeChars(""));
  
  private static final String expirationLabelKey = decodeString(decodeChars(""));
  
  private static final String typeLabelKey = decodeString(decodeChars(""));
  
  /**
   * Two key entries, so getColumnCount always returns 2.
   */
  private static final String[] columnNameKeys = { decodeString(decodeChars("")), decodeString(decodeChars("")) };
  
  private final EventContext context;
  
  private final Object[][] rows;
  
  public static boolean stateFlag;
  
  public LicenseTableModel(EventContext context)
  {
    Assert.notNull(context);
    this.context = context;
    // The rows are computed only here, so later license changes do not show until a new model is
    // created.
    this.rows = buildRows();
  }
  
  public int getRowCount()
  {
    return this.rows.length;
  }
  
  public int getColumnCount()
  {
    return columnNameKeys.length;
  }
  
  public String getColumnName(int column)
  {
    // A column index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
    return new StringResource(this.context, columnNameKeys[column]).toString();
  }
  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return this.rows[rowIndex][columnIndex];
  }
  
  private Object[][] buildRows()
  {
    // Preallocated so that a failure partway through still leaves four rows. For example, if
    // getLicense throws, all eight cells stay null while getRowCount still returns 4.
    Object[][] result = new Object[4][2];
    try
    {
      ManagerSettings settings = ManagerSettings.load(this.context);
      License license = settings.getLicense();
      result[0][0] = new StringResource(this.context, ownerLabelKey).toString();
      result[0][1] = license.getOwner();
      result[1][0] = new StringResource(this.context, typeLabelKey).toString();
      result[1][1] = license.getType();
      result[2][0] = new StringResource(this.context, hostLabelKey).toString();
      result[2][1] = (license.getHost() != null ? license.getHost() : new StringResource(this.context, noHostText).toString());
      result[3][0] = new StringResource(this.context, expirationLabelKey).toString();
      // The date pattern and the locale are resolved only here, after the first three rows are
      // filled.
      DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new DescriptorEvent(this.context).dispatch().getDescriptor().getLocale());
      
      result[3][1] = (license.getExpirationDate() != null ? dateFormat.format(license.getExpirationDate()) : new StringResource(this.context, neverExpiresText).toString());
    }
    catch (Throwable cause)
    {
      new ErrorEvent(this.context, cause, true).fire();
    }
    return result;
  }
  
  // First step of decoding an obfuscated string constant
  private static char[] decodeChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= '\037';
    }
    return chars;
  }
  
  // Second step: XOR each char with a five-char rotating key
  private static String decodeString(char[] value)
  {
    for (int i = 0; i < value.length; i++)
    {
      value[i] = (char)(value[i] ^ (i % 5 == 0 ? 'K' : i % 5 == 1 ? '\016' : i % 5 == 2 ? 'N' : i % 5 == 3 ? '\005' : '\037'));
    }
    return new String(value).intern();
  }
}
