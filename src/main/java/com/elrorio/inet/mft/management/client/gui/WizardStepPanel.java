/*
 * Base panel for wizard pages, placing a LabelPanel and a caller-supplied inner panel in a
 * BorderLayout with a 12-pixel vertical gap, inside an etched border combined with the recommended
 * border. Moving forward is allowed only when isCorrect, which subclasses supply, returns true;
 * moving back is always allowed. Subclasses fill innerPanel and add labels to dataPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class WizardStepPanel extends ContextPanel implements Verifiable, WizardPanel {

    /**
     * Used as BorderLayout constraints: element 0 places the data panel and element 1 places the
     * inner panel.
     */
    private static final String[] labels = new String[]{
            decryptString( prepareKey( "" ) ),
            decryptString( prepareKey( "" ) ) };

    /**
     * Protected so subclasses can add content labels, as TextInputPanel does in its constructor.
     */
    protected LabelPanel dataPanel;
    protected JPanel innerPanel;
    public static int pageIndex;


    public WizardStepPanel(EventContext context, JPanel panel) {
        super(context);
        setLayout(new BorderLayout(0, 12));

        // create data panel
        dataPanel = new LabelPanel();
        add(dataPanel, labels[0]);

        // The inner panel must be non-null; the data panel has already been added when this check
        // runs.
        Assert.notNull(panel);
        this.innerPanel = panel;

        add(this.innerPanel, labels[1]);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
    }

    /**
     * Ties wizard navigation to the subclass's validation, so any side effects of isCorrect, such
     * as a notification, happen when the user tries to advance.
     */
    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x40.
     */
    private static char[] prepareKey(String key){
        char[] chars = key.toCharArray();
        if(chars.length == 1){
            chars[ 0 ] ^= 0x40;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo hLen (5); index 1 uses m
     * (59). Returns the interned string.
     */
    private static String decryptString(char[] key){
        int len = key.length;
        int hLen = 5;
        int m = 59;

        for(int s = 0; s < len; s++){
            switch(s % hLen){
                case 0:
                    key[ s ] ^= 0x01;
                    break;
                case 1:
                    key[ s ] ^= m;
                    break;
                case 2:
                    key[ s ] ^= 0x7A;
                    break;
                case 3:
                    key[ s ] ^= 0x77;
                    break;
                default:
                    key[ s ] ^= 0x40;
                    break;
            }
        }

        return new String( key ).intern();
    }

}
