/*
 * Builds the tree-item editor for one service of a domain. The constructor takes the first
 * descriptor the domain returns for a set of classes resolved by name. It gathers editor handlers
 * by dispatching a ClassEvent, sorts them, and wraps them in a ServiceEditorPanel shown as a tab
 * with two buttons below. selectedService is a working copy: readServiceFromPanel and
 * writeServiceToPanel move it between field and editor, and getService hands out the editor's
 * descriptor only when the editor reports valid input. Class references sit in static fields,
 * filled on first use through loadClass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Represents a single domain service editor in tree view.
 */
public class DomainServicePanel extends NamedTreeItem {

    private static final String titleKey = decode(toXorChars(""));
    private static final String descriptionKey = decode(toXorChars(""));
    /**
     * Filled once in the static initializer; indices 0 to 7 name classes to load, 8 is the layout
     * constraint for the button panel and 9 is the first argument of the editor panel.
     */
    private static final String[] lookupStrings;
    private static final Icon icon;

    /**
     * Null when the domain returns no matching descriptor; that null then reaches setDescriptor
     * unchanged.
     */
    private ServiceDescriptor selectedService;
    private final ServiceEditorPanel serviceList;
    /**
     * The same two Action objects back both the buttons and every popup menu, so their state is
     * shared between them.
     */
    private final Action addAction;
    private final Action removeAction;
    public static int menuOpenCount;

    // class references resolved lazily by name
    static Class resourceClass;
    /**
     * Each of these stays null until first needed; the ternary at its use site loads it with
     * loadClass and stores it for later calls.
     */
    static Class loaderClass;
    static Class primaryClass;
    static Class secondaryClass;
    static Class tertiaryClass;
    static Class quaternaryClass;
    static Class quinaryClass;
    static Class senaryClass;
    static Class septenaryClass;
    static Class itemClass;

    /**
     * Order matters: findService runs first, the editors are sorted before the editor panel is
     * built, and setDescriptor is called last, after the tab and the button panel are in place.
     */
    public DomainServicePanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        int oldCount = menuOpenCount;
        selectedService = findService(domain);
        ClassEvent event = new ClassEvent(this.context, domain.getName(),
                loaderClass == null ? (loaderClass = loadClass(lookupStrings[7])) : loaderClass);
        // The handlers that answer the dispatched event become the editors listed in the panel.
        ServiceEditor[] editors = event.dispatch().getHandlers();
        // Sorts the handler array in place before it is passed to ServiceEditorPanel.
        Arrays.sort(editors, new TypeOrderComparator(this));
        serviceList = new ServiceEditorPanel(lookupStrings[9],
                new StringResource(this.context, titleKey).toString(),
                new StringResource(this.context, descriptionKey).toString(), editors, true);
        serviceList.applyBorder();
        addAction = new ServiceAction(this.context, this);
        removeAction = new RefreshAction(this.context, this);
        tabbedPane.addTab(serviceList.toString(), serviceList);
        add(createButtonPanel(), lookupStrings[8]);
        serviceList.setDescriptor(selectedService);
        if (oldCount != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Yields null, not a partly filled descriptor, when the editor's own check fails, so callers
     * must test for null.
     */
    public ServiceDescriptor getService() {
        return serviceList.isCorrect() ? serviceList.getDescriptor() : null;
    }

    /**
     * Copies the editor's descriptor into the working copy without the validity check that
     * getService applies.
     */
    public void readServiceFromPanel() {
        selectedService = serviceList.getDescriptor();
    }

    /**
     * Puts the working copy back into the editor, replacing whatever is currently shown there.
     */
    public void writeServiceToPanel() {
        serviceList.setDescriptor(selectedService);
    }

    /**
     * Builds a new popup on each call with both shared actions and shows it at x, y relative to
     * component.
     */
    public void showMenu(Component component, int x, int y) {
        int oldCount = menuOpenCount;
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(addAction);
        // deriveFont(Font.PLAIN) keeps the item's font family and size but clears any bold or
        // italic style.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);
        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(removeItem);
        popupMenu.show(component, x, y);
        if (Event.eventToggle) {
            menuOpenCount = oldCount + 1;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Resets the editor panel before the superclass teardown runs.
     */
    public void destroy() {
        serviceList.reset();
        super.destroy();
    }

    /**
     * Text comes from the editor panel, so getText and the tab title added in the constructor
     * match.
     */
    public String toString() {
        return serviceList.toString();
    }

    private JPanel createButtonPanel() {
        // create buttons panel
        JButton[] buttons = new JButton[2];
        buttons[0] = new JButton(addAction);
        buttons[1] = new JButton(removeAction);
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, SwingConstants.LEFT);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Asks the domain for descriptors of seven classes, taken from lookupStrings indices 0, 6, 5,
     * 2, 3, 1 and 4 in that order, and keeps the first result; an empty result gives null.
     */
    private ServiceDescriptor findService(DomainDescriptor domain) {
        ServiceDescriptor descriptor = null;
        Class[] classes = new Class[]{
                primaryClass == null ? (primaryClass = loadClass(lookupStrings[0])) : primaryClass,
                secondaryClass == null ? (secondaryClass = loadClass(lookupStrings[6])) : secondaryClass,
                tertiaryClass == null ? (tertiaryClass = loadClass(lookupStrings[5])) : tertiaryClass,
                quaternaryClass == null ? (quaternaryClass = loadClass(lookupStrings[2])) : quaternaryClass,
                quinaryClass == null ? (quinaryClass = loadClass(lookupStrings[3])) : quinaryClass,
                senaryClass == null ? (senaryClass = loadClass(lookupStrings[1])) : senaryClass,
                septenaryClass == null ? (septenaryClass = loadClass(lookupStrings[4])) : septenaryClass};
        ServiceDescriptor[] descriptors = domain.findServiceDescriptors(classes);
        if (descriptors.length > 0) {
            descriptor = descriptors[0];
        }
        return descriptor;
    }

    static {
        // Runs once at class load: fills the ten lookup strings, then loads the tree icon as a
        // class-path resource found through resourceClass. If that class cannot be found,
        // loadClass throws and class initialization fails.
        String[] result = new String[10];
        result[0] = decode(toXorChars(""));
        result[1] = decode(toXorChars(""));
        result[2] = decode(toXorChars(""));
        result[3] = decode(toXorChars(""));
        result[4] = decode(toXorChars(""));
        result[5] = decode(toXorChars(""));
        result[6] = decode(toXorChars(""));
        result[7] = decode(toXorChars(""));
        result[8] = decode(toXorChars(""));
        result[9] = decode(toXorChars(""));
        lookupStrings = result;
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(decode(toXorChars(""))))
                : resourceClass).getResource(decode(toXorChars(""))), "");
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause attached,
     * so the ternaries and the static initializer need no try block.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input has its char XORed with 121; longer input is returned unchanged
     * and then passed to decode.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 121);
        return cs;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, so the five keys repeat every five
     * chars; for example, index 7 gives 7 % 5 = 2 and selects 126. The result is interned, so
     * equal strings share one instance.
     */
    private static String decode(char[] cs) {
        char[] chars = cs;
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ switch (i % 5) {
            case 0 -> 52;
            case 1 -> 12;
            case 2 -> 126;
            case 3 -> 103;
            default -> 121;
        });
        return new String(chars).intern();
    }
}
