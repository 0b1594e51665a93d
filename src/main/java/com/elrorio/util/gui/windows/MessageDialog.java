/*
 * Displays a component in a modal, ownerless dialog with a single OK button, or pops up a standard
 * message through JOptionPane's static helpers. The constructor creates OkAction, which binds
 * Enter on the content through _access$100, and then composes and sizes the window. The OK button
 * or Enter hides and disposes the dialog, and no result is recorded. No window listener is added,
 * so the close box simply disposes the dialog through DISPOSE_ON_CLOSE.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class MessageDialog extends JDialog {

	private final JComponent content;
	private final JButton okButton;
	private final Dimension size;

	/**
	 * Layout constraints built at class load: entry 0 is for the content and entry 1 is for the
	 * button row.
	 */
	private static final String[] strings = {
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
	};

	public MessageDialog(String title, JComponent content, String okText, char okMnemonic, Dimension size) {
		super((Frame) null, title);
		Assert.notNull(content);

		this.content = content;
		// content is assigned first because OkAction's key binding reads it through _access$100
		// during construction.
		this.okButton = new JButton(new MessageDialog.OkAction(this, okText, okMnemonic));
		this.size = size;
		compose();
	}

	public MessageDialog(String title, JComponent content, String okText, char okMnemonic) {
		this(title, content, okText, okMnemonic, null);
	}

	private void compose() {
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		setContentPane(composeContentPane());
		// The sizing rule is the same as in InputDialog. A given size is overridden by pack
		// whenever StandardDialog.initCount is non-zero, and a null size always packs.
		if (size != null) {
			setSize(size);
			// a non-zero StandardDialog counter forces packing after sizing
			if (StandardDialog.initCount != 0) {
				pack();
			}
		} else {
			pack();
		}
		// A null argument centers the dialog on the screen.
		setLocationRelativeTo(null);
	}

	private JPanel composeContentPane() {
		JPanel localContentPane = new JPanel(new BorderLayout(12, 17));
		localContentPane.add(content, strings[0]);
		localContentPane.add(composeButtonsPanel(), strings[1]);
		localContentPane.setBorder(UITools.createRecommendedBorder());
		return localContentPane;
	}

	private JPanel composeButtonsPanel() {
		JPanel localButtonsPanel = UITools.createButtonsPanel(new JButton[]{okButton}, FlowLayout.RIGHT);
		localButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		return localButtonsPanel;
	}

	/**
	 * Lets OkAction reach the private content to install its key binding.
	 */
	static JComponent _access$100(MessageDialog dialog) {
		return dialog.content;
	}

	/**
	 * Only a one-character input is changed, by XOR with 52. Other lengths pass through unchanged.
	 */
	private static char[] toCharArrayXor(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 52);
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by index modulo 5 and interns the result. For
	 * example, index 3 uses 90.
	 */
	private static String decodeString(char[] chars) {
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] ^= (char) (i % 5 == 0 ? 86 :
					i % 5 == 1 ? 46 :
							i % 5 == 2 ? 82 :
									i % 5 == 3 ? 90 : 52);
		}
		return new String(chars).intern();
	}
 
	/**
	 * type is passed straight to JOptionPane as the message type. With a null parent the call
	 * blocks until the user dismisses the message.
	 */
	public static void show(final String title, final String message, final int type) {
		JOptionPane.showMessageDialog(null, message, title, type);
	}

	/**
	 * Fixed-type shortcuts for show: error, warning and information in turn.
	 */
	public static void showError(final String title, final String message) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarning(final String title, final String message) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showInformation(final String title, final String message) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	static class OkAction extends AbstractAction {
	   private final MessageDialog dialog;
	   private static final String[] strings = {
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor(""))
	   };

	   OkAction(MessageDialog dialog, String okText, char okMnemonic) {
	      super();
	      this.dialog = dialog;
	      this.initLabels(okText, okMnemonic);
	      this.initKeyStroke();
	   }

	   /**
	    * Hiding first lets the modal setVisible call return to its caller. Dispose then frees the
	    * window, because this dialog has no result to read afterward.
	    */
	   public void actionPerformed(ActionEvent e) {
	      this.dialog.setVisible(false);
	      this.dialog.dispose();
	   }

	   private void initLabels(String okText, char okMnemonic) {
	      // The text goes under strings[2] and the mnemonic, as an integer char code such as 79
	      // for 'O', under strings[1].
	      this.putValue(strings[2], okText);
	      this.putValue(strings[1], new Integer(okMnemonic));
	   }

	   private void initKeyStroke() {
	      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	      // The same key strings[0] links the Enter binding in the input map to this action in the
	      // action map, and it fires while any component in the window has focus.
	      MessageDialog._access$100(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[0]);
	      MessageDialog._access$100(this.dialog).getActionMap().put(strings[0], this);
	   }

	   /**
	    * A single character is XORed with 45. Other lengths are returned as they are.
	    */
	   private static char[] toCharArrayXor(String s) {
	      char[] chars = s.toCharArray();
	      if(chars.length == 1) {
	         chars[0] ^= 45;
	      }

	      return chars;
	   }

	   private static String decodeString(char[] chars) {
	      int length = chars.length;

	      for(int i = 0; i < length; ++i) {
	         // Same per-index five-key XOR cycle with this class's own keys. For index 0 the key
	         // is 77.
	         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?77:(i % 5 == 1?114:(i % 5 == 2?18:(i % 5 == 3?22:45)))));
	      }

	      return (new String(chars)).intern();
	   }
	}
}
