/*
 * Switches the installed Alloy look and feel to a theme named by class. The theme is instantiated
 * reflectively and applied to the current look and feel, and any exception is rethrown as a
 * SettingException.
 */
package com.elrorio.util.gui.tools;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;

import javax.swing.UIManager;

public class AlloyThemeSetter implements ThemeSetter {
    
    public void setTheme(ThemeInfo themeInfo) throws ThemeSetter.SettingException {
        try {
            // The theme class needs an accessible no-argument constructor, or the instantiation
            // fails here.
            AlloyTheme theme = (AlloyTheme) Class.forName(themeInfo.getClassName()).newInstance();
            // Unless Alloy is already the installed look and feel, this cast throws
            // ClassCastException, which the catch below wraps.
            AlloyLookAndFeel alloyLF = (AlloyLookAndFeel) UIManager.getLookAndFeel();
            alloyLF.setTheme(theme, true);
        } catch (Exception e) {
            throw new ThemeSetter.SettingException(e);            
        }

    }
    
}
