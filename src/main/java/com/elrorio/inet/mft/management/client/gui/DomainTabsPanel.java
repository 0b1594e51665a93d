/*
 * Tree item for a domain that shows two tabs, an account template overview and an object table,
 * both backed by one template model built from the domain's account template service descriptor.
 * The static initializer loads the shared icon as a resource relative to a class looked up by
 * name. The popup menu offers the overview tab's new and duplicate actions. destroy unbinds the
 * overview tab's events before the superclass teardown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainTabsPanel extends NamedTreeItem {

    private final AccountTemplatesPanel overviewTab;
    private final ObjectTablePanel      detailTab;

    private static final Icon icon;

    /**
     * Index 0 is the class name used to find the service descriptor, and index 1 is the item's
     * display text.
     */
    private static final String[] strings = {
        decode(toXorChars("")), decode(toXorChars("")),
    };

    static {
        // the class is loaded by name once and cached
        icon = new ImageIcon((DomainTabsPanel.iconOwnerClass == null
                ? (DomainTabsPanel.iconOwnerClass = loadClass(decode(toXorChars(""))))
                : DomainTabsPanel.iconOwnerClass).getResource(decode(toXorChars(""))), "");
    }
    
    public DomainTabsPanel(EventContext eventContext, DomainDescriptor dd) {
        super(eventContext, dd.getName());

        // One model is shared, so both tabs show the same template list.
        AccountTemplateTableModel model = createTemplateModel(dd);

        overviewTab = new AccountTemplatesPanel(eventContext, dd.getName(), model);
        detailTab = new ObjectTablePanel(eventContext, dd.getName(), model);

        // Each tab is titled by its panel's toString.
        tabbedPane.addTab(overviewTab.toString(), overviewTab);
        tabbedPane.addTab(detailTab.toString(), detailTab);
    }

    public void showMenu(Component c, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(overviewTab.getNewAction());
        // Deriving a PLAIN font makes the items use the plain style regardless of the menu's
        // default font style.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        popupMenu.addSeparator();

        menuItem = new JMenuItem(overviewTab.getDuplicateAction());
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        popupMenu.show(c, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[1];
    }

    public void destroy() {
        // Events are unbound before super.destroy so the overview tab no longer reacts once the
        // item is torn down.
        overviewTab.unbindEvents();

        super.destroy();
    }

    private AccountTemplateTableModel createTemplateModel(DomainDescriptor dd) {
        AccountTemplateTableModel model = new AccountTemplateTableModel(context);

        // The descriptor class is looked up by name on the first call and cached in a static field
        // for later calls.
        AccountTemplateServiceDescriptor atsd = (AccountTemplateServiceDescriptor) dd.findServiceDescriptor(
                serviceDescriptorClass == null
                        ? (serviceDescriptorClass = loadClass(strings[0]))
                        : serviceDescriptorClass);
        // A domain without this service falls back to a freshly constructed descriptor, so the
        // model is always given templates from some descriptor.
        if (atsd == null) {
            atsd = new AccountTemplateServiceDescriptor();
        }

        model.setTemplates(atsd.getTemplates());
        return model;
    }

    /**
     * Package-visible caches for classes loaded by name; each is null until first use.
     */
    static Class iconOwnerClass;
    static Class serviceDescriptorClass;

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError with the cause kept, so a missing
     * class surfaces as an Error without a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed, XORed with 0x50.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x50);
        }
        return chars;
    }

    /**
     * XORs each char in place with a five-value key chosen by index mod 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x5f : i % 5 == 1 ? 0x9 : i % 5 == 2 ? 0x39 : i % 5 == 3 ? 0x17 : 0x50));
        }
        return String
            .valueOf(chars)
            .intern();
    }
}
