/*
 * Stand-in for the Alloy look and feel (com.incors.plaf.alloy): not the real library.
 * No registry serves it; this plain class only gives the members the project calls,
 * on top of the JDK's Metal look and feel.
 */
package com.incors.plaf.alloy;

import java.awt.Window;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in: the Metal look and feel with a settable theme.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    /**
     * Keeps a setting of the look and feel.
     */
    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Makes the theme the current one; if update is set, installs the look and feel
     * again and refreshes all open windows.
     */
    public void setTheme(AlloyTheme theme, boolean update) throws UnsupportedLookAndFeelException {
        setCurrentTheme(theme);
        if (update) {
            UIManager.setLookAndFeel(this);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                SwingUtilities.updateComponentTreeUI(windows[i]);
            }
        }
    }
}
