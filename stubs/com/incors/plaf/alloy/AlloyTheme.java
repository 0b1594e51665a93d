/*
 * Stand-in for the Alloy look and feel (com.incors.plaf.alloy): not the real library.
 * No registry serves it; this plain class only gives the members the project calls.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Stand-in: a theme is a Metal colour theme.
 */
public class AlloyTheme extends DefaultMetalTheme {
}
