/*
 * Panel that groups several service editors behind a combo box and shows the chosen editor's
 * component in a card layout beneath it. It acts as a ServiceEditor itself: descriptor reads and
 * correctness checks go to the selected editor. setDescriptor finds the first editor that accepts
 * the descriptor, hands the descriptor over and selects that editor. The combo box text and the
 * card names both come from the editors' toString, while this panel's own toString returns its
 * name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceEditorPanel extends JPanel implements ServiceEditor, Verifiable {
	/**
	 * Holds one card per added editor, and the combo box's item listener switches between them.
	 */
	private final JPanel cardPanel = new JPanel(new CardLayout());
	private final JLabel label;
	private final JComboBox selector;
	private final String name;
	private final String description;
	private static final String[] keys;

	/**
	 * Every editor must also be a JComponent, because addEditors casts it to add it as a card.
	 * enabled only controls whether the user can change the selection; setDescriptor can still
	 * change it.
	 */
	public ServiceEditorPanel(String name, String description, String labelCaption, ServiceEditor[] editors, boolean enabled) {
		label = new JLabel(labelCaption);
		selector = new JComboBox();
		selector.setEnabled(enabled);
		// The listener is registered before the editors are added, so the selection made when the
		// first item goes in also reaches the card panel.
		selector.addItemListener(new CardLayoutController(cardPanel));
		this.name = name;
		this.description = description;
		addEditors(editors);
		layoutComponents();
	}

	/**
	 * Kept out of the constructor, so the border is set only when a caller asks for it.
	 */
	public void applyBorder() {
		setBorder(UITools.createRecommendedBorder());
	}

	public boolean accepts(ServiceDescriptor descriptor) {
		return findEditor(descriptor) != null;
	}

	/**
	 * Casts the selected item; with no editors the selection is null and this call fails.
	 */
	public ServiceDescriptor getDescriptor() {
		return ((ServiceEditor)selector.getSelectedItem()).getDescriptor();
	}

	/**
	 * A descriptor that no editor accepts is ignored, leaving the selection and the editors
	 * unchanged.
	 */
	public void setDescriptor(ServiceDescriptor descriptor) {
		ServiceEditor editor = findEditor(descriptor);
		if (editor != null) {
			editor.setDescriptor(descriptor);
			selector.setSelectedItem(editor);
		}
	}

	public void reset() {
		boolean abbreviatedStringEquality = AbstractSettingsPanel.tabCount == 0;
		int i = 0;
		for (int size = selector.getItemCount(); i < size; i++) {
			ServiceEditor editor = (ServiceEditor)selector.getItemAt(i);
			editor.reset();
			if (!abbreviatedStringEquality) {
				break;
			}
		}
	}

	/**
	 * Only the selected editor is checked, so the others may hold incorrect input.
	 */
	public boolean isCorrect() {
		ServiceEditor selectedEditor = (ServiceEditor)selector.getSelectedItem();
		return selectedEditor.isCorrect();
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return name;
	}

	/**
	 * The two constraint strings come from keys and decide where the header and the cards sit in
	 * the BorderLayout.
	 */
	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(createHeader(), keys[1]);
		add(cardPanel, keys[0]);
	}

	private JComponent createHeader() {
		StandardPanel panel = new StandardPanel();
		panel.addComboBox(label, selector);
		// Twelve pixels of empty space below the header separate it from the cards.
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
		return panel;
	}

	private void addEditors(ServiceEditor[] editors) {
		boolean abbreviatedStringEquality = AbstractSettingsPanel.tabCount == 0;
		int i = 0;
		while (i < editors.length) {
			ServiceEditor editor = editors[i];
			selector.addItem(editor);
			// The card is named by the editor's toString, the same text the combo box shows for
			// it.
			cardPanel.add((JComponent)editor, editor.toString());
			i++;
			if (!abbreviatedStringEquality) {
				break;
			}
		}
	}

	/**
	 * Returns the first editor in combo order whose accepts returns true, or null when none does.
	 */
	private ServiceEditor findEditor(ServiceDescriptor descriptor) {
		boolean abbreviatedStringEquality = AbstractSettingsPanel.tabCount == 0;
		int i = 0;
		while (i < selector.getItemCount()) {
			ServiceEditor editor = (ServiceEditor)selector.getItemAt(i);
			if (editor.accepts(descriptor)) {
				return editor;
			}
			i++;
			if (!abbreviatedStringEquality) {
				break;
			}
		}
		return null;
	}

	static {
		// Filled once at class loading, before any constructor runs layoutComponents.
		keys = new String[]{decodeString(toKeyChars("")),
							decodeString(toKeyChars(""))};
	}

	/**
	 * A one-character input is XORed once more; others are unchanged.
	 */
	private static char[] toKeyChars(String string) {
		char[] keyChars = string.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] = (char) (keyChars[0] ^ 0x79);
			return keyChars;
		}
		return keyChars;
	}

	// XOR-decodes an obfuscated string constant with a five-character key
	private static String decodeString(char[] chars) {
		// XORs each character in place with a key that repeats every five positions and interns
		// the result.
		char[] enc = chars;
		int size = enc.length;
		for (int i = 0; i < size; i++) {
			char encChar = enc[i];
			char decodedChar;
			switch (i % 5) {
				case 0:
					decodedChar = 14;
					break;
				case 1:
					decodedChar = 36;
					break;
				case 2:
					decodedChar = 18;
					break;
				case 3:
					decodedChar = 72;
					break;
				default:
					decodedChar = 121;
			}
			enc[i] = (char) (encChar ^ decodedChar);
		}
		return new String(enc).intern();
	}
}
