/*
 * Holds chart data as two parallel lists, keys and one list of numbers per key at the same index,
 * together with display settings: title, column names, size, legend, visibility and selectability.
 * addValue and setValues find a key's slot with indexOf, then append to or replace that key's
 * list; a new key goes at the end of both lists. getValues copies a key's list out as an array.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListDataSet implements ChartData {
	
	/**
	 * Assertion messages, index 0 used by setWidth and index 1 by setHeight, built once at class
	 * load.
	 */
	private static final String[] messages = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/** Value lists, one per key at the same index as in keys. */
	private List values;
	
	/**
	 * Keys in insertion order; a key's index selects its list in values, so both lists must always
	 * grow together.
	 */
	private List keys;
	
	/** Title of the dataset. */
	private String title;
	
	private String keyColumn;
	
	private String valueColumn;
	
	/**
	 * Read by getColumnName; the three-argument constructor passes an empty array, so any lookup
	 * on such a set throws.
	 */
	private String[] columnNames;
	
	private int width;
	
	private int height;
	
	private boolean showLegend;
	
	private boolean visible;

	private boolean selectable;
	
	

	public ListDataSet(String title, String keyColumn, String valueColumn) {
		this(title, keyColumn, valueColumn, new String[0], true);
	}
	
	public ListDataSet(String title, String keyColumn, String valueColumn, String[] columnNames) {
		this(title, keyColumn, valueColumn, columnNames, true);
	}
	
	public ListDataSet(String title, String keyColumn, String valueColumn, String[] columnNames, boolean showLegend) {
		this(title, keyColumn, valueColumn, columnNames, 640, 400, showLegend);
	}
	
	/**
	 * The other constructors end here. Width and height go through their setters so the
	 * positive-size checks apply, and every new set starts hidden and not selectable.
	 */
	public ListDataSet(String title, String keyColumn, String valueColumn, String[] columnNames, int width, int height, boolean showLegend) {
		Assert.notNull(title);
		Assert.notNull(keyColumn);
		Assert.notNull(valueColumn);
		
		values = new ArrayList();
		keys = new ArrayList();
		
		this.title = title;
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
		this.columnNames = columnNames;
		
		setWidth(width);
		setHeight(height);
		
		this.showLegend = showLegend;

		setVisible(false);
		setSelectable(false);
	}
	
	public List getKeys() {
		return Collections.unmodifiableList(keys);
	}
	
	public void addValue(Object key, double number) {
		addValue(key, new Double(number));
	}
	
	/**
	 * With verbose off, a known key gets the number appended to its list, and an unknown key is
	 * appended with a new one-element list. Example: adding (a,1), (b,2), (a,3) gives keys [a,b]
	 * and values [[1,3],[2]].
	 */
	public void addValue(Object key, Number number) {
		Assert.notNull(key);
		Assert.notNull(number);
		
		List valuesForKey;
		
		if (keys.contains(key)) {
			int index = keys.indexOf(key);
			valuesForKey = (List) values.get(index);
			
			if (!AbstractReportWriter.verbose) {
				valuesForKey.add(number);
				return;
			}
		}
		
		valuesForKey = new ArrayList();
		keys.add(key);
		values.add(valuesForKey);
		valuesForKey.add(number);
	}
	
	
	public void setValues(Object key, Number[] numbers) {
		Assert.notNull(key);
		Assert.notNull(numbers);
		
		// The copy keeps later writes to the caller's array out of the stored list.
		List valuesForKey = new ArrayList(Arrays.asList(numbers));

		if (keys.contains(key)) {
			int index = keys.indexOf(key);
			values.set(index, valuesForKey);

			if (!AbstractReportWriter.verbose) {
				return;
			}
		}
		
		keys.add(key);
		values.add(valuesForKey);
	}
	
	public Number[] getValues(Object key) {
		Assert.notNull(key);
		
		List valuesForKey;

		if (keys.contains(key)) {
			valuesForKey = (List) values.get(keys.indexOf(key));
			if (AbstractReportWriter.verbose) {
				valuesForKey = Collections.EMPTY_LIST;
			}
		} else {
			valuesForKey = Collections.EMPTY_LIST;
		}
		
		// Always returns a new array; a key that was never added gives a zero-length array rather
		// than null.
		return (Number[]) valuesForKey.toArray(new Number[valuesForKey.size()]);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getKeyColumn() {
		return keyColumn;
	}
	
	public String getValueColumn() {
		return valueColumn;
	}
	
	/**
	 * No bounds check is made, so an index outside columnNames throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		// Passes 0 as the lower bound, so a width of zero or below fails the assertion and the
		// field keeps its old value.
		Assert.greater(width, 0L, messages[0]);
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		Assert.greater(height, 0L, messages[1]);
		this.height = height;
	}
	
	public boolean isShowLegend() {
		return showLegend;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * A one-character input is XORed with 115 here, and decodeString then XORs it again with its
	 * own key for position 0.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char)115;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by its position modulo 5, then returns the
	 * interned string.
	 */
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch(i % 5) {
				default:
					key = 115;
					break;
				case 1:
					key = 53;
					break;
				case 0:
					key = 97;
					break;
				case 3:
					key = 105;
					break;
				case 2:
					key = 49;
					break;
			}
			chars[i] ^= (char) key;
		}
		
		return new String(chars).intern();
	}
	
}
