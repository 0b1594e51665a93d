/*
 * Declares one operation that applies the theme described by a ThemeInfo and reports failure
 * through the nested checked SettingException.
 */
package com.elrorio.util.gui.tools;

public interface ThemeSetter {
    static public class SettingException extends Exception {
        public SettingException() {
        }

        public SettingException(String msg) {
            super(msg);
        }

        public SettingException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public SettingException(Throwable cause) {
            super(cause);
        }
    }

    public void setTheme(ThemeInfo info) throws SettingException;
}
