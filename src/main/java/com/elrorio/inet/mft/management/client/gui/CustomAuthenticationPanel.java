/*
 * Edits a custom-authentication service: a required class-name field, plus an optional account
 * template picked from a combo box that a checkbox controls. Construction binds the panel to its
 * event context, so account-template events refill the combo, and reset unbinds it with the same
 * class. setDescriptor fills the fields from a descriptor, getDescriptor builds a new one from
 * them, and isCorrect checks the class name before use. Labels, layout constraints and resource
 * keys come from the count table, decoded by XOR when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CustomAuthenticationPanel
  extends ContextPanel
  implements ServiceEditor, ServiceEventHandler7 {

  /**
   * Only template events whose account name equals this string change the combo; the constructor
   * rejects null here.
   */
  private final String authenticationName;
  private final JLabel label;
  private final JTextField classNameField;
  private final JCheckBox templateCheckBox;
  private final JComboBox templateCombo;
  private final JButton actionButton;

  /**
   * Holds the last descriptor given to setDescriptor and stays null until then. handle uses it to
   * reselect the template after the combo model is replaced.
   */
  private CustomAuthenticationServiceDescriptor descriptor;

  public CustomAuthenticationPanel(EventContext context, String authenticationName) {
    super(context);
    Assert.notNull(authenticationName);
    this.authenticationName = authenticationName;
    label = new MarkedLabel();
    classNameField = new JTextField();
    templateCheckBox = new JCheckBox();
    templateCombo = new JComboBox();
    actionButton = new JButton(new ServiceCreateAction(this.context, this));
    setLabels();
    layoutComponents();
    // The bound class is resolved by name from count[8] on first use and cached in bindingClass.
    // reset unbinds the same class, so binding and unbinding match.
    this.context.bind(bindingClass == null ? (bindingClass = loadClass(count[8])) : bindingClass, this);
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as its
   * cause, so the lookup fits inside expressions with no throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * The combo is still empty at this point, so selectTemplate finds no match and unchecks the box;
   * the template is reselected once handle receives the templates.
   */
  public CustomAuthenticationPanel(EventContext context, String authenticationName, CustomAuthenticationServiceDescriptor descriptor) {
    this(context, authenticationName);
    setDescriptor(descriptor);
  }

  public boolean accepts(ServiceDescriptor descriptor) {
    return descriptor instanceof CustomAuthenticationServiceDescriptor;
  }

  /**
   * The template name is included only while the checkbox is selected; otherwise the descriptor
   * gets null.
   */
  public ServiceDescriptor getDescriptor() {
    return new CustomAuthenticationServiceDescriptor(classNameField.getText(),
                                                     templateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null);
  }

  /**
   * The cast throws ClassCastException for any other descriptor type; accepts reports whether it
   * will succeed.
   */
  public void setDescriptor(ServiceDescriptor descriptor) {
    this.descriptor = (CustomAuthenticationServiceDescriptor)descriptor;
    classNameField.setText(this.descriptor.getAuthenticationClassName());
    selectTemplate(this.descriptor.getAccountTemplate());
  }

  public void reset() {
    context.unbind((bindingClass==null?(bindingClass=loadClass(count[8])):bindingClass), this);
  }

  /**
   * notEmpty signals a blank field by throwing VerificationException. The catch shows a
   * notification with its message, moves focus to the failing component and returns false.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(classNameField, new StringResource(context, count[11]).toString());
      return true;
    } catch (VerificationException ex) {
      Notification notification = new Notification(context, count[12], ex.getMessage());
      notification.show();
      ex.getComponent().requestFocus();
      return false;
    }
  }

  /**
   * Events for other account names are ignored. Replacing the model drops the old selection, so
   * the stored descriptor's template is selected again when one has been set.
   */
  public void handle(AccountTemplatesEvent event) {
    if (!authenticationName.equals(event.getAccountName())) {
      return;
    }
    templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
    if (descriptor != null) {
      selectTemplate(descriptor.getAccountTemplate());
    }
  }

  public String toString() {
    return count[7];
  }

  private void setLabels() {
    label.setText(new StringResource(context, count[5]).toString());
    templateCheckBox.setText(new StringResource(context, count[6]).toString());
  }

  private void layoutComponents() {
    new EnablingController(templateCheckBox, templateCombo);
    setLayout(new BorderLayout());
    // The field panel scrolls in the region named by count[9]; the button panel sits in the region
    // named by count[10].
    add(new JScrollPane(createFieldPanel()), count[9]);
    add(createButtonPanel(), count[10]);
  }

  private JPanel createFieldPanel() {
    // MigLayout takes layout, column and row constraints in that order. Here layout constraints
    // are empty, columns use count[3] and rows use count[1].
    JPanel fieldPanel = new JPanel(new MigLayout("", count[3], count[1]));
    fieldPanel.add(label);
    fieldPanel.add(classNameField, count[2]);
    fieldPanel.add(templateCheckBox, count[4]);
    fieldPanel.add(templateCombo, count[0]);
    return fieldPanel;
  }

  private JPanel createButtonPanel() {
    JButton[] buttons = new JButton[] { actionButton };
    JPanel buttonPanel = UITools.createButtonsPanel(buttons, 2);
    // A 12-pixel empty top border separates the buttons from the fields above.
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return buttonPanel;
  }

  /**
   * Scans the combo items, cast to AccountTemplate, for a name equal to the argument. With items
   * [A, B] and name "B", index 1 is selected and the box is checked. A name of "C", a null name or
   * an empty combo unchecks the box and leaves the combo selection as it was.
   */
  private void selectTemplate(String name) {
    int i = 0;
    int itemCount = templateCombo.getItemCount();
    while (i < itemCount) {
      if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
        templateCheckBox.setSelected(true);
        templateCombo.setSelectedIndex(i);
        return;
      }
      i++;
    }
    templateCheckBox.setSelected(false);
  }

  /**
   * Shared by all instances and filled the first time the constructor or reset needs it.
   */
  static Class bindingClass;

  /**
   * Indexed by position. Each entry passes through toXorChars and then decode once, when the class
   * initializes.
   */
  private static final String[] count = {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars(""))
  };

  // Single-character constants get an extra XOR before decoding.
  private static char[] toXorChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3c;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Index 7 gives 7 % 5 = 2, so that char is XORed with 47.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
