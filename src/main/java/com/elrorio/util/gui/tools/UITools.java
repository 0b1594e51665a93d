/*
 * Static helpers that build Swing panels and adjust component sizes, alignment, button margins and
 * key bindings. Vertical and horizontal panels use BoxLayout, with a strut of a given gap between
 * neighbouring items (12 pixels by default). The finish methods append glue so the items pack
 * toward the start, and they first check that the panel really uses BoxLayout. Button rows get
 * 12-pixel side margins and one shared width before they are placed in a FlowLayout. The
 * two-column vertical panel gives every left-column item the same width, pairs each left item with
 * its right item in a horizontal row, then stacks the rows.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class UITools {
    public static int counter;
    /**
     * Assertion messages: entry 0 is used when the two column arrays differ in length, entry 1
     * when a panel passed to a finish method does not use BoxLayout.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Uses the same 12-pixel spacing as the default gap between panel items.
     */
    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 12, 12);
    }

    /**
     * Margins are set before widths are equalised because a button's preferred size includes its
     * margin, so reversing the order would give widths that are too small. The FlowLayout has a
     * 5-pixel horizontal gap and no vertical gap.
     */
    public static JPanel createButtonsPanel(JButton[] buttons, int alignment) {
        boolean singlePass = StringResource.singlePass;
        setRecommendedMargin(buttons);
        makeSameWidth(buttons);

        JPanel panel = new JPanel(new FlowLayout(alignment, 5, 0));
        for(int i = 0; i < buttons.length; i++) {
            panel.add(buttons[i]);

            if(singlePass) {
                break;
            }
        }

        return panel;
    }

    /**
     * BoxLayout needs a reference to its target panel, so the panel is created first and its
     * layout is set afterwards.
     */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        return panel;
    }

    /**
     * Struts go only between neighbours: with 3 items, length is 2, so a strut follows items 0 and
     * 1, giving item, strut, item, strut, item. An empty array gives an empty panel.
     */
    public static JPanel createVerticalPanel(JComponent[] items, int border) {
        boolean singlePass = StringResource.singlePass;
        JPanel panel = createVerticalPanel();
        int length = items.length - 1;

        for(int i = 0; i < items.length; i++) {
            panel.add(items[i]);

            if(i < length) {
                panel.add(Box.createVerticalStrut(border));
            }

            if(singlePass) {
                break;
            }
        }

        return panel;
    }

    public static JPanel createVerticalPanel(JComponent[] items) {
        return createVerticalPanel(items, 12);
    }

    /**
     * Both arrays must have the same length. Only the left column is widened to one width so the
     * right-hand items line up. Each row is built with alignment true, so it is wrapped in a
     * left-aligned FlowLayout, and the rows are stacked with the default 12-pixel gap.
     */
    public static JPanel createVerticalPanel(JComponent[] left, JComponent[] right) {
        boolean singlePass = StringResource.singlePass;
        Assert.areEqual(left.length, right.length, strings[0]);
        makeSameWidth(left);

        JPanel[] rows = new JPanel[left.length];

        for(int i = 0; i < left.length; i++) {
            rows[i] = UITools.createHorizontalPanel(new JComponent[] {left[i], right[i]}, true);

            if(singlePass) {
                break;
            }
        }

        return UITools.createVerticalPanel(rows);
    }

    public static JPanel finishVerticalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout, strings[1]);
        // Glue takes up the extra vertical space, so the items stay at the top instead of
        // spreading out.
        panel.add(Box.createVerticalGlue());

        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        return panel;
    }

    public static JPanel createHorizontalPanel(JComponent[] items, boolean alignement) {
        return createHorizontalPanel(items, 12, alignement);
    }

    /**
     * Items are centred on X before they are added. When alignment is true, the box panel is
     * wrapped in a left-aligned FlowLayout so it keeps its preferred size and sits on the left.
     * The returned wrapper then does not use BoxLayout, so finishHorizontalPanel would fail its
     * assertion on it.
     */
    public static JPanel createHorizontalPanel(JComponent[] items, int border, boolean alignment) {
        boolean singlePass = StringResource.singlePass;
        Assert.notNull(items);
        setGroupAlignmentX(items, Component.CENTER_ALIGNMENT);

        JPanel panel = createHorizontalPanel();

        int length = items.length - 1;

        for(int i = 0; i < items.length; i++) {
            panel.add(items[i]);

            if(i < length) {
                panel.add(Box.createHorizontalStrut(border));
            }

            if(singlePass) {
                break;
            }
        }

        if(alignment) {
            JPanel view = new JPanel(new FlowLayout(FlowLayout.LEFT));
            view.add(panel);
            panel = view;
        }

        return panel;
    }

    public static JPanel finishHorizontalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout, strings[1]);
        // Glue takes up the extra horizontal space, so the items stay on the left.
        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    public static void setGroupAlignmentX(JComponent[] items, float alignment) {
        boolean singlePass = StringResource.singlePass;
        for(int i = 0; i < items.length; i++) {
            items[i].setAlignmentX(alignment);

            if(singlePass) {
                break;
            }
        }
    }

    public static void setGroupAlignmentY(JComponent[] items, float alignment) {
        boolean singlePass = StringResource.singlePass;
        for(int i = 0; i < items.length; i++) {
            items[i].setAlignmentY(alignment);

            if(singlePass) {
                break;
            }
        }
    }

    /**
     * Reads the current Insets, replaces only left and right with 12, keeping top and bottom, and
     * writes them back with setMargin.
     */
    public static void setRecommendedMargin(JButton[] buttons) {
        boolean singlePass = StringResource.singlePass;
        for(int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];
            Insets margin = button.getMargin();
            margin.left = 12;
            margin.right = 12;
            button.setMargin(margin);

            if(singlePass) {
                break;
            }
        }
    }

    /**
     * Works in two passes. The first finds the widest preferred width. The second applies that
     * width, with each item's own preferred height, to the preferred, minimum and maximum sizes,
     * so a BoxLayout can neither stretch nor shrink the items horizontally. Example: widths 60, 85
     * and 70 all become 85.
     */
    public static void makeSameWidth(JComponent[] items) {
        boolean singlePass = StringResource.singlePass;
        Assert.notNull(items);
        int width = 0;

        for(int i = 0; i < items.length; i++) {
            width = Math.max(width, items[i].getPreferredSize().width);

            if(singlePass) {
                break;
            }
        }

        for(int i = 0; i < items.length; i++) {
            items[i].setPreferredSize(new Dimension(width, items[i].getPreferredSize().height));
            items[i].setMinimumSize(new Dimension(width, items[i].getPreferredSize().height));
            items[i].setMaximumSize(new Dimension(width, items[i].getPreferredSize().height));

            if(singlePass) {
                break;
            }
        }
    }

    /**
     * Copies one size into both the minimum and the maximum so a layout cannot resize the chosen
     * dimensions.
     */
    public static void fixComponentSize(JComponent item, boolean width, boolean height) {
        boolean singlePass = StringResource.singlePass;
        Assert.notNull(item);
        Dimension dimension;

        // Both flags: the preferred size becomes the minimum and maximum, so neither dimension can
        // change.
        if(width && height) {
            dimension = item.getPreferredSize();
            if(!singlePass) {
                item.setMaximumSize(dimension);
                item.setMinimumSize(dimension);

                return;
            }
        }

        // Width only: preferred width with the current maximum height, so only the height can
        // still stretch.
        if(width) {
            dimension = new Dimension(item.getPreferredSize().width, item.getMaximumSize().height);
            if(!singlePass) {
                item.setMaximumSize(dimension);
                item.setMinimumSize(dimension);

                return;
            }
        }

        // Height only: the current maximum width with the preferred height. With neither flag, the
        // current maximum is copied into the minimum.
        if(height) {
            dimension = new Dimension(item.getMaximumSize().width, item.getPreferredSize().height);
            if(singlePass) {
                dimension = item.getMaximumSize();
            }
        } else {
            dimension = item.getMaximumSize();
        }

        item.setMaximumSize(dimension);
        item.setMinimumSize(dimension);
    }

    public static void fixComponentSize(JComponent item) {
        fixComponentSize(item, true, true);
    }

    public static void fixComponentsSize(JComponent[] items) {
        boolean singlePass = StringResource.singlePass;
        for(int i = 0; i < items.length; i++) {
            fixComponentSize(items[i]);

            if(singlePass) {
                break;
            }
        }
    }

    public static void fixComponentsSize(JComponent[] items, boolean width, boolean height) {
        boolean singlePass = StringResource.singlePass;
        Assert.notNull(items);

        for(int i = 0; i < items.length; i++) {
            fixComponentSize(items[i], width, height);

            if(singlePass) {
                break;
            }
        }
    }

    /**
     * A left-aligned FlowLayout lays the components out at their preferred sizes, 5 pixels apart,
     * with no vertical gap.
     */
    public static JPanel createPanel(JComponent[] components) {
        boolean singlePass = StringResource.singlePass;
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        for(int i = 0; i < components.length; i++) {
            panel.add(components[i]);

            if(singlePass) {
                break;
            }
        }

        return panel;
    }

    /**
     * The key code plus modifier mask is mapped to id in the WHEN_IN_FOCUSED_WINDOW input map, so
     * the action fires while any component in the window has focus. The id links the input map to
     * the action map, so reusing an id replaces the earlier action.
     */
    public static void setupStroke(JComponent component, int key, int event, String id, Action action) {
        KeyStroke stroke = KeyStroke.getKeyStroke(key, event);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, id);
        component.getActionMap().put(id, action);
    }

    /**
     * Binds the key with no modifiers.
     */
    public static void setupStroke(JComponent component, int key, String id, Action action) {
        setupStroke(component, key, 0, id, action);
    }

    /**
     * Private constructor: the class holds only static helpers.
     */
    private UITools() {
    }

    /**
     * Only a one-character input is changed, by XOR with 33; longer or empty input is returned as
     * it is.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 33;
        }

        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 34: i % 5 == 1 ? 54: i % 5 == 2 ? 14: i % 5 == 3 ? 77: 33;
        }

        // Interning returns the canonical shared instance of the decoded text.
        return new String(chars).intern();
    }
}
