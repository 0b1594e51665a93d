package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OrderedTable$RowUpAction extends AbstractAction {

    private final OrderedTable table;
    private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars(""))};
    
    public OrderedTable$RowUpAction(OrderedTable table) {
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        table.moveRowUp();
    }

    public void initLabels(String nameKey, char mnemonicKey) {
        putValue(LABELS[0], nameKey);
        putValue(LABELS[1], new Integer(mnemonicKey));
    }
    
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x66);
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x6C);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x45);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x74);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x1C);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x66);
                    break;                        
            }
        }
        return new String(chars).intern();
    }
}
