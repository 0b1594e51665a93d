/*
 * Shows a fixed-size dialog for a group's accounts using an AccountSelectionPanel, with the given
 * selected accounts in the left list and the unselected ones in the right. The title is a
 * StringResource formatted with the group's name. After the dialog closes, callers read the two
 * sets back from the panel's left and right sides.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

final class GroupAccountsDialog extends StandardDialog {
    private static final String title;
    static {
    	title = decodeString(toCharArrayXor(""));
    }
    private static final Dimension defaultSize = new Dimension(400, 400);
	private final AccountSelectionPanel panel;

    public GroupAccountsDialog(
       EventContext ec,
       Group entry, Account[] selected, Account[] unselected
    ) {
        // The panel is created inside the super call because the StandardDialog constructor needs
        // it; it is recovered afterwards from super.content.
        super(
            null,
            new StringResource(ec, title).toString(entry.getName()),
            new AccountSelectionPanel(ec),
            ec
        );
        this.panel = (AccountSelectionPanel)super.content;

        this.panel.setLeftAccounts(selected);
        this.panel.setRightAccounts(unselected);

        // The inherited packed flag is cleared to go with the explicit 400 by 400 size set next.
        packed = false;
        setSize(defaultSize);
    }

    /**
     * Returns the set from the left side, the one first filled with the selected accounts.
     */
    public Set getSelectedAccounts() {
        return panel.getLeftSet();
    }

    public Set getUnselectedAccounts() {
        return panel.getRightSet();
    }
    
    private static char[] toCharArrayXor(String key) {
    	// A one-character input is XORed with 3 first; other lengths are returned unchanged.
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 3);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decodeString(char[] chars) {
    	char C = 79;
    	// Keys cycle by index modulo 5: 127, 3, 9, 109, 3.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 127;
    			break;

    		case 1:
    			C = 3;
    			break;

    		case 2:
    			C = 9;
    			break;

    		case 3:
    			C = 109;
    			break;

    		default:
    			C = 3;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	return new String(chars).intern();
    }
}
