/*
 * Prints a configured message to standard output and also returns it as the action's result. The
 * message arrives through setMessage as a memo property, the only editable property besides the
 * shared logging descriptor. The description and the label are built at class load by decode over
 * toCharArray3.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {
    private static final String                      DESCRIPTION = decode(toCharArray3(""));

    private static final PropertyDescriptor[]        DESCRIPTORS = { new PropertyDescriptor(decode(toCharArray3("")), true, new MemoField()), LOG_ACTION_DESCRIPTOR };

    private String                                   message;

    public SystemOutAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    protected void execute() throws Exception {
        // A null message prints the text "null", while resultMessage stays null.
        System.out.println(message);
        resultMessage = message;
    }

    /**
     * XORs a lone character before decode. Other lengths are returned unchanged.
     */
    private static char[] toCharArray3(String s) {
        char[] cs;
        int i = (cs = s.toCharArray()).length;
        if (i == 1) {
            cs[0] = (char) (cs[0] ^ 'w');
        }
        return cs;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then returns the
     * interned string.
     */
    private static String decode(char[] cs) {
        char[] cs2 = cs;
        int j = cs.length;
        for (int k = 0; k < j; k++) {
            cs2[k] = (char) (cs2[k] ^ (k % 5 == 0 ? 'F' : k % 5 == 1 ? '0' : k % 5 == 2 ? 'p' : k % 5 == 3 ? '\001' : 'w'));
        }

        return new String(cs2).intern();

    }

}
