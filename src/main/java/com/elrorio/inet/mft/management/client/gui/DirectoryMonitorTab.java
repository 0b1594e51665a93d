/*
 * Shows the groups of one named item in a sortable single-selection table, with add, edit, delete
 * and move-accounts actions offered both as buttons and in a popup menu. The constructor builds
 * the actions around the shared table and GroupTableModel, registers the tab with the event
 * context for two listener types, and loads the groups at once through handleEvent.
 * onDescriptorEvent answers group requests for this name from the table model, and destroy
 * unregisters the same two types. Texts, resource names and class names come from a strings table
 * filled by prepareKey and decryptString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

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

/**
 * Tab for viewing and managing groups.
 */
public final class DirectoryMonitorTab extends NamedTreeItem implements DescriptorEventHandler, TaskEventHandler2 {
    public static boolean toggled;

    /**
     * Set once in the static block from a resource looked up beside a class loaded by name.
     */
    private static final Icon ICON;

    private final GroupTableModel tableModel = new GroupTableModel(context);
    private final JTable table = new JTable();
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action scanAction;

    /**
     * Entries are read by index: 0 and 4 are layout constraints for panel.add, 1 is the tab text,
     * and 2 and 3 are the class names bound in the context.
     */
    private static final String[] strings = {
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey(""))};

    static {
        // Runs at class initialisation; if the named class is missing, loadClass raises
        // NoClassDefFoundError.
        ICON = new ImageIcon(loadClass(decryptString(prepareKey(""))).getResource(decryptString(prepareKey(""))), "");
    }

    /**
     * Creates new instance.
     *
     * @param context context
     * @param name    item name
     */
    public DirectoryMonitorTab(EventContext context, String name) {
        super(context, name);
        addAction = new GroupAddAction(this.context, name, tableModel);
        editAction = new EditGroupAction(this.context, name, table, tableModel);
        // Edit, delete and move start disabled because a freshly built table has no selected row.
        editAction.setEnabled(false);
        deleteAction = new DeleteGroupAction(this.context, name, table, tableModel);
        deleteAction.setEnabled(false);
        scanAction = new MoveAccountsToGroupAction(this.context, table, name, tableModel);
        scanAction.setEnabled(false);
        configureTable();
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[4]);
        // Registers for both types before the first load; destroy must unbind the same two.
        this.context.bind(loadClass(strings[3]), this);
        this.context.bind(loadClass(strings[2]), this);
        // Triggers the initial load directly through this handler, with an event built from the
        // tab's name.
        handleEvent(new FileEvent(this.context, this.name));
    }

    @Override
    public void onDescriptorEvent(GroupEvent event) {
        // Only requests for this tab's name are answered, and the answer is written into the event
        // itself.
        if (!event.getName().equals(name)) {
            return;
        }
        event.setGroups(tableModel.getGroups());
    }

    @Override
    public void handleEvent(FileEvent event) {
        if (!event.getMessage().equals(name)) {
            return;
        }
        // Loads synchronously; any Throwable, errors included, is reported as an ErrorEvent and
        // the table keeps its previous groups.
        try {
            Group[] groups = new GroupLoadTask(context, name).execute7().getGroups();
            tableModel.setGroups(groups);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    @Override
    public void showMenu(Component source, int x, int y) {
        // A new menu is built on each call, and its items wrap the same Action objects as the
        // buttons, so their enabled state matches the buttons.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addMenuItem = new JMenuItem(addAction);
        addMenuItem.setFont(addMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addMenuItem);
        JMenuItem editMenuItem = new JMenuItem(editAction);
        editMenuItem.setFont(editMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(editMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(deleteAction);
        deleteMenuItem.setFont(deleteMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(deleteMenuItem);
        // The separator sets the move action apart from add, edit and delete.
        menu.addSeparator();
        JMenuItem scanMenuItem = new JMenuItem(scanAction);
        scanMenuItem.setFont(scanMenuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(scanMenuItem);
        menu.show(source, x, y);
    }

    @Override
    public String getText() {
        // Same text as the tab title added in the constructor.
        return toString();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public void destroy() {
        // Must match the two bind calls in the constructor.
        context.unbind(loadClass(strings[3]), this);
        context.unbind(loadClass(strings[2]), this);
    }

    public String toString() {
        return strings[1];
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows tableModel through a TableSorter attached to the header.
        table.setModel(new TableSorter(tableModel, table.getTableHeader()));
        // The listener is given the tab itself; the static accessors below give package code the
        // table and the three initially disabled actions.
        table.getSelectionModel().addListSelectionListener(new RowSelectionEnabler(this));
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
            new JButton(addAction), new JButton(editAction), new JButton(deleteAction)}, 2);
        // The move button gets its own panel, apart from the other three buttons.
        JPanel scanButtonPanel = UITools.createButtonsPanel(new JButton[]{new JButton(scanAction)}, 0);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{scanButtonPanel, buttonsPanel},
            17, false);
        // Adds 12 pixels of empty space above the buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as cause, so the static block and the constructor need no handler.
     */
    static Class loadClass(String s){
        try{
            return Class.forName(s);}
            catch(ClassNotFoundException cnfe){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    static JTable getTable(DirectoryMonitorTab tab) {
        return tab.table;
    }

    static Action getEditAction(DirectoryMonitorTab tab) {
        return tab.editAction;
    }

    static Action getDeleteAction(DirectoryMonitorTab tab) {
        return tab.deleteAction;
    }

    static Action getScanAction(DirectoryMonitorTab tab) {
        return tab.scanAction;
    }

    /**
     * Same scheme as the panel's helper but with 53: only a one-character input is changed.
     */
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 53;
        return chars;
        }

        /**
         * XORs each character in place with 103, 65, 117, 67 or 53 by position modulo 5 and
         * returns the interned string.
         */
        private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
        chars[i] ^= switch (i % 5) {
        case 0 -> 103;
        case 1 -> 65;
        case 2 -> 117;
        case 3 -> 67;
        
        case 4 -> 53;
        default -> 53;
        };
        }
        return new String(chars).intern();
        }

    }
