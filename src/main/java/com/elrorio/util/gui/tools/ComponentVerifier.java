/*
 * Static input checks that throw a VerificationException carrying the failing component and a
 * message. Both text checks reduce to isTrue.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ComponentVerifier {
    
    private ComponentVerifier() {}
    
    public static void notEmpty(JTextField field, String errorMsg) throws VerificationException{
        String fieldText = field.getText();
        // Whitespace-only text counts as empty: "   " trims to length 0 and fails.
        boolean result = fieldText != null && fieldText.trim().length()>0;
        isTrue(result, field, errorMsg);
    }
    
    public static void notEmpty(JTextArea area, String errorMsg) throws VerificationException{
        String fieldText = area.getText();
        boolean result = fieldText !=null && fieldText.trim().length()>0;
        isTrue(result, area, errorMsg);
    }
    
    /**
     * The exception carries the component, so a caller handling it can tell which field failed.
     */
    public static void isTrue(boolean condition, JComponent component, String errorMsg) throws VerificationException{
        if(condition!=true){
            throw new VerificationException(component, errorMsg);
        }
    }
    
    public static int failureCount;
    
}
