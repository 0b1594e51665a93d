/*
 * Edits a list of strings in a single-selection JTable backed by StringListTableModel, with five
 * actions shown as buttons below the table. All actions are created over the same table. A
 * selection listener enables four of them only while a row is selected, while the AddRowAction
 * held in moveUpAction stays enabled throughout. getItems returns the model's current strings, so
 * callers read the result after editing is finished.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class StringListPanel2 extends ContextPanel {

    private final StringListTableModel tableModel;
    private final JTable table;
    private final Action addAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action clearAction;

    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public StringListPanel2(EventContext context, String[] items) {
        super(context);
        tableModel = new StringListTableModel(this.context, items);
        table = new JTable(tableModel);
        // Field names differ from the actions they hold: addAction and removeAction hold the
        // move-up and move-down actions, moveUpAction adds, moveDownAction edits and clearAction
        // removes. The enabling logic and the button layout below use the field names, so keep
        // this mapping in mind when changing either.
        addAction = new MoveUpAction(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);
        moveUpAction = new AddRowAction(this.context, table);
        moveDownAction = new EditRowAction(this.context, table);
        clearAction = new RemoveRowAction(this.context, table);
        configureTable();
        layoutComponents();
    }

    public String[] getItems() {
        return tableModel.getItems();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension());
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // A selected row of -1 means no row is selected. Events with
                    // getValueIsAdjusting true are skipped, so a mouse drag updates the buttons
                    // once, when it ends.
                    boolean rowSelected = table.getSelectedRow() != -1;
                    addAction.setEnabled(rowSelected);
                    removeAction.setEnabled(rowSelected);
                    moveDownAction.setEnabled(rowSelected);
                    clearAction.setEnabled(rowSelected);
                }
            }
        });
    }

    private void layoutComponents() {
        // The four selection-dependent actions start disabled because the table begins with no
        // selection and the listener fires only on a change.
        addAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        clearAction.setEnabled(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[1]);
        add(createButtonPanel(), strings[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // The add, edit and remove buttons sit in one row. The two move buttons go in a separate
        // panel created with axis 0, which is BoxLayout.X_AXIS.
        JPanel rowButtons = UITools.createButtonsPanel(new JButton[]{new JButton(moveUpAction), new JButton(moveDownAction), new JButton(clearAction)}, BoxLayout.LINE_AXIS);
        JPanel actionButtons = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(removeAction)}, 0);
        JPanel combined = UITools.createHorizontalPanel(new JComponent[]{actionButtons, rowButtons}, 17, false);
        // The 12-pixel empty top border separates the combined button panel from the table above
        // it.
        combined.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return combined;
    }

    // Single-character constants carry an extra mask on their only character.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // With the index-0 key 89, a one-character constant is XORed by 0x57 ^ 89 = 14 in
            // total.
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
