/*
 * Tree item for a domain. It builds a DomainDescriptorPanel from the descriptor, puts it in the
 * inherited tabbed pane and adds a row of edit and remove buttons below it. The same two Action
 * objects back both the buttons and the popup menu from showMenu, so a change to an action's
 * enabled state or text shows in both places. The description is held twice: the panel holds the
 * text being edited, and the description field holds a saved copy. saveDescription and
 * restoreDescription form a commit/revert pair between the two.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

public final class DomainTab
extends NamedTreeItem {
    /**
     * One icon is shared by all instances and returned by getIcon.
     */
    private static final Icon icon;
    /**
     * Holds the last saved description and starts as the descriptor's value. It changes only
     * through saveDescription.
     */
    private String description;
    private final DomainDescriptorPanel domainPanel;
    private final Action editAction;
    private final Action removeAction;
    /**
     * This is a lazily filled cache of the class whose getResource locates the icon. The static
     * initializer loads the class only while this field is still null.
     */
    static Class iconClass;
    public static int clickCount;
    private static final String[] labels;

    public DomainTab(EventContext eventContext, DomainDescriptor domainDescriptor) {
        // The descriptor is dereferenced here, so a null descriptor throws before any field is
        // set.
        super(eventContext, domainDescriptor.getName());
        int count = clickCount;
        this.description = domainDescriptor.getDescription();
        // this.context was set by the superclass constructor, which has already run.
        this.domainPanel = new DomainDescriptorPanel(this.context, domainDescriptor);
        this.editAction = new ExecuteTaskAction(this.context, this);
        this.removeAction = new ControllerAction(this.context, this);
        // The tab title comes from the panel's toString.
        this.tabbedPane.addTab(this.domainPanel.toString(), this.domainPanel);
        // labels[0] is used as the layout constraint for the button row on this container.
        this.add((Component)this.createButtonsPanel(), labels[0]);
        // Loading the saved copy into the panel makes the displayed and saved descriptions match
        // from the start.
        this.domainPanel.setDescription(this.description);
        if (count != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Returns the panel's current text, which may include edits not yet saved, not the saved copy.
     */
    public String getDescription() {
        return this.domainPanel.getDescription();
    }

    /**
     * Commits the panel's current text as the value that restoreDescription will bring back.
     */
    public void saveDescription() {
        this.description = this.domainPanel.getDescription();
    }

    /**
     * Reverts the panel by overwriting any unsaved edits with the last saved value.
     */
    public void restoreDescription() {
        this.domainPanel.setDescription(this.description);
    }

    /**
     * Each call builds a new popup, shown at x and y relative to component. Both items use the
     * same actions as the buttons.
     */
    public void showMenu(Component component, int x, int y) {
        int count = clickCount;
        JPopupMenu jPopupMenu = new JPopupMenu();
        JMenuItem jMenuItem = new JMenuItem(this.editAction);
        Font font = jMenuItem.getFont();
        // deriveFont(Font.PLAIN) keeps the item's font family and size but drops bold or italic
        // styling.
        jMenuItem.setFont(font.deriveFont(Font.PLAIN));
        jPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(this.removeAction);
        font = jMenuItem.getFont();
        jMenuItem.setFont(font.deriveFont(Font.PLAIN));
        jPopupMenu.add(jMenuItem);
        jPopupMenu.show(component, x, y);
        if (Event.eventToggle) {
            DomainTab.clickCount = count + 1;
        }
    }

    /**
     * getText goes through toString, so it returns the same fixed label for every domain.
     */
    @Override
    public String getText() {
        return this.toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // Every instance returns labels[1] here, whatever its domain name.
        return labels[1];
    }

    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[]{new JButton(this.editAction), new JButton(this.removeAction)};
        JPanel jPanel = UITools.createButtonsPanel(buttons, 2);
        // The empty border adds 12 pixels above the buttons and nothing on the other sides.
        Border border = BorderFactory.createEmptyBorder(12, 0, 0, 0);
        jPanel.setBorder(border);
        return jPanel;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause, so this can be called inside a static initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    static {
        labels = new String[]{DomainTab.decode(DomainTab.toXorChars("")), DomainTab.decode(DomainTab.toXorChars(""))};
        // The icon resource is located with Class.getResource relative to the loaded class, and
        // the result is built once for the whole class.
        icon = new ImageIcon((iconClass == null ? (iconClass = DomainTab.loadClass(DomainTab.decode(DomainTab.toXorChars("")))) : iconClass).getResource(DomainTab.decode(DomainTab.toXorChars(""))), "");
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x5E. Other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x5E);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        // The key cycles with i % 5, so indices 1, 6 and 11 all use 100. Each character is
        // replaced in the given array.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so equal strings share one instance.
        return new String(chars).intern();
    }
}
