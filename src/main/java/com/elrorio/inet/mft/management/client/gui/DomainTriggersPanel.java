/*
 * Shows a domain's triggers as a tree item with two tabs: an editable trigger table and a service
 * list panel, with a row of buttons below. The constructor reads the trigger array from the
 * domain's event service descriptor and feeds it to a TriggerTableModel. It then wraps the table
 * in actions for adding, duplicating, editing, deleting and moving rows. Three of those actions
 * start disabled, and a SelectionEnablingListener built with this panel watches the table
 * selection; the static accessors let other classes in the package reach the table and those three
 * actions. loadTriggers and saveTriggers copy between the triggers field and the model, so a
 * snapshot taken by one can be put back by the other.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class DomainTriggersPanel extends NamedTreeItem {

    /**
     * Classpath resource name of the tree icon, resolved against a class loader in the static
     * initializer.
     */
    private static final String iconPath;
    private static final Icon icon;
    /**
     * Snapshot of the trigger list, set from the descriptor at construction and by loadTriggers,
     * and written back into the model by saveTriggers. The live, edited list is held by
     * tableModel.
     */
    private Trigger[] triggers;
    private final TriggerTableModel tableModel;
    private final JTable triggerTable;
    private final Action newAction;
    private final Action editAction;
    private final Action importAction;
    private final Action exportAction;
    private final Action moveUpAction;
    private final Action deleteAction;
    private final Action copyAction;
    private final Action pasteAction;
    private final ServiceListPanel triggerLogPanel;
    /**
     * Class objects loaded lazily through loadClass on first use and reused after that.
     */
    static Class rpClass;
    static Class eventServiceClass;

    /**
     * Text table: entries 0 and 1 serve as BorderLayout constraint names, entry 2 is the item and
     * tab title, and entry 3 is the class name of the event service to look up.
     */
    private static final String[] strings;

    static {
        String[] texts = new String[4];
        iconPath = unmask(mask(""));
        texts[0] = unmask(mask(""));
        texts[1] = unmask(mask(""));
        texts[2] = unmask(mask(""));
        texts[3] = unmask(mask(""));
        strings = texts;
        // Runs once at class initialization, while rpClass is still null, so the class is loaded
        // by name and its class loader resolves iconPath to the icon image.
        icon = new ImageIcon((rpClass == null
                ? (rpClass = loadClass(unmask(mask(""))))
                : rpClass).getClassLoader().getResource(iconPath), "");
    }

    /**
     * Order matters: the table must exist before the actions that receive it, and every action
     * must exist before layoutTabs wraps them in buttons. this.context is usable here because the
     * superclass constructor has set it.
     */
    public DomainTriggersPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        this.triggers = findTriggers(descriptor);
        this.tableModel = new TriggerTableModel(this.context, triggers);
        this.triggerTable = new JTable(tableModel);
        this.newAction = new SaveTriggersAction(this.context, this);
        this.editAction = new ReloadAction2(this.context, this);
        this.importAction = new MoveUpAction(this.context, triggerTable, true);
        this.exportAction = new MoveDownAction(this.context, triggerTable, true);
        this.moveUpAction = new AddTriggerAction(this.context, triggerTable);
        this.deleteAction = new DuplicateTriggerAction(this.context, triggerTable);
        // The duplicate, edit and delete actions start disabled because the table begins with no
        // selected row; the listener registered in configureTable is given this panel, which
        // exposes these actions through the static accessors.
        this.deleteAction.setEnabled(false);
        this.copyAction = new EditTriggerAction(this.context, triggerTable);
        this.copyAction.setEnabled(false);
        this.pasteAction = new DeleteTriggerAction(this.context, triggerTable);
        this.pasteAction.setEnabled(false);
        this.triggerLogPanel = new ServiceListPanel(this.context);
        configureTable();
        layoutTabs();
    }

    /**
     * Returns the model's current list, including unsaved edits, not the triggers snapshot.
     */
    public Trigger[] getTriggers() {
        return tableModel.getTriggers();
    }

    /**
     * Copies the model's list into the snapshot field; a later saveTriggers writes that snapshot
     * back and drops any edits made in between.
     */
    public void loadTriggers() {
        triggers = tableModel.getTriggers();
    }

    public void saveTriggers() {
        tableModel.setTriggers(triggers);
    }

    /**
     * Builds a new popup on each call with the same two actions as the bottom button row, in plain
     * font, and shows it at x, y relative to component.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(newAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);
        item = new JMenuItem(editAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);
        popupMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Also used as the triggers tab title in layoutTabs, and getText returns it.
     */
    public String toString() {
        return strings[2];
    }

    /**
     * Column indexes 1 and 3 get custom renderers, so the model must expose at least four columns
     * or getColumn throws.
     */
    private void configureTable() {
        triggerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        triggerTable.getTableHeader().setReorderingAllowed(false);
        triggerTable.getColumnModel().getColumn(1).setCellRenderer(new TitledServicePanel());
        triggerTable.getColumnModel().getColumn(3).setCellRenderer(new DefaultTreePanel());
        triggerTable.getSelectionModel().addListSelectionListener(new SelectionEnablingListener(this));
    }

    /**
     * Looks up the service descriptor whose class is named by strings[3]. A domain without one
     * yields an empty array, so the table model never receives null from here.
     */
    private Trigger[] findTriggers(DomainDescriptor domain) {
        EventServiceDescriptor serviceDescriptor = (EventServiceDescriptor) domain.findServiceDescriptor(
                eventServiceClass == null ? (eventServiceClass = loadClass(strings[3])) : eventServiceClass);
        return serviceDescriptor != null ? serviceDescriptor.getTriggers() : new Trigger[0];
    }

    /**
     * tabbedPane comes from the superclass; the buttons for newAction and editAction go under the
     * whole item, with strings[0] as the layout constraint.
     */
    private void layoutTabs() {
        tabbedPane.addTab(toString(), createTriggersTab());
        tabbedPane.addTab(triggerLogPanel.toString(), triggerLogPanel);

        add(createMenuButtonsPanel(), strings[0]);
    }

    private JComponent createTriggersTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane pane = new JScrollPane(triggerTable);
        panel.add(pane, strings[1]);
        panel.add(createTableButtonsPanel(), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Places the four row buttons and, to their left, the two buttons built on importAction and
     * exportAction in one row anchored west, with 12 pixels of space above.
     */
    private JPanel createTableButtonsPanel() {
        JButton[] buttons = new JButton[]{
                new JButton(moveUpAction),
                new JButton(deleteAction),
                new JButton(copyAction),
                new JButton(pasteAction),
        };
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 2);

        buttons = new JButton[]{
                new JButton(importAction),
                new JButton(exportAction),
        };
        JPanel ioButtonsPanel = UITools.createButtonsPanel(buttons, 0);

        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{
                ioButtonsPanel, buttonsPanel}, GridBagConstraints.WEST, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createMenuButtonsPanel() {
        JButton[] buttons = new JButton[]{
                new JButton(newAction),
                new JButton(editAction),
        };
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the cause, so
     * static and field initializers can call this without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Package-level accessors to private state of a given panel.
     */
    static JTable getTable(DomainTriggersPanel panel) {
        return panel.triggerTable;
    }

    static Action getDeleteAction(DomainTriggersPanel panel) {
        return panel.deleteAction;
    }

    static Action getCopyAction(DomainTriggersPanel panel) {
        return panel.copyAction;
    }

    static Action getPasteAction(DomainTriggersPanel panel) {
        return panel.pasteAction;
    }

    // Applies the extra mask used for single-character strings.
    private static char[] mask(String text) {
        char[] chars = text.toCharArray();
        // Only arrays of length one are changed; longer and empty arrays pass through untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes a stored string with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            // The key cycles with position: index 7 gives 7 % 5 = 2, so key 73, and index 10
            // starts the cycle again with 16.
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // The array is overwritten in place; interning makes equal results share one String
        // instance.
        return new String(chars).intern();
    }

}
