/*
 * A wizard step that collects a group name, a virtual path and a source that is either a local
 * directory picked with a file chooser or one of the supplied remote resources. The two source
 * radio buttons share one ButtonGroup, and RadioButtonListener calls back through
 * updateEnabledStateOf so that each choice switches which source controls are enabled. isCorrect
 * checks the fields and shows a notification on the first failure, and createGroup then builds a
 * Group holding one descriptor made from the current field values. The remote choice and its combo
 * are disabled when no resources are given.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileSourcePanel extends WizardStepPanel {

  /**
   * Filled into the path field when the panel is created.
   */
  private static final String defaultPath;

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(20);
  private final JLabel pathLabel = new MarkedLabel();
  private final JTextField pathField = new JTextField(20);
  private final JRadioButton localRadio;
  private final JTextField localPathField;
  private final JButton browseButton;
  private final JRadioButton remoteRadio;
  private final JComboBox remoteCombo;

  public FileSourcePanel(EventContext eventContext, ResourceDescriptor[] descriptors) {
    super(eventContext, new JPanel());
    pathField.setText(defaultPath);
    localRadio = new JRadioButton();
    localPathField = new JTextField(20);
    JFileChooser fileChooser = createFileChooser();
    // The button's mnemonic is the first character of a resource string, so that resource must
    // have at least one character or charAt(0) throws.
    browseButton = new JButton(new ColumnChooserAction(new StringResource(context, strings[10])
        .toString(), new StringResource(context, strings[9]).toString().charAt(0),
      fileChooser, localPathField));
    remoteRadio = new JRadioButton();
    // The array must not be null; when it is empty, remote sources cannot be chosen at all.
    remoteRadio.setEnabled(descriptors.length > 0);
    remoteCombo = new JComboBox(descriptors);
    remoteCombo.setEnabled(descriptors.length > 0);
    // Must run after browseButton and remoteCombo exist, because selecting the local choice
    // immediately updates their enabled state.
    setupRadioGroup();
    // Also sets the data panel header from toString and getDescription.
    setLabelTexts();
    layoutComponents();
  }

  public String getDescription() {
    return new StringResource(context, strings[12]).toString();
  }

  /**
   * Does no checking of its own, so call it only after isCorrect returns true.
   */
  public Group createGroup() {
    return new Group(nameField.getText(), new VirtualFileDescriptor[] {createDescriptor()});
  }

  /**
   * Checks run in order (name, path present, path resolvable, then local directory only in local
   * mode), and the first failure shows a notification with its message, moves focus to the failing
   * field and returns false.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(nameField, strings[7]);
      ComponentVerifier.notEmpty(pathField, strings[5]);
      try {
        // Any exception from resolving the text against the empty path counts as an invalid path
        // on pathField.
        PathUtils.resolve(PathUtils.getEmptyPath(), pathField.getText());
      }
      catch (Exception e) {
        throw new VerificationException(pathField, strings[5]);
      }
      if (localRadio.isSelected()) {
        ComponentVerifier.notEmpty(localPathField, strings[4]);
      }
    }
    catch (VerificationException e) {
      new Notification(context, strings[6], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  public String toString() {
    return new StringResource(context, strings[11]).toString();
  }

  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, strings[8]).toString());
    // Only directories can be picked, since the local source is a folder.
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return fileChooser;
  }

  private void setupRadioGroup() {
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(localRadio);
    buttonGroup.add(remoteRadio);
    ActionListener listener = createRadioListener();
    localRadio.addActionListener(listener);
    remoteRadio.addActionListener(listener);
    // Local is the default source, and the call below then enables its field and button and
    // disables the combo.
    localRadio.setSelected(true);
    updateEnabledState(localRadio);
  }

  private ActionListener createRadioListener() {
    return new RadioButtonListener(this);
  }

  @SuppressWarnings({"SimplifiableIfStatement"})
  private void updateEnabledState(JRadioButton button) {
    boolean selected = button.isSelected();
    if (button == localRadio) {
      localPathField.setEnabled(selected);
      browseButton.setEnabled(selected);
      remoteCombo.setEnabled(!selected);
      if (!com.elrorio.util.event.Event.eventToggle) return;
    }
    // For the remote choice the enabled states are the reverse of the local branch above.
    if (button == remoteRadio) {
      localPathField.setEnabled(!selected);
      browseButton.setEnabled(!selected);
      remoteCombo.setEnabled(selected);
    }
  }

  private void setLabelTexts() {
    nameLabel.setText(new StringResource(context, strings[1]).toString());
    pathLabel.setText(new StringResource(context, strings[3]).toString());
    localRadio.setText(new StringResource(context, strings[2]).toString());
    remoteRadio.setText(new StringResource(context, strings[0]).toString());
    dataPanel.setHeader(toString(), getDescription());
  }

  private void layoutComponents() {
    // Column and row constraints come from resource strings, and each row pairs a label or radio
    // button with its field; the browse button and the combo use the same cell constraint.
    innerPanel.setLayout(new MigLayout("", strings[18], strings[14]));
    innerPanel.add(nameLabel);
    innerPanel.add(nameField, strings[16]);
    innerPanel.add(pathLabel);
    innerPanel.add(pathField, strings[15]);
    innerPanel.add(localRadio);
    innerPanel.add(localPathField, strings[13]);
    innerPanel.add(browseButton, strings[17]);
    innerPanel.add(remoteRadio);
    innerPanel.add(remoteCombo, strings[17]);
  }

  /**
   * The local branch gives a VirtualLocalFileDescriptor tying the virtual path to the chosen
   * directory with fresh default permissions; the remote branch names the descriptor after the
   * selected resource, which is present whenever remote can be chosen.
   */
  private VirtualFileDescriptor createDescriptor() {
    if (localRadio.isSelected()) {
      return new VirtualLocalFileDescriptor(pathField.getText(), new AccessPermissions(),
          localPathField.getText(), true);
    }
    else {
      ResourceDescriptor descriptor = (ResourceDescriptor)remoteCombo.getSelectedItem();
      VirtualRemoteFileDescriptor fileDescriptor = new VirtualRemoteFileDescriptor();
      fileDescriptor.setName(descriptor.getName());
      fileDescriptor.setPath(pathField.getText());
      fileDescriptor.setAccessPermissions(new AccessPermissions());
      return fileDescriptor;
    }
  }

  /**
   * Static bridge that lets RadioButtonListener reach the private updateEnabledState.
   */
  static void updateEnabledStateOf(FileSourcePanel fileSourcePanel, JRadioButton jRadioButton) {
    fileSourcePanel.updateEnabledState(jRadioButton);
  }

  private static final String[] strings;

  static {
    defaultPath = decryptString(prepareKey(""));
    (strings = new String[19])[0] = decryptString(prepareKey(""));
    strings[1] = decryptString(prepareKey(""));
    strings[2] = decryptString(prepareKey(""));
    strings[3] = decryptString(prepareKey(""));
    strings[4] = decryptString(prepareKey(""));
    strings[5] = decryptString(prepareKey(""));
    strings[6] = decryptString(prepareKey(""));
    strings[7] = decryptString(prepareKey(""));
    strings[8] = decryptString(prepareKey(""));
    strings[9] = decryptString(prepareKey(""));
    strings[10] = decryptString(prepareKey(""));
    strings[11] = decryptString(prepareKey(""));
    strings[12] = decryptString(prepareKey(""));
    strings[13] = decryptString(prepareKey(""));
    strings[14] = decryptString(prepareKey(""));
    strings[15] = decryptString(prepareKey(""));
    strings[16] = decryptString(prepareKey(""));
    strings[17] = decryptString(prepareKey(""));
    strings[18] = decryptString(prepareKey(""));
  }
  
  /**
   * Same scheme as in the domain panel: only a one-character string is XORed first, here with
   * 0x1F, and longer strings are returned as is.
   */
  private static char[] prepareKey(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x1F);
    }
    return chars;
  }
  
  // Reverses the per-character XOR applied to the string constants.
  private static String decryptString(char[] chars) {
    // The key for each index is picked by index modulo 5, so index 6 takes the case-1 key 102; the
    // array is changed in place and the result is interned.
    int len = chars.length;
    for (int i = 0; i < len; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 93;
        break;
      case 1:
        key = 102;
        break;
      case 2:
        key = 41;
        break;
      case 3:
        key = 115;
        break;
      default:
        key = 31;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
