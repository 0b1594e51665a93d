package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OrderedTable$RowDownAction extends AbstractAction {

    private final OrderedTable table;
    private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars(""))};
    
    public OrderedTable$RowDownAction(OrderedTable table) {
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        table.moveRowDown();
    }

    public void initLabels(String nameKey, char mnemonicKey) {
        putValue(LABELS[0], nameKey);
        putValue(LABELS[1], new Integer(mnemonicKey));
    }
    
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x5D);
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x78);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x33);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x53);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x39);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x5D);
                    break;                        
            }
        }
        return new String(chars).intern();
    }
}
