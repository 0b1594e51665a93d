/*
 * A tree item that shows one domain's IP access rules in a single-selection table, with button
 * panels and a popup menu for the actions that act on them. The constructor reads the rules from
 * the domain's IP access service descriptor and uses an empty array when the domain has none. It
 * then wraps the rules in an IPAccessRuleTableModel shown by the table. The rules field and the
 * model can differ: refreshRules copies the model's rules into the field, and applyRules pushes
 * the field back into the model. Four actions are disabled at layout time, and the same four are
 * exposed through the static accessors to a TemplateSelectionListener2 registered on the table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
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

public final class DomainRulesPanel extends NamedTreeItem {

    private static final String iconPath;
    private static final Icon icon;

    /**
     * Cached rules that can differ from the model after edits in the table. setRules and
     * refreshRules update this field, and applyRules restores the model from it.
     */
    private IPAccessRule[] rules;
    private final IPAccessRuleTableModel rulesModel;
    private final JTable table;

    private final Action addRuleAction;
    private final Action editRuleAction;
    private final Action importRulesAction;

    private final Action enableRuleAction;
    private final Action disableRuleAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action removeRuleAction;


    /**
     * Filled on first use by loadClass. Only its class loader is needed, to find the icon
     * resource.
     */
    static Class resourceClass;

    /**
     * Filled on the first findRules call from the class name in strings[2], then reused for every
     * later panel.
     */
    static Class ipAccessServiceClass;

    public static boolean debug;

    /**
     * strings[0] and strings[1] are constraints passed to add, strings[2] is a class name for
     * findRules, and strings[3] is the toString text and tab title.
     */
    private static final String strings[];

    static {
        String res[] = new String[4];
        iconPath = decode(toXorChars(""));
        res[0] = decode(toXorChars(""));
        res[1] = decode(toXorChars(""));
        res[2] = decode(toXorChars(""));
        res[3] = decode(toXorChars(""));
        strings = res;

        // This runs in the static initializer, so a class that cannot be found raises
        // NoClassDefFoundError when DomainRulesPanel is first initialized.
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(decode(toXorChars("")))) : resourceClass).getClassLoader()
                .getResource(iconPath), "");
    }


    public DomainRulesPanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        boolean debugState = debug;

        // The rules must be found before the model is built, and the table must exist before the
        // actions that are given it.
        rules = findRules(domain);
        rulesModel = new IPAccessRuleTableModel(this.context, rules);
        table = new JTable(rulesModel);
        addRuleAction = new ApplyIPAccessRulesAction(this.context, this);
        editRuleAction = new TargetAction(this.context, this);

        importRulesAction = new LoadIpRulesAction(this.context, this);
        // The action fields are assigned exactly as written here: the actions given the table act
        // on its selection, and the ones given this panel act on the panel.
        enableRuleAction = new MoveUpAction(this.context, table, true);
        disableRuleAction = new MoveDownAction(this.context, table, true);
        moveUpAction = new AddIpRuleAction2(this.context, table);
        moveDownAction = new EditIpRuleAction(this.context, table);
        removeRuleAction = new RemoveIpRuleAction(this.context, table);

        // initialize rules table
        initTable();
        // initialize layout
        initLayout();

        if (Event.eventToggle)
            debug = !debugState;
    }

    /**
     * Returns the model's current rules, including table edits, not the cached field.
     */
    public IPAccessRule[] getRules() {
        return rulesModel.getRules();
    }

    public void setRules(IPAccessRule[] rules) {
        // A null array is rejected before the cache and model are replaced, so the two stay in
        // step.
        Assert.notNull(rules);
        this.rules = rules;
        rulesModel.setRules(rules);
    }

    public void refreshRules() {
        rules = rulesModel.getRules();
    }

    public void applyRules() {
        // Discards model edits made since the last refreshRules or setRules.
        rulesModel.setRules(rules);
    }

    /**
     * A new popup is built on each call and lists only the add and edit actions, in a plain font.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(addRuleAction);
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addItem);
        JMenuItem editItem = new JMenuItem(editRuleAction);
        editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));
        menu.add(editItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[3];
    }

    private void initTable() {
        // Single selection means the listener and the table-bound actions deal with one row at a
        // time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 get a narrow width of 10, so the model must have at least three columns
        // or getColumn throws.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new TemplateSelectionListener2(this));
    }

    private void initLayout() {
        // The four actions disabled here are the same four handed out by the static accessors. The
        // others keep whatever state their constructors set.
        enableRuleAction.setEnabled(false);
        disableRuleAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        removeRuleAction.setEnabled(false);
        // The table panel becomes a tab titled with the same text toString returns. tabbedPane is
        // inherited.
        tabbedPane.addTab(toString(), createTablePanel());
        add(createMenuButtonsPanel(), strings[1]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, strings[0]);
        panel.add(createRuleButtonsPanel(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createRuleButtonsPanel() {
        JButton buttons[] = {new JButton(moveUpAction), new JButton(moveDownAction),
                new JButton(removeRuleAction)};
        JPanel movePanel = UITools.createButtonsPanel(buttons, 2);
        JButton ruleButtons[] = {new JButton(importRulesAction),
                new JButton(enableRuleAction),
                new JButton(disableRuleAction)};
        JPanel rulePanel = UITools.createButtonsPanel(ruleButtons, 0);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{rulePanel, movePanel}, 17,
                false);
        // A 12-pixel top gap separates the buttons from the table above.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createMenuButtonsPanel() {
        JButton buttons[] = {new JButton(addRuleAction), new JButton(editRuleAction)};
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private IPAccessRule[] findRules(DomainDescriptor domainDescriptor) {
        // The lookup is by Class, and the result is cast to IPAccessServiceDescriptor. A null
        // result is handled on the next line.
        IPAccessServiceDescriptor ipAccessService = (IPAccessServiceDescriptor)
                domainDescriptor.findServiceDescriptor(
                        ipAccessServiceClass == null ? (ipAccessServiceClass = loadClass(strings[2])) : ipAccessServiceClass);
        // An empty array, rather than null, lets the model and table start with no rows.
        return ipAccessService != null ? ipAccessService.getRules() : new IPAccessRule[0];
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // The checked exception is rethrown as NoClassDefFoundError with the cause kept, so
            // the static initializer and findRules need no try block.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // accessors used by the table selection listener
    static JTable getTable(DomainRulesPanel panel) {
        return panel.table;
    }

    static Action getEnableRuleAction(DomainRulesPanel panel) {
        return panel.enableRuleAction;
    }

    static Action getDisableRuleAction(DomainRulesPanel panel) {
        return panel.disableRuleAction;
    }

    static Action getMoveDownAction(DomainRulesPanel panel) {
        return panel.moveDownAction;
    }

    static Action getRemoveRuleAction(DomainRulesPanel panel) {
        return panel.removeRuleAction;
    }

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        // A one-character input gets this extra XOR before the cyclic pass.
        if (ac.length == 1)
            ac[0] ^= 8;
        return ac;
    }

    private static String decode(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Each char is XORed in place with one of five values picked by index modulo 5.
        for (int j = 0; i > j; j++) {
            char c = ac1[j];
            char c1;
            switch (j % 5) {
                case 0:
                default:
                    c1 = '\'';
                    break;

                case 1:
                    c1 = '\013';
                    break;

                case 2:
                    c1 = '6';
                    break;

                case 3:
                    c1 = '(';
                    break;

                case 4:
                    c1 = '\b';
                    break;
            }
            ac1[j] = (char) (c ^ c1);
        }

        return (new String(ac1)).intern();
    }
}
