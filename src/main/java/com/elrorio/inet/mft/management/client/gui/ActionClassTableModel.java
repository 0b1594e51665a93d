/*
 * A two-column Swing table model whose rows are Class objects, with a description beside each one,
 * kept in a list plus a map keyed by class. Each description is read once, when its class is
 * added, by instantiating the class as an AbstractAction. Every change to the rows fires a full
 * table-data-changed event. Column headers are resolved through StringResource when the model is
 * built, and column types are loaded by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class ActionClassTableModel extends AbstractTableModel implements RowList {

	private static final int CLASS_COLUMN = 0;

	private static final String EMPTY_TEXT = "";

	private static final String[] columnKeys = new String[]{decode(toChars("")), decode(toChars(""))};

	private final String[] columnNames = new String[columnKeys.length];

	/**
	 * Row order lives here, and the descriptions map never affects it, so moving rows needs no map
	 * update.
	 */
	private final List classes;

	/**
	 * Keyed by class, so duplicate rows of one class share one entry, and removing either row
	 * drops it for both.
	 */
	private final Map descriptions;

	public ActionClassTableModel(EventContext eventContext, Class[] classes) {
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = new StringResource(eventContext, columnKeys[i]).toString();
		}
		this.classes = new ArrayList();
		this.descriptions = new HashMap();
		// The lists must be created before this call, because setClasses clears them first.
		setClasses(classes);
	}

	public Class[] getClasses() {
		return (Class[]) classes.toArray(new Class[classes.size()]);
	}

	public void setClasses(Class[] classes) {
		this.classes.clear();
		descriptions.clear();
		// A null array throws here, after both collections have already been cleared.
		for (int i = 0; i < classes.length; i++) {
			addClass(classes[i]);
		}
		fireTableDataChanged();
	}

	public void addClass(Class c) {
		Assert.notNull(c);
		classes.add(c);
		descriptions.put(c, readDescription(c));
		fireTableDataChanged();
	}

	public void removeClass(int rowIndex) {
		Class c = (Class) classes.remove(rowIndex);
		descriptions.remove(c);
		fireTableDataChanged();
	}

	public Class getClassAt(int rowIndex) {
		return (Class) classes.get(rowIndex);
	}

	public boolean containsClass(Class c) {
		return classes.contains(c);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Returns the row's new index so the caller can reselect it: row 2 becomes 1, and row 0 stays
	 * 0 unchanged.
	 */
	public int moveUp(int rowIndex) {
		if (rowIndex > 0) {
			classes.add(rowIndex - 1, classes.remove(rowIndex));
			fireTableDataChanged();
			rowIndex--;
		}
		return rowIndex;
	}

	public int moveDown(int rowIndex) {
		// The last row stays put; with 3 rows, index 2 is returned as is.
		if (rowIndex < getRowCount() - 1) {
			classes.add(rowIndex + 1, classes.remove(rowIndex));
			fireTableDataChanged();
			rowIndex++;
		}
		return rowIndex;
	}

	public Class getColumnClass(int columnIndex) {
		// Column 0 reports the first looked-up type and every other index the second, each loaded
		// once and then reused.
		return columnIndex == CLASS_COLUMN ?
			(classColumnType == null ? (classColumnType = loadClass(lookupNames[0])) : classColumnType) : 
			(descriptionColumnType == null ? (descriptionColumnType = loadClass(lookupNames[1])) : descriptionColumnType);
	}

	public int getRowCount() {
		return classes.size();
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// A bad row index fails here, before the column is checked.
		Class c = getClassAt(rowIndex);
		switch (columnIndex) {
			case CLASS_COLUMN:
				return c;
			case CLASS_COLUMN + 1:
				return descriptions.get(c);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Needs an accessible no-argument constructor; any Exception, including a failed cast, yields
	 * empty text, while Errors still propagate.
	 */
	private String readDescription(Class c) {
		try {
			return ((AbstractAction) c.newInstance()).getDescription();
		}
		catch (Exception e) {
			return EMPTY_TEXT;
		}
	}

	private static final String[] lookupNames = {decode(toChars("")), decode(toChars(""))};

	static Class classColumnType;

	static Class descriptionColumnType;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Checked lookup failure becomes an unchecked error, with the original exception kept
			// as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only a single-character input gets this extra XOR before decode runs.
		if (chars.length == 1) {
			chars[0] ^= 0x75;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by position, so characters 0 and 5 share a key.
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
