/*
 * Mutable value holder for a theme and a locale. Either may be null, and equality and hashing
 * cover both fields.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The management client's own settings: its look-and-feel theme and its locale.
 */
public class ManagedItem {
    private ThemeInfo theme;
    private Locale locale;

    /**
     * Leaves both theme and locale null until the setters are called.
     */
    public ManagedItem() {
    }

    public ManagedItem(ThemeInfo theme, Locale locale) {
        this.theme = theme;
        this.locale = locale;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * A null field equals only a null field on the other side. Otherwise the field's own equals
     * decides, so two items match only when both theme and locale match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManagedItem)) {
            return false;
        }
        ManagedItem other = (ManagedItem) o;
        return (theme == null ? other.theme == null : theme.equals(other.theme))
                && (locale == null ? other.locale == null : locale.equals(other.locale));
    }

    /**
     * A null field counts as 0, and the theme hash is multiplied by 31 before the locale hash is
     * added. For example, both null gives 0. Because the setters change these fields, the hash
     * changes with them.
     */
    public int hashCode() {
        return (theme == null ? 0 : theme.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
    }
}
