/*
 * Base class for Swing actions that take their display name and mnemonic from string resources
 * resolved against an `EventContext`. Subclasses supply the two resource keys to the constructor
 * and may add a keyboard accelerator through `setAccelerator`. The action property keys are
 * constants built at class initialisation by the same character transform used elsewhere in this
 * package.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class ContextAction extends AbstractAction {

    /**
     * Kept so that subclasses can use the same context that resolved their labels.
     */
    protected final EventContext context;
    public static int guardCount;
    /**
     * Property keys passed to `putValue`. Index 2 holds the name, index 1 the mnemonic and index 0
     * the accelerator.
     */
    private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};
    
    /**
     * The `mnemonicKey` resource must resolve to text of at least one character. Only its first
     * character is used, and `charAt(0)` on empty text throws `StringIndexOutOfBoundsException`.
     */
    protected ContextAction(EventContext context, String nameKey, String mnemonicKey) {
        int guard = ContextAction.guardCount;
        Assert.notNull(context);

        this.context = context;
        putValue(LABELS[2], new StringResource(this.context, nameKey).toString());
        putValue(LABELS[1], new Integer(new StringResource(this.context, mnemonicKey).toString().charAt(0)));
        if (guard != 0) {
            Event.guardFlag = !Event.guardFlag;
        }
    }

    /**
     * The `key` and `modifiers` values are passed straight to `KeyStroke.getKeyStroke(int, int)`,
     * so they follow that method's codes. For example, `KeyEvent.VK_S` with `InputEvent.CTRL_MASK`
     * gives Ctrl+S.
     */
    protected void setAccelerator(int key, int modifiers) {
        putValue(LABELS[0], KeyStroke.getKeyStroke(key, modifiers));
    }
    
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x7E);
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x7C);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x45);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x56);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x6B);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x7E);
                    break;                        
            }
        }
        return new String(chars).intern();
    }
}
