/*
 * Provides an owned, modal OK/Cancel dialog base whose button labels and mnemonics are looked up
 * as StringResource values in an EventContext. Construction stores the context, then init binds
 * Enter and Escape on the content and registers the window listener. The content pane is built
 * lazily on the first setVisible(true), so subclasses may change content, actions or packing
 * before then. canceled starts true and only onOKAction clears it, so confirm() returns true only
 * after an accepted OK.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class StandardDialog extends JDialog {

	/**
	 * Resource keys passed to StringResource for the button texts and mnemonics. They are assigned
	 * in the static block below.
	 */
	protected static final String OK_ACTION;
	protected static final String OK_ACTION_MNEMONIC;
	protected static final String CANCEL_ACTION;
	protected static final String CANCEL_ACTION_MNEMONIC;

	protected EventContext context;
	protected JComponent content;
	protected Action okAction;
	protected Action cancelAction;
	protected boolean composed;
 
	protected boolean packed;
	protected boolean canceled;
	/**
	 * A public, mutable counter raised in initCancelAction only while Event.eventToggle is set.
	 * InputDialog and MessageDialog read it when deciding whether to pack after setSize.
	 */
	public static int initCount;

	static {
		OK_ACTION_MNEMONIC = decodeString(toCharArrayXor(""));
		CANCEL_ACTION = decodeString(toCharArrayXor(""));
		CANCEL_ACTION_MNEMONIC = decodeString(toCharArrayXor(""));
		OK_ACTION = decodeString(toCharArrayXor(""));
		// strings is declared at the end of the class without an initializer, so this block is its
		// only assignment.
		strings = new String[]{
		   decodeString(toCharArrayXor("")), 
		   decodeString(toCharArrayXor("")), 
		   decodeString(toCharArrayXor("")), 
		   decodeString(toCharArrayXor("")), 
		   decodeString(toCharArrayXor(""))
		};
	}

	public StandardDialog(Frame owner, String title, JComponent content, EventContext context) {
		super(owner, title);
		// The context must be present before init, because creating the actions looks up their
		// labels through it.
		Assert.notNull(context);
		this.context = context;
		init(content);
	}

	public boolean isPacked() {
		return packed;
	}

	/**
	 * Only matters before the first show. Once composed, setVisible no longer packs or relays out.
	 */
	public void setPacked(boolean value) {
		packed = value;
	}

	public boolean confirm() {
		setVisible(true);
		dispose();
		return !isCanceled();
	}

	protected void init(JComponent content) {
		Assert.notNull(content);

		// content is stored before initActions because both actions install their key bindings on
		// its maps.
		this.content = content;
		initActions();
		initWindowListener();

		composed = false;
		packed = true;
		// Defaults to canceled, so dismissing the window by any route other than an accepted OK
		// makes confirm() return false.
		canceled = true;
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	protected void initActions() {
		initOkAction();
		initCancelAction();
	}

	protected void initOkAction() {
		okAction = new StandardDialogClosure(this, new StringResource(context, OK_ACTION).toString());
		// The first character of the resource text becomes the mnemonic, for example 'O' gives 79.
		// An empty resource string makes charAt(0) throw StringIndexOutOfBoundsException.
		okAction.putValue(strings[1], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		InputMap inputMap = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, strings[2]);
		content.getActionMap().put(strings[2], okAction);
	}

	protected void onOKAction() {
		JComponent content = getContent();
		// Verifiable content that is not correct keeps the dialog open and leaves canceled
		// unchanged.
		if ((!(content instanceof Verifiable)) || (((Verifiable) content).isCorrect())) {
			setCanceled(false);
			setVisible(false);
		}
	}

	protected void initCancelAction() {
		cancelAction = new StandardDialogClosure2(this, new StringResource(context, CANCEL_ACTION).toString());
		cancelAction.putValue(strings[1], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		InputMap inputMap = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, strings[0]);
		content.getActionMap().put(strings[0], cancelAction);
		if (Event.eventToggle)
		initCount++;
	}

	protected void onCancelAction() {
		canceled = true;
		setVisible(false);
	}

	protected void initWindowListener() {
		addWindowListener(new StandardDialogClosure3(this));
	}

	protected JPanel composeContentPane() {
		JPanel localContentPane = new JPanel(new BorderLayout(12, 17));
		localContentPane.add(content, strings[3]);
		localContentPane.add(composeButtonsPanel(), strings[4]);
		localContentPane.setBorder(UITools.createRecommendedBorder());
		return localContentPane;
	}

	protected JPanel composeButtonsPanel() {
		JPanel localButtonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(okAction), new JButton(cancelAction)}, FlowLayout.RIGHT);
		localButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		return localButtonsPanel;
	}

	public void setVisible(boolean visible) {
		// The composed flag ensures the pane is built, packed and positioned only once. Later
		// shows reuse it, and hiding never rebuilds it.
		if ((visible) && (!composed)) {
			setContentPane(composeContentPane());
			if (packed) {
				pack();
			}
			// If the owner is null, the dialog is centered on the screen.
			setLocationRelativeTo(getOwner());
			composed = true;
		}
		super.setVisible(visible);
	}

	public JComponent getContent() {
		return content;
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected void setCanceled(boolean value) {
		canceled = value;
	}

	private static char[] toCharArrayXor(String s) {
		char[] chars = s.toCharArray();
		// A one-character input is XORed with 25. Other lengths are returned unchanged.
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 25);
		return chars;
	}

	private static String decodeString(char[] chars) {
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			// Each character is XORed with a key picked by index modulo 5, so index 6 uses 73. The
			// array is changed in place and the result is interned.
			chars[i] ^= (char) (i % 5 == 0 ? 104 :
					i % 5 == 1 ? 73 :
							i % 5 == 2 ? 114 :
									i % 5 == 3 ? 49 : 25);
		}
		return new String(chars).intern();
	}
 
	private static final String[] strings;
}
