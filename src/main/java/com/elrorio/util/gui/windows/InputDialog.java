/*
 * Shows a caller-supplied component in a modal, ownerless dialog with an OK and a Cancel button,
 * and reports which one ended it. The constructor builds the two nested actions and lays out the
 * pane. confirm() then blocks in setVisible until one of the private handlers hides the window,
 * disposes it, and throws CanceledException on cancel. OK hides the dialog only when the content
 * is not Verifiable or reports itself correct. Cancel, the Escape key and closing the window all
 * set the canceled flag. The actions bind Enter and Escape on the content's input map and reach
 * the dialog's private members through the static accessor methods.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class InputDialog extends JDialog {

	private final JComponent content;
	private final JButton cancelButton;
	private final JButton okButton;
	private final Dimension size;
	/**
	 * Starts false. It is set true only by cancelDialog and false only by an accepted OK. A
	 * rejected OK leaves it unchanged.
	 */
	private boolean canceled;

	/**
	 * Built once at class load. Entry 1 is the layout constraint for the content and entry 0 is
	 * the constraint for the button row.
	 */
	private static final String[] strings = {
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
	};

	public InputDialog(String title, JComponent content, String okText, char okMnemonic, String cancelText, char cancelMnemonic, Dimension size) {
		super((Frame) null, title);
		Assert.notNull(content);

		this.content = content;
		// content must already be assigned here, because each action's constructor binds its key
		// stroke on the content through _access$400.
		this.okButton = new JButton(new InputDialog.OkAction(this, okText, okMnemonic));
		this.cancelButton = new JButton(new InputDialog.CancelAction(this, cancelText, cancelMnemonic));
		this.size = size;
		// compose must run after both buttons exist, since the button panel is built from them.
		compose();
		initWindowListener();
	}

	public InputDialog(String title, JComponent content, String okText, char okMnemonic, String cancelText, char cancelMnemonic) {
		this(title, content, okText, okMnemonic, cancelText, cancelMnemonic, null);

	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Because the dialog is modal, setVisible(true) returns only after confirmDialog or
	 * cancelDialog hides it. Disposing before the check releases the window on both outcomes.
	 */
	public void confirm() throws CanceledException {
		setVisible(true);
		dispose();
		if (canceled) {
			throw new CanceledException();
		}
	}

	private void compose() {
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		setContentPane(composeContentPane());
		// With a size of 300x200 the dialog keeps that size unless the counter is non-zero, in
		// which case pack overrides it with the preferred size. A null size always packs.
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

	private void initWindowListener() {
		// closing the window acts like pressing the cancel button
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The cancel action ignores its event argument, so passing null is enough.
				cancelButton.getAction().actionPerformed(null);
			}
		});
	}


	private JPanel composeContentPane() {
		// The gaps are 12 pixels horizontally and 17 pixels vertically between the content and the
		// button row.
		JPanel localContentPane = new JPanel(new BorderLayout(12, 17));
		localContentPane.add(content, strings[1]);
		localContentPane.add(composeButtonsPanel(), strings[0]);
		localContentPane.setBorder(UITools.createRecommendedBorder());
		return localContentPane;
	}

	private JPanel composeButtonsPanel() {
		JPanel localButtonsPanel = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, FlowLayout.RIGHT);
		localButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		return localButtonsPanel;
	}

	private void confirmDialog() {
		// If the content is Verifiable and isCorrect() returns false, the dialog stays open and
		// canceled keeps its previous value.
		if ((!(content instanceof Verifiable)) || (((Verifiable) content).isCorrect())) {
			canceled = false;
			setVisible(false);
		}
	}

	private void cancelDialog() {
		canceled = true;
		setVisible(false);
	}

	/**
	 * These static accessors give the nested action classes the dialog's private button, content
	 * and handlers.
	 */
	static JButton _access$200(InputDialog dialog) {
		return dialog.cancelButton;
	}

	static void _access$300(InputDialog dialog) {
		dialog.confirmDialog();
	}

	static JComponent _access$400(InputDialog dialog) {
		return dialog.content;
	}

	static void _access$500(InputDialog dialog) {
		dialog.cancelDialog();
	}

	/**
	 * Only a one-character input has its character XORed with 12. Any other length, including
	 * empty, is returned unchanged.
	 */
	private static char[] toCharArrayXor(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 12);
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by index modulo 5. For example, index 7 gives
	 * 7 % 5 = 2, so that character is XORed with 41. The result is interned.
	 */
	private static String decodeString(char[] chars) {
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] ^= (char) (i % 5 == 0 ? 32 :
					i % 5 == 1 ? 88 :
							i % 5 == 2 ? 41 :
									i % 5 == 3 ? 17 : 12);
		}
		return new String(chars).intern();
	}
 

	static class CancelAction extends AbstractAction {
	   private final InputDialog dialog;
	   private static final String[] strings = {
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor(""))
	   };

	   CancelAction(InputDialog dialog, String cancelText, char cancelMnemonic) {
	      super();
	      this.dialog = dialog;
	      this.initLabels(cancelText, cancelMnemonic);
	      this.initKeyStroke();
	   }

	   public void actionPerformed(ActionEvent e) {
	      InputDialog._access$500(this.dialog);
	   }

	   private void initLabels(String cancelText, char cancelMnemonic) {
	      this.putValue(strings[1], cancelText);
	      // The mnemonic is stored as the char's integer code, so 'C' becomes 67.
	      this.putValue(strings[2], new Integer(cancelMnemonic));
	   }

	   private void initKeyStroke() {
	      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	      // WHEN_IN_FOCUSED_WINDOW makes Escape fire while any component in the dialog's window
	      // has focus. The input map and the action map are linked by the same key, strings[0].
	      InputDialog._access$400(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[0]);
	      InputDialog._access$400(this.dialog).getActionMap().put(strings[0], this);
	   }

	   /**
	    * Same scheme as the outer class, but a single character is XORed with 'D'.
	    */
	   private static char[] toCharArrayXor(String s) {
	      char[] chars = s.toCharArray();
	      if(chars.length == 1) {
	         chars[0] ^= 'D';
	      }

	      return chars;
	   }

	   private static String decodeString(char[] chars) {
	      int length = chars.length;

	      for(int i = 0; i < length; ++i) {
	         // The cycle of five keys differs from the outer class, so these strings are derived
	         // independently.
	         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?82:(i % 5 == 1?23:(i % 5 == 2?120:(i % 5 == 3?119:68)))));
	      }

	      return (new String(chars)).intern();
	   }
	}

	static class OkAction extends AbstractAction {
	   private final InputDialog dialog;
	   private static final String[] strings = {
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor("")),
	         decodeString(toCharArrayXor(""))
	   };

	   OkAction(InputDialog dialog, String okText, char okMnemonic) {
	      super();
	      this.dialog = dialog;
	      this.initLabels(okText, okMnemonic);
	      this.initKeyStroke();
	   }

	   public void actionPerformed(ActionEvent e) {
	      InputDialog._access$300(this.dialog);
	   }

	   private void initLabels(String okText, char okMnemonic) {
	      this.putValue(strings[0], okText);
	      // Unlike CancelAction, the text goes under strings[0] and the mnemonic under strings[1].
	      this.putValue(strings[1], new Integer(okMnemonic));
	   }

	   private void initKeyStroke() {
	      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	      // Enter is bound while the window has focus, so pressing it anywhere in the dialog runs
	      // confirmDialog and is subject to the same Verifiable check.
	      InputDialog._access$400(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[2]);
	      InputDialog._access$400(this.dialog).getActionMap().put(strings[2], this);
	   }

	   private static char[] toCharArrayXor(String s) {
	      char[] chars = s.toCharArray();
	      if(chars.length == 1) {
	         chars[0] ^= 28;
	      }

	      return chars;
	   }

	   private static String decodeString(char[] chars) {
	      int length = chars.length;

	      for(int i = 0; i < length; ++i) {
	         // Same per-index XOR cycle with this class's own five keys. For index 4, 4 % 5 = 4,
	         // so the key is 28.
	         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?103:(i % 5 == 1?9:(i % 5 == 2?50:(i % 5 == 3?116:28)))));
	      }

	      return (new String(chars)).intern();
	   }
	}
}
