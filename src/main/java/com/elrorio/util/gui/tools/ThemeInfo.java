/*
 * Value object pairing a theme's display name with its implementing class name. Both values are
 * required. Equality and hashing use both, while toString gives only the name, so lists and combo
 * boxes show the name.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

/**
 * A look and feel theme: the name shown to the user and the class that implements it.
 */
public class ThemeInfo {

    private final String name;
    private final String className;


    public ThemeInfo(String name, String className) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(className);
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Null or any other type is unequal, since instanceof is false for them.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ThemeInfo)) return false;
        ThemeInfo other = (ThemeInfo) o;
        return name.equals(other.name) && className.equals(other.className);
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal themes hash equally.
        return name.hashCode() * 31 + className.hashCode();
    }

    public String toString() {
        return name;
    }
}
