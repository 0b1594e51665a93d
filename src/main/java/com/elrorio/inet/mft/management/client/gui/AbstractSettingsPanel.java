/*
 * Lays out a settings screen as one tabbed pane that fills the whole panel, with the pane's layout
 * constraint taken from a static string produced by XOR-decoding at class load. Subclasses add
 * their tabs through either pane field, and can pass a tab's content through wrapInScrollPane
 * first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class AbstractSettingsPanel extends ContextPanel {

  protected final JTabbedPane tabs;
  /**
   * Points to the same JTabbedPane as tabs, so a tab added through either field lands in the one
   * pane added to this panel.
   */
  protected final JTabbedPane tabbedPane;
  public static int tabCount;

  protected AbstractSettingsPanel(EventContext context) {
    super(context);
    tabs = new JTabbedPane();
    tabbedPane = tabs;
    setLayout(new BorderLayout());
    // tabConstraint is a static field, so it is already set when any constructor runs.
    add(tabs, tabConstraint);
  }

  /**
   * The scroll pane goes in the BorderLayout center of a new panel, so it fills the tab. The
   * recommended border is set on the outer panel and stays outside the scrolling area.
   */
  protected JComponent wrapInScrollPane(JComponent component) {
    JPanel tab = new JPanel(new BorderLayout());
    tab.add(new JScrollPane(component));
    tab.setBorder(UITools.createRecommendedBorder());
    return tab;
  }

  private static final String tabConstraint = decode(toXorChars(""));

  // Single-character constants get an extra XOR before decoding.
  private static char[] toXorChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5d;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Each char is XORed with a key picked by its index mod 5: indexes 0 and 5 use 16, and index 3
    // uses 94. Interning makes equal results share one String instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 50;
          break;
        case 2:
          key = 48;
          break;
        case 3:
          key = 94;
          break;
        default:
          key = 93;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
