package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordConfirmPanel extends WizardStepPanel {

  protected static final String errorTitleKey = decryptString(prepareKey(""));
  protected static final String mismatchMessageKey = decryptString(prepareKey(""));
  protected static final String passwordLabelKey;
  protected static final String confirmLabelKey;
  protected static final int passwordColumns = 15;

  private final EventContext eventContext;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmLabel;
  private final JPasswordField confirmField;
  private final String userName;
  private final String key;

  static {
    passwordLabelKey = decryptString(prepareKey(""));
    confirmLabelKey = decryptString(prepareKey(""));
  }

  public PasswordConfirmPanel(EventContext context, String userName, String key) {
    super(context, new StandardPanel());
    Assert.notNull(context);
    eventContext = context;
    passwordLabel = new MarkedLabel();
    passwordField = new JPasswordField(passwordColumns);
    confirmLabel = new MarkedLabel();
    confirmField = new JPasswordField(passwordColumns);
    this.userName = userName;
    this.key = key;
    populateFields();
    layoutFields();
  }

  public char[] getPassword() {
    return passwordField.getPassword();
  }

  public boolean isCorrect() {
    try {
      ComponentVerifier.isTrue(Arrays.equals(getPassword(), confirmField.getPassword()),
          passwordField, mismatchMessageKey);
    } catch (VerificationException ex) {
      new Notification(eventContext, errorTitleKey, ex.getMessage()).show();
      ex.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  public String getKey() {
    return key;
  }

  public String toString() {
    return userName;
  }

  private void populateFields() {
    passwordLabel.setText(new StringResource(eventContext, passwordLabelKey).toString());
    confirmLabel.setText(new StringResource(eventContext, confirmLabelKey).toString());
    dataPanel.setHeader(userName, key);
  }

  private void layoutFields() {
    StandardPanel standardPanel = (StandardPanel)innerPanel;
    standardPanel.addTextField(passwordLabel, passwordField);
    standardPanel.addTextField(confirmLabel, confirmField);
    standardPanel.finish();
  }

  private static char[] prepareKey(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 30);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decryptString(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("\u0007A\rq\u001e".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
