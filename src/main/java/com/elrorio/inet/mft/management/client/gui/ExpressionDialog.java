/*
 * A dialog for editing and checking an Expression, built around an ExpressionPropertiesPanel. The
 * constructor creates the content panel and hands it to StandardDialog. The overridden setup
 * methods then give OK and Cancel labels and mnemonics from the ResourceBundle and bind Enter and
 * Escape across the whole window. OK evaluates the expression and reports the result in a
 * notification without closing the dialog. Resource keys and action-map keys are decoded once,
 * when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.workflow.Expression;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 *  This dialog is used for editing expressions.
 */
class ExpressionDialog extends StandardDialog {

  /**
   * Keys read from the ResourceBundle in setupOkAction and setupCancelAction.
   */
  private static final String okLabelKey = decodeString(toCharArrayXor(""));
  private static final String okMnemonicKey = decodeString(toCharArrayXor(""));
  private static final String cancelLabelKey = decodeString(toCharArrayXor(""));
  private static final String cancelMnemonicKey = decodeString(toCharArrayXor(""));

  /**
   * Used both as the dialog title key and as the title of both result notifications.
   */
  private static final String titleKey = decodeString(toCharArrayXor(""));
  private static final String successMessageKey = decodeString(toCharArrayXor(""));
  private static final String failureMessageKey = decodeString(toCharArrayXor(""));

  /**
   *  Reference to the component which contains
   *  the expression builder itself.
   */
  private final ExpressionPropertiesPanel contentPanel;

  /**
   *  Keys used for action values and action map entries.
   */
  private static final String actionKeys[] = new String[] {

    decodeString(toCharArrayXor("")), 
    decodeString(toCharArrayXor("")), 
    decodeString(toCharArrayXor(""))
  };

  /**
   *  Builds this instance with context associated with this dialog,
   *  the class passed to the content panel and the expression being edited.
   */
  public ExpressionDialog(EventContext context, Class clazz, Expression e) {
    // The content panel is built inline because super must come first. The cast a few lines below
    // relies on StandardDialog keeping this panel as content.
    super(null, new StringResource(context, titleKey).toString(), new ExpressionPropertiesPanel(context, clazz, e), context);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    contentPanel = (ExpressionPropertiesPanel)content;
    // Clears the inherited packed flag and gives the dialog a fixed 360 by 400 size.
    packed = false;
    setSize(new Dimension(360, 400));
  }

  /**
   *  Sets up the OK action. Adds an Enter key binding.
   */
  protected void setupOkAction(ResourceBundle bundle) {
    okAction = new OkAction(this, bundle.getString(okLabelKey));
    // The mnemonic is the first character of the bundle entry; an empty entry throws
    // StringIndexOutOfBoundsException.
    okAction.putValue(actionKeys[0], new Integer(bundle.getString(okMnemonicKey).charAt(0)));
    // WHEN_IN_FOCUSED_WINDOW makes Enter trigger OK from any focused component in the dialog,
    // through the action-map entry under actionKeys[1].
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionKeys[1]);
    content.getActionMap().put(actionKeys[1], okAction);
  }

  /**
   *  Verifies the expression.
   */
  protected void onOKAction() {
    // The dialog stays open on both outcomes: success shows an information notice, and failure
    // shows the failure message with the default notification type.
    if (contentPanel.evaluate()) {
      new Notification(context, titleKey, successMessageKey, JOptionPane.INFORMATION_MESSAGE).show();
      return;
    }
    new Notification(context, titleKey, failureMessageKey).show();
  }

  /**
   *  Sets up the Cancel action. Adds an Escape key binding.
   */
  protected void setupCancelAction(ResourceBundle bundle) {
    cancelAction = new ActionBinding(this, bundle.getString(cancelLabelKey));
    // Built the same way as the OK mnemonic, with the same empty-entry rule.
    cancelAction.putValue(actionKeys[0], new Integer(bundle.getString(cancelMnemonicKey).charAt(0)));
    // Escape anywhere in the window triggers cancelAction through actionKeys[2].
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionKeys[2]);
    content.getActionMap().put(actionKeys[2], cancelAction);
  }

  /**
   *  Handles the Cancel action.
   */
  static void invokeCancel(ExpressionDialog dialog) {
    // Static hook so other classes in the package can run the protected onCancelAction.
    dialog.onCancelAction();
  }
  /**
   * Only a one-character input is changed, XORed with 0x32.
   */
  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x32;
    }
    return chars;
  }
  
  /**
   * XORs each character with 0x0B, 0x1A, 0x4C, 0x1C or 0x32, chosen by index mod 5, and interns
   * the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, c, n = chars.length; i < n; i++) {
      c = chars[i];
      
      switch (i % 5) {
        case 0:
          c ^= 0xB;
          break;
        case 1:
          c ^= 0x1A;
          break;
        case 2:
          c ^= 0x4C;
          break;
        case 3:
          c ^= 0x1C;
          break;
        default:
          c ^= 0x32;

      }
      
      chars[i] = (char) c;
    }
  
    return new String(chars).intern();
  }
}
