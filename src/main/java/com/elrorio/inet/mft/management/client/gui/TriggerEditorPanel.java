/*
 * Serves as a wizard step for editing a Trigger: a required name, an event class picked from the
 * service classes, a description and an allow-error-event check box. The constructor builds the
 * combo box, resolves every label text through StringResource and then lays the rows out in a
 * StandardPanel. setTrigger copies a trigger into the fields, and the getters read the values
 * back. isCorrect holds the wizard on this step while the name is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerEditorPanel extends WizardStepPanel {

  public static final String displayName = decode(prepareKey(""));
  public static final String descriptionResource = decode(prepareKey(""));

  private static final String nameLabelText = decode(prepareKey(""));
  private static final String eventClassLabelText = decode(prepareKey(""));
  private static final String descriptionLabelText = decode(prepareKey(""));
  private static final String allowErrorLabelText = decode(prepareKey(""));

  private static final String errorTitle = decode(prepareKey(""));
  private static final String emptyNameMessage = decode(prepareKey(""));

  private static final int textFieldColumns = 30;
  private static final int textAreaRows = 5;

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(textFieldColumns);

  private final JLabel eventClassLabel = new JLabel();
  private final JComboBox eventClassComboBox;

  private final JLabel descriptionLabel = new JLabel();
  private final JTextArea descriptionArea = new JTextArea(textAreaRows, textFieldColumns);

  private final JCheckBox allowErrorCheckBox = new JCheckBox();

  public TriggerEditorPanel(EventContext context) {
    super(context, new StandardPanel());
    // Built before initLabels and initLayout because initLayout adds it and attaches its listener;
    // it relies on the context set by the superclass constructor.
    eventClassComboBox = createEventClassComboBox();
    initLabels();
    initLayout();
  }

  public void setTrigger(Trigger trigger) {
    nameField.setText(trigger.getName());
    // On a non-editable JComboBox, an event class that is not in the list leaves the selection
    // unchanged. The check box is set after the combo selection, which can fire the item listener
    // from initLayout, so the trigger's own flag is the value that stays.
    eventClassComboBox.setSelectedItem(trigger.getEventClass());
    descriptionArea.setText(trigger.getDescription());
    allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
  }

  public String getName() {
    return nameField.getText();
  }

  public Class getEventClass() {
    return (Class)eventClassComboBox.getSelectedItem();
  }

  public String getDescription() {
    return descriptionArea.getText();
  }

  public boolean isAllowErrorEvent() {
    return allowErrorCheckBox.isSelected();
  }

  //
  // WizardStepPanel
  //

  public String getTitle() {
    // Each call builds a new StringResource for the key, so the text is looked up afresh every
    // time.
    return new StringResource(context, descriptionResource).toString();
  }

  public boolean allowsPrevious() {
    // Returns false so the wizard offers no way back from this step.
    return false;
  }

  public boolean isCorrect() {
    try {
      // Throws VerificationException, carrying the message and the offending component, when the
      // name field is empty.
      ComponentVerifier.notEmpty(nameField, emptyNameMessage);
      return true;
    }
    catch (VerificationException e) {
      new Notification(context, errorTitle, e.getMessage()).show();
      Component component = e.getComponent();
      // Focus moves to the field that failed, so the user can correct it at once.
      component.requestFocus();
      return false;
    }
  }

  public String toString() {
    return new StringResource(context, displayName).toString();
  }

  //
  // private members
  //

  private JComboBox createEventClassComboBox() {
    // The service classes come from dispatching a ClientOptionsEvent; sorting them with
    // ClassNameComparator gives the list a fixed order.
    Class[] classes = new ClientOptionsEvent(context).dispatch().getServiceClasses();

    Arrays.sort(classes, new ClassNameComparator());

    JComboBox comboBox = new JComboBox(classes);

    // TitledServicePanel renders each class entry in the list and in the closed combo box.
    comboBox.setRenderer(new TitledServicePanel());

    return comboBox;
  }

  private void initLabels() {
    nameLabel.setText(new StringResource(context, nameLabelText).toString());
    eventClassLabel.setText(new StringResource(context, eventClassLabelText).toString());
    descriptionLabel.setText(new StringResource(context, descriptionLabelText).toString());
    allowErrorCheckBox.setText(new StringResource(context, allowErrorLabelText).toString());
    // The header uses toString() and getTitle(), so it shows the same resolved display name and
    // description as the rest of the wizard.
    dataPanel.setHeader(toString(), getTitle());
  }

  private void initLayout() {
    // The listener is attached before the check box default is set, and the check box starts
    // selected for a new trigger.
    eventClassComboBox.addItemListener(new EnableCheckBoxListener(this, null));
    allowErrorCheckBox.setSelected(true);

    // The cast reaches StandardPanel's labelled-row helpers; finish is called only after all four
    // rows have been added.
    StandardPanel standardPanel = (StandardPanel)innerPanel;

    standardPanel.addTextField(nameLabel, nameField);
    standardPanel.addComboBox(eventClassLabel, eventClassComboBox);
    standardPanel.addTextArea(descriptionLabel, descriptionArea);
    standardPanel.addCheckBox(allowErrorCheckBox);
    standardPanel.finish();
  }

  static Class itemClass;

  /**
   * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the cause, so callers need
   * no throws clause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * These static accessors expose the private combo box and check box to other classes in this
   * package.
   */
  static JComboBox getEventClassComboBox(TriggerEditorPanel panel) {
    return panel.eventClassComboBox;
  }

  static JCheckBox getAllowErrorCheckBox(TriggerEditorPanel panel) {
    return panel.allowErrorCheckBox;
  }

  /**
   * Only a one-character input gets the extra XOR with 0x10 before decode; empty or longer input
   * passes through unchanged.
   */
  private static char[] prepareKey(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x10;
    }
    return chars;
  }

  // strings are stored scrambled with a position-dependent XOR key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 93;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 48;
          break;
        case 3:
          key = 30;
          break;
        default:
          key = 16;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned, so equal constants share one String instance.
    return new String(chars).intern();
  }
}
