/*
 * A wizard step that asks for a file path, typed into a text field or picked through a browse
 * button. The button opens a JFileChooser whose title and filter come from resources. isCorrect
 * rejects an empty field: it shows a notification and moves focus back to the field. getPath
 * returns the text exactly as typed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FilePathPanel extends WizardStepPanel {

  private static final String pathKey = decodeString(toCharArrayXor(""));
  private static final String descriptionKey = decodeString(toCharArrayXor(""));
  private static final String labelTextKey = decodeString(toCharArrayXor(""));
  private static final String browseButtonKey = decodeString(toCharArrayXor(""));
  private static final String emptyErrorKey = decodeString(toCharArrayXor(""));
  private static final String errorTitleKey = decodeString(toCharArrayXor(""));
  private static final String dialogTitleKey = decodeString(toCharArrayXor(""));
  /**
   * Extensions given to SimpleFileFilter in createFileChooser.
   */
  private static final String[] fileExtensions = new String[] { decodeString(toCharArrayXor("")) };
  private static final String filterDescriptionKey = decodeString(toCharArrayXor(""));

  private final JLabel label = new MarkedLabel();
  private final JTextField pathField = new JTextField(20);
  /**
   * Instance initializers run after super(...) returns, so the inherited context is already set
   * when the browse action and file chooser are built here.
   */
  private final JButton browseButton =
    new JButton(
      new ColumnChooserAction(new StringResource(context, browseButtonKey).toString(), (char)0, createFileChooser(), pathField));

  public FilePathPanel(EventContext context) {
    super(context, new StandardPanel());
    initLabels();
    layoutComponents();
  }

  public String getPath() {
    return pathField.getText();
  }

  public boolean isCorrect() {

    try {
      // Throws VerificationException carrying emptyErrorKey when the field is empty. Only
      // emptiness is checked, not whether the file exists.
      ComponentVerifier.notEmpty(pathField, emptyErrorKey);
    } catch (VerificationException e) {
      new Notification(context, errorTitleKey, e.getMessage()).show();
      // Puts focus back on the field that failed, so the user can fix it right away.
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  private JFileChooser createFileChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, dialogTitleKey).toString());
    // The filter shows only files matching fileExtensions, with a description taken from
    // resources.
    chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(), fileExtensions));
    return chooser;
  }

  private void initLabels() {
    label.setText(new StringResource(context, labelTextKey).toString());
    dataPanel.setHeader(new StringResource(context, pathKey).toString(), new StringResource(context, descriptionKey).toString());
  }

  private void layoutComponents() {
    // This cast is valid because the constructor passes a StandardPanel to super.
    StandardPanel panel = (StandardPanel)innerPanel;
    panel.addTextField(label, pathField, browseButton);
    // finish() is called after every component has been added.
    panel.finish();
  }
  /**
   * Only a one-character input is changed, XORed with 0x56.
   */
  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
    }
    return chars;
  }

  /**
   * XORs each character with 0x29, 0x58, 0x77, 0x0F or 0x56, chosen by index mod 5, and interns
   * the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, c, n = chars.length; i < n; i++) {
      c = chars[i];

      switch (i % 5) {
        case 0:
          c ^= 0x29;
          break;
        case 1:
          c ^= 0x58;
          break;
        case 2:
          c ^= 0x77;
          break;
        case 3:
          c ^= 0xF;
          break;
        default:
          c ^= 0x56;
      }

      chars[i] = (char)c;
    }

    return new String(chars).intern();
  }
}
