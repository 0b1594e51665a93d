/*
 * Abstract base for a form panel that edits one property described by a PropertyDescriptor. The
 * constructor turns the property name into a display label through a regex replacement and uses a
 * marked label when the property is required. Subclasses supply value access and refresh. verify
 * moves focus to the panel and, for a required property, fails with a localized
 * VerificationException when the value is empty. getName derives a space-free name from the label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import javax.swing.JLabel;

public abstract class PropertyPanel extends StandardPanel {
    public static int counter;
    public static int flowMode;

    /**
     * Both arguments are asserted non-null; label and required are read once, so later changes to
     * the descriptor do not reach this panel.
     */
    protected PropertyPanel(EventContext context, PropertyDescriptor property) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(property);
        this.property = property;

        // replaceAll treats the pattern as a regular expression and the replacement with
        // group-reference syntax, so both keys must follow java.util.regex rules.
        label = this.property.getPropertyName().replaceAll(NAME_PATTERN, NAME_REPLACEMENT);

        required = this.property.isRequired();
        labelComponent = (required ? new MarkedLabel(label) : new JLabel(label));
    }

    /**
     * Overrides Component.getName and strips only space characters, so a label "Max Size" gives
     * "MaxSize".
     */
    public String getName() {
        return label.replaceAll(" ", "");
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    /**
     * Focus is requested first, before any check runs; for required properties the subclass's
     * getValue must not return null, or length() throws NullPointerException.
     */
    public void verify() throws VerificationException {
        requestFocus();

        if (required) {
            // The label is passed to the resource so the message can name the empty field.
            String requiredMessage = new StringResource(context, REQUIRED_MESSAGE_KEY).toString(label);
            ComponentVerifier.isTrue(getValue().length() > 0, this, requiredMessage);
        }
    }

    public abstract void refresh();

    /**
     * Overrides the inherited setEnabled with an empty body, so calls to it change nothing on this
     * panel.
     */
    public void setEnabled(boolean enabled) {
    }

    protected final EventContext context;
    protected final PropertyDescriptor property;
    protected final boolean required;
    protected final String label;
    protected final JLabel labelComponent;
    
    public static int sequence;

    private static final String NAME_PATTERN;

    static {
        NAME_PATTERN = decodeString(encodeChars(""));
    }

    /**
     * The pattern, replacement and message key are built once during class initialization.
     */
    private static final String NAME_REPLACEMENT = decodeString(encodeChars(""));
    private static final String REQUIRED_MESSAGE_KEY;

    static {
        REQUIRED_MESSAGE_KEY = decodeString(encodeChars(""));
    }

    // Applies the extra key to single-character strings before decoding
    private static char[] encodeChars(String original){
        // toCharArray returns a new array that decodeString overwrites in place.
        char[] chars = ((String) original).toCharArray();
        if (chars.length == 1){
            chars[0] = (char) (chars[0] ^ (char) 106);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeString(char[] chars){
        // The key repeats every five positions: 114, 112, 17, 48, 106; a one-character input is
        // XORed with 106 and then with 114.
        for (int i = 0, length = chars.length; i<length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 114 : (i % 5) == 1 ?
                                                  112 : (i % 5) == 2 ? 17 : (i % 5) == 3 ?
                                                                            48 : 106));
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
