/*
 * A Swing panel for editing an ordered list of IP access rules, shown in a single-selection table
 * with buttons to add, edit, remove and reorder rules. The rules live in an IpAccessRuleTableModel
 * built from the array given at construction and read back with getRules. The table's selection
 * listener is a ButtonStateListener built from this panel. It reaches the table and the actions
 * through the static package accessors at the end of the class. Only the add action starts
 * enabled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public final class IpAccessRulePanel extends ContextPanel {
    public static boolean guard;
    
	private final IpAccessRuleTableModel accessRuleModel;
	private final JTable ruleTable;
    private final Action importAction;
    private final Action exportAction;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction; 
    // Shared flag, flipped on construction while Event.a is set
    public static boolean toggled;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};
    
    public IpAccessRulePanel(EventContext context, IPAccessRule[] rules) {
        super(context);
        // The static flag is copied first and written back inverted only when Event.a is true.
        boolean toggled = IpAccessRulePanel.toggled;
        // Uses the context field set by ContextPanel, not the constructor argument.
        accessRuleModel = new IpAccessRuleTableModel(this.context, rules);
        ruleTable = new JTable(accessRuleModel);
        // importAction holds a MoveUpAction and exportAction a MoveDownAction; the accessors
        // expose them under those names.
        importAction = new MoveUpAction(this.context, ruleTable, true);
        exportAction = new MoveDownAction(this.context, ruleTable, true);
        addAction = new AddIpRuleAction(this.context, ruleTable);
        editAction = new EditIpAccessRuleAction(this.context, ruleTable);
        removeAction = new RemoveIpRuleAction2(this.context, ruleTable);
        // All actions exist before initTable installs the listener that reaches them. initActions
        // comes after initTable because it places the finished table in the layout.
        initTable();
        initActions();
        if (Event.a) {
            IpAccessRulePanel.toggled = !toggled;
        }
    }
    
    public IPAccessRule[] getRules() {
        return accessRuleModel.getRules();
    }
    
    public String toString() {
        // Returns a fixed string no matter which rules the panel holds.
        return strings[0];
    }
    
    private void initTable() {
        ruleTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ruleTable.setIntercellSpacing(new Dimension(0, 0));
        ruleTable.getTableHeader().setReorderingAllowed(false);
        TableColumnModel columnModel = ruleTable.getColumnModel();
        // Columns 0 and 2 are narrowed to 10 pixels minimum and preferred, so the model needs at
        // least three columns or getColumn throws.
        columnModel.getColumn(0).setMinWidth(10);
        columnModel.getColumn(0).setPreferredWidth(10);
        columnModel.getColumn(2).setMinWidth(10);
        columnModel.getColumn(2).setPreferredWidth(10);
        ruleTable.getSelectionModel().addListSelectionListener(new ButtonStateListener(this));
    }
    
    private void initActions() {
        // With no row selected yet, only the add action is left enabled.
        importAction.setEnabled(false);
        exportAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        // A 12-pixel vertical gap separates the table from the button row.
        setLayout(new BorderLayout(0, 12));
        // strings[1] and strings[2] serve as the BorderLayout constraints for the table and the
        // buttons.
        add(new JScrollPane(ruleTable), strings[1]);
        add(createButtonsPanel(), strings[2]);
        setBorder(UITools.createRecommendedBorder());
    }
    
    private JPanel createButtonsPanel() {
        // Add, edit and remove form one group. The move actions form another, placed first in the
        // horizontal panel.
        JPanel buttons = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction), new JButton(removeAction)}, 2);
        JPanel importExportPanel = UITools.createButtonsPanel(new JButton[]{new JButton(importAction), new JButton(exportAction)}, 0);
        return UITools.createHorizontalPanel(new JComponent[]{importExportPanel, buttons}, 17, false);
    }
    
    /**
     * Package-level accessors that let ButtonStateListener reach the panel's private table and
     * actions.
     */
    static JTable getTable(IpAccessRulePanel panel) {
        return panel.ruleTable;
    }
    
    static Action getImportAction(IpAccessRulePanel panel) {
        return panel.importAction;
    }
    
    static Action getExportAction(IpAccessRulePanel panel) {
        return panel.exportAction;
    }
    
    static Action getEditAction(IpAccessRulePanel panel) {
        return panel.editAction;
    }
    
    static Action getRemoveAction(IpAccessRulePanel panel) {
        return panel.removeAction;
    }
    
    /**
     * XORs the character only when the input has exactly one character.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
