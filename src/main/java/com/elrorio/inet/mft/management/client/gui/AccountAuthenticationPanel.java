/*
 * Provides a Swing panel that acts as the ServiceEditor for AccountAuthenticationServiceDescriptor
 * services. The constructors build and lay out the components, and setDescriptor runs only after
 * that. The panel holds no editable fields, so getDescriptor returns a fresh default descriptor
 * and isCorrect always returns true. Its three text labels are computed once, when the class
 * loads, by passing literal character arrays through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationPanel
        extends JPanel
        implements ServiceEditor {
    
    /**
     * Index 0 is returned by toString. Indexes 1 and 2 are passed to add as the BorderLayout
     * constraints for the scrolled content and the buttons panel.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public AccountAuthenticationPanel() {
        initComponents();
        layoutComponents();
    }

    /**
     * Delegates to the no-arg constructor first, so the components exist before setDescriptor
     * runs.
     */
    public AccountAuthenticationPanel(AccountAuthenticationServiceDescriptor descriptor) {
        this();
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof AccountAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor on each call instead of reading panel state.
     */
    public ServiceDescriptor getDescriptor() {
        return new AccountAuthenticationServiceDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers can check
        // with accepts first.
        AccountAuthenticationServiceDescriptor d = (AccountAuthenticationServiceDescriptor)descriptor;
    }

    public void reset() {
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return labels[0];
    }

    private void initComponents() {
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        add(new JScrollPane(createContentPanel()), labels[1]);
        add(createButtonsPanel(), labels[2]);
    }

    private JPanel createContentPanel() {
        return new JPanel();
    }

    private JPanel createButtonsPanel() {
        // Passes an empty button array, so the buttons panel holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }
    
    private static char[] toXorChars(String text) {
        char[] buf = text.toCharArray();
        // A one-character input is XORed with 4 here and then with 18 at index 0 in xorDecode, a
        // net XOR of 22.
        if (buf.length == 1) {
            buf[0] ^= (4 & 0xFF);
        }
        return buf;
    }

    private static String xorDecode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        // Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
        // every five characters; for example, index 7 uses the index-2 key 87. XOR is its own
        // inverse, and the array is changed in place.
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 4;
                    break;
            }
            target[index] = (char)(c ^ key);
        }
        // intern returns the canonical pooled instance, so equal labels share one String object.
        return new String(buf).intern();
    }
}
