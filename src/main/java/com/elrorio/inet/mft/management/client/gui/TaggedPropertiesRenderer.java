/*
 * List cell renderer that shows TaggedProperties by their tag instead of their default text, with
 * a localized placeholder for an empty tag. Any other value is rendered as DefaultListCellRenderer
 * renders it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesRenderer extends DefaultListCellRenderer {
	private static final String emptyTagKey;

	private final String emptyTagText;

	public TaggedPropertiesRenderer(EventContext context) {
		// The placeholder text is resolved once per renderer, not once per cell.
		emptyTagText = new StringResource(context, emptyTagKey).toString();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// DefaultListCellRenderer configures and returns itself, so the setIcon and setText calls
		// below change the component returned.
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof TaggedProperties) {
			TaggedProperties taggedProperties = (TaggedProperties)value;
			String tag = taggedProperties.getTag();
			// equals is called on the tag, so getTag() must not return null here; an empty tag
			// shows the placeholder instead.
			if (tag.equals("")) {
				tag = emptyTagText;
			}
			// Clears the icon so the cell shows only the tag text.
			setIcon(null);
			setText(tag);
		}

		return component;
	}

	static {
		// Runs once at class loading, before the constructor reads emptyTagKey.
		emptyTagKey = decodeString(toKeyChars(""));
	}

	/**
	 * Only a one-character input is XORed again; others are returned unchanged.
	 */
	private static char[] toKeyChars(String string) {
		char[] keyChars = string.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] = (char) (keyChars[0] ^ 0x7f);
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
					decodedChar = 43;
					break;
				case 1:
					decodedChar = 122;
					break;
				case 2:
					decodedChar = 110;
					break;
				case 3:
					decodedChar = 91;
					break;
				default:
					decodedChar = 127;
			}
			enc[i] = (char) (encChar ^ decodedChar);
		}
		return new String(enc).intern();
	}
}
