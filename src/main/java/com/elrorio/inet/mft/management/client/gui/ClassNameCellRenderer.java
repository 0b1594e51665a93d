/*
 * Renders Class and Class[] values in Swing lists and tables as short names. Each call first lets
 * a stock DefaultListCellRenderer or DefaultTableCellRenderer set up colors, border and selection
 * state. Then, only for a Class or Class[] value, it clears the icon and replaces the text with a
 * formatted name; any other value keeps the stock rendering. formatClassNames joins the results of
 * formatClassName, which takes simpleName's result and strips the package and nested-class
 * prefixes with regex replacement. Both prefix patterns are fixed at construction, so one instance
 * formats every cell the same way.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassNameCellRenderer implements ListCellRenderer, TableCellRenderer {
  private static final String separator = decodeString(toDecodeBuffer(""));

  private final DefaultListCellRenderer listRenderer;
  private final DefaultTableCellRenderer tableRenderer;
  private final String packagePrefix;
  private final String nestedClassPrefix;

  public ClassNameCellRenderer() {
    this("");
  }

  public ClassNameCellRenderer(String packagePrefix) {
    Assert.notNull(packagePrefix);
    // The caller's prefix is placed between two fixed pieces, and the whole string is later used
    // as a replaceAll pattern, so regex metacharacters in the argument, such as a dot, act as
    // patterns rather than literal characters.
    this.packagePrefix = new StringBuffer().append(
            encodedStrings[4]).append(packagePrefix).append(
            encodedStrings[3]).toString();
    this.nestedClassPrefix = encodedStrings[5];
    listRenderer = new DefaultListCellRenderer();
    tableRenderer = new DefaultTableCellRenderer();
  }

  public Component getListCellRendererComponent(
          JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
    // The stock renderers return themselves as the component, so setting text and icon on the
    // delegate after this call changes the component that is returned.
    Component result =
            listRenderer.getListCellRendererComponent(
                    list, value, index, isSelected, hasFocus);
    if (value instanceof Class[]) {
      Class[] classes = (Class[]) value;
      listRenderer.setIcon(null);
      listRenderer.setText(formatClassNames(classes));
    }
    if (value instanceof Class) {
      Class clazz = (Class) value;
      listRenderer.setIcon(null);
      listRenderer.setText(formatClassName(clazz));
    }
    return result;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    Component result = tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if(value instanceof Class){
      Class clazz = (Class) value;
      tableRenderer.setIcon(null);
      tableRenderer.setText(formatClassName(clazz));
    }
    if(value instanceof Class[]){
      Class [] arrays = (Class[]) value;
      tableRenderer.setIcon(null);
      tableRenderer.setText(formatClassNames(arrays));
    }
    if(value instanceof Class){
      Class clazz = (Class) value;
      tableRenderer.setIcon(null);
      tableRenderer.setText(formatClassName(clazz));
    }
    return  result;
  }

  private String formatClassName(Class clazz) {
    String simpleName = simpleName(clazz);
    String withoutPrefix = simpleName.replaceAll(packagePrefix, encodedStrings[0]);
    return withoutPrefix.replaceAll(nestedClassPrefix, encodedStrings[1]);
  }

  private String formatClassNames(Class[] classes) {
    StringBuffer result = new StringBuffer();
    // The separator goes only between names: three classes give two separators, and an empty array
    // gives an empty string.
    for (int i = 0; i < classes.length; ++i) {
      Class clazz = classes[i];
      result.append(formatClassName(clazz));
      if (i < classes.length - 1) {
        result.append(separator);
      }
    }
    return result.toString();
  }

  private String simpleName(Class clazz) {
    // Arrays recurse to their component type and append one suffix per dimension, so a
    // two-dimensional array gets the suffix twice after the element class's short name.
    if (clazz.isArray()) {
      return new StringBuffer().append(simpleName(clazz.getComponentType())).append(
              encodedStrings[2]).toString();
    }
    String fullName = clazz.getName();
    int lastDot = fullName.lastIndexOf("");
    return fullName.substring(lastDot + 1);
  }
  private static final String[] encodedStrings = {
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer(""))
  };
  /**
   * Returns the characters of s for decodeString; only a one-character string is first XORed with
   * 98, the key decodeString uses at every fifth position, so that character is XORed twice in
   * total.
   */
  private static char[] toDecodeBuffer(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1){
      cs[0] = (char)(cs[0] ^ 98);
    }
    return cs;
  }
  // Decodes an obfuscated string constant with a repeating XOR key.
  private static String decodeString(char[] cs){
    int i = 0;
    for(int len = cs.length; len > i; i++){
      switch(i % 5){
      case 0:
        cs[i] = (char)(cs[i] ^ 44);
        break;
      case 1:
        cs[i] = (char)(cs[i] ^ 103);
        break;
      case 2:
        cs[i] = (char)(cs[i] ^ 110);
        break;
      case 3:
        cs[i] = (char)(cs[i] ^ 65);
        break;
      default:
        cs[i] = (char)(cs[i] ^ 98);
        break;
      }
    }
    return new String(cs).intern();
  }
}
