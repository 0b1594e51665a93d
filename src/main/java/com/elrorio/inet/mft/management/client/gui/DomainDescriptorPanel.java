/*
 * A form panel that edits a DomainDescriptor's name and description through a marked name field
 * and a scrollable description area. Values come in through setDescriptor or the two setters. They
 * go out through toDescriptor, which builds a new descriptor from the current text. isCorrect
 * requires a non-empty name; when that check fails, it shows a notification and moves focus to the
 * failing component. Label texts are looked up as StringResources through the context, while the
 * layout constraints and the display name come from a string table filled at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainDescriptorPanel extends ContextPanel implements Verifiable {
  private static final String titleKey;
  private static final String descriptionKey;
  private static final String errorTitle;
  private static final String fieldName;
  /**
   * Width in columns, shared by the name field and the description area.
   */
  private static final int fieldColumns = 20;
  private static final int areaRows = 3;

  private final JLabel nameLabel;
  private final JTextField nameField;
  private final JLabel descriptionLabel;
  private final JTextArea descriptionArea;

  /**
   * Entries 0 to 3 are MigLayout constraints used by initLayout, and entry 4 is what toString
   * returns.
   */
  private static final String[] strings;


  static {
    // The five slots are filled in index order below, and the indices must match their uses in
    // initLayout and toString.
    String[] s = new String[5];
    errorTitle = decodeString(decodeChars(""));
    fieldName = decodeString(decodeChars(""));
    descriptionKey = decodeString(decodeChars(""));
    titleKey = decodeString(decodeChars(""));
    s[0] = decodeString(decodeChars(""));
    s[1] = decodeString(decodeChars(""));
    s[2] = decodeString(decodeChars(""));
    s[3] = decodeString(decodeChars(""));
    s[4] = decodeString(decodeChars(""));
    strings = s;
  }

  public DomainDescriptorPanel(EventContext context, boolean nameEditable) {
    super(context);
    nameLabel = new MarkedLabel();
    nameField = new JTextField(fieldColumns);
    // When nameEditable is false, the user cannot type a name, but setDomainName and setDescriptor
    // can still fill the field.
    nameField.setEnabled(nameEditable);
    descriptionLabel = new JLabel();
    descriptionArea = new JTextArea(areaRows, fieldColumns);
    initLabels();
    initLayout();
  }

  public DomainDescriptorPanel(EventContext context, DomainDescriptor descriptor) {
    // Because nameEditable is false here, a panel opened on an existing descriptor shows its name
    // read-only. The descriptor must be non-null, since setDescriptor dereferences it.
    this(context, false);
    setDescriptor(descriptor);
  }

  public String getDomainName() {
    return nameField.getText();
  }

  public void setDomainName(String name) {
    nameField.setText(name);
  }

  public String getDescription() {
    return descriptionArea.getText();
  }

  public void setDescription(String description) {
    descriptionArea.setText(description);
  }

  public DomainDescriptor toDescriptor() {
    // A new descriptor is built from the field text on every call, so later edits do not change
    // one already returned.
    return new DomainDescriptor(getDomainName(), getDescription());
  }

  public void setDescriptor(DomainDescriptor descriptor) {
    setDomainName(descriptor.getName());
    setDescription(descriptor.getDescription());
  }

  public boolean isCorrect() {
    try {
      // Only the name is checked, so an empty description is accepted. fieldName is handed to the
      // verifier for its error text.
      ComponentVerifier.notEmpty(nameField, fieldName);
      return true;
    } catch (VerificationException e) {
      new Notification(context, errorTitle, e.getMessage()).show();
      // Focus goes to the component the exception reports, so the user lands on the field to fix.
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String toString() {
    return strings[4];
  }

  private void initLabels() {
    nameLabel.setText(new StringResource(context, titleKey).toString());
    descriptionLabel.setText(new StringResource(context, descriptionKey).toString());
  }

  private void initLayout() {
    // The MigLayout constructor takes layout, column and row constraints in that order, so
    // strings[2] sets the columns and strings[1] the rows.
    setLayout(new MigLayout("", strings[2], strings[1]));
    add(nameLabel);
    // Components are added as label, field, label, area. strings[3] and strings[0] are the cell
    // constraints for the two inputs.
    add(nameField, strings[3]);
    add(descriptionLabel);
    add(new JScrollPane(descriptionArea), strings[0]);
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    // A one-character input gets this extra XOR before the cyclic pass.
    if (ac.length == 1)
      ac[0] ^= 44;
    return ac;
  }

  private static String decodeString(char[] ac) {
    int i = ac.length;
    char ac1[] = ac;
    // Each char is XORed in place with one of five values chosen by index modulo 5.
    for (int j = 0; i > j; j++) {
      char c = ac1[j];
      char c1;
      switch (j % 5) {
        case 0:
        default:
          c1 = '6';
          break;

        case 1:
          c1 = '.';
          break;

        case 2:
          c1 = '1';
          break;

        case 3:
          c1 = '3';
          break;

        case 4:
          c1 = ',';
          break;
      }
      ac1[j] = (char) (c ^ c1);
    }

    return (new String(ac1)).intern();
  }
}
