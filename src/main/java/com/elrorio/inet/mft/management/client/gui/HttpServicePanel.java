/*
 * Edits an HttpServiceDescriptor through two check boxes, one for the HTTP flag and one for the
 * HTTPS flag. The boxes sit in a scrollable MigLayout panel, placed alongside an empty buttons
 * panel. setDescriptor copies the descriptor's flags into the boxes, and getDescriptor builds a
 * fresh descriptor from their current states, so the panel holds no descriptor itself. Labels,
 * layout positions and layout constraints all come from the static strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class HttpServicePanel extends ContextPanel implements ServiceEditor {

  private final JCheckBox httpCheckBox = new JCheckBox();
  private final JCheckBox httpsCheckBox = new JCheckBox();

  /**
   * Texts are set before buildLayout adds the boxes. The descriptor-taking constructor runs this
   * constructor first and only then fills the boxes.
   */
  public HttpServicePanel(EventContext context) {
    super(context);
    initComponents();
    buildLayout();
  }

  public HttpServicePanel(EventContext context, HttpServiceDescriptor descriptor) {
    this(context);
    setDescriptor(descriptor);
  }

  public boolean accepts(ServiceDescriptor descriptor) {
    return descriptor instanceof HttpServiceDescriptor;
  }

  /**
   * Each call returns a new descriptor that reflects the boxes at that moment.
   */
  public ServiceDescriptor getDescriptor() {
    return new HttpServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
  }

  /**
   * Callers should check accepts first, because a descriptor that is not an HttpServiceDescriptor
   * fails the cast with ClassCastException.
   */
  public void setDescriptor(ServiceDescriptor descriptor) {
    HttpServiceDescriptor desc = (HttpServiceDescriptor) descriptor;
    httpCheckBox.setSelected(desc.getHttpAllowed());
    httpsCheckBox.setSelected(desc.getHttpsAllowed());
  }

  /**
   * Left empty, so a reset keeps the boxes as they are.
   */
  public void reset() {

  }

  /**
   * Every combination of the two flags is valid, so the panel never reports invalid input.
   */
  public boolean isCorrect() {
    return true;
  }

  /**
   * Shares strings[0] with the HTTP check box label.
   */
  public String toString() {
    return strings[0];
  }

  private void initComponents() {
    httpCheckBox.setText(strings[0]);
    httpsCheckBox.setText(strings[1]);
  }

  /**
   * strings[3] and strings[2] are the BorderLayout constraints for the scrolled options panel and
   * the buttons panel.
   */
  private void buildLayout() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createOptionsPanel()), strings[3]);
    add(createButtonsPanel(), strings[2]);
  }

  /**
   * strings[5] and strings[4] are the column and row constraints, and both boxes use the same
   * component constraint, strings[6].
   */
  private JPanel createOptionsPanel() {
    JPanel panel = new JPanel(new MigLayout("", strings[5], strings[4]));
    panel.add(httpCheckBox, strings[6]);
    panel.add(httpsCheckBox, strings[6]);
    return panel;
  }

  private JPanel createButtonsPanel() {
    return UITools.createButtonsPanel(new JButton[0], 2);
  }

  /**
   * Each entry is built once at class load by toXorChars and then xorDecode. Indexes 0 to 6 are
   * referenced by the methods above.
   */
  private static final String[] strings = {
    xorDecode(toXorChars("")), // 0
          xorDecode(toXorChars("")), // 1
          xorDecode(toXorChars("")), // 2
          xorDecode(toXorChars("")), // 3
          xorDecode(toXorChars("")), // 4
          xorDecode(toXorChars("")), // 5
          xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 123;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 4;
          break;
        case 1:
          mask = 57;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 90;
          break;
        default:
          mask = 123;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
