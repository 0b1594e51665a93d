/*
 * Provides a single-selection table whose rows the user can move up or down through two actions.
 * The actions call back into the table. The table asks its `Model` to swap the row, then moves the
 * selection with it. The resulting selection event runs `valueChanged`, which enables or disables
 * each action according to where the selected row now sits. The model therefore owns the row
 * order, and the table only keeps the selection and the action states in step with it.
 */
package com.elrorio.util.gui.elements;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.AbstractAction;

public class OrderedTable extends JTable implements ListSelectionListener {

    /**
     * Kept with its own type, besides the `TableModel` held by `JTable`, so that `rowUp` and
     * `rowDown` can be called.
     */
    private final OrderedTable.Model model;
    private final OrderedTable.RowUpAction rowUpAction;
    private final OrderedTable.RowDownAction rowDownAction;

    public OrderedTable(OrderedTable.Model model) {
        super(model);
        this.model = model;
        // The actions must exist before `compose` runs, because `compose` disables them.
        rowUpAction = new OrderedTable.RowUpAction(this);
        rowDownAction = new OrderedTable.RowDownAction(this);
        compose();
    }

    /**
     * `JTable` listens to its own selection model, so this runs on every selection change. For
     * example, with 3 rows: row 0 enables only down, row 1 enables both, row 2 enables only up,
     * and no selection (-1) disables both. The call to `super` keeps the table's own selection
     * repaint.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        int row = getSelectedRow();
        rowUpAction.setEnabled(row > 0);
        rowDownAction.setEnabled((0 <= row) && (row < (getRowCount() - 1)));
    }

    public OrderedTable.RowUpAction getRowUpAction() {
        return rowUpAction;
    }

    public OrderedTable.RowDownAction getRowDownAction() {
        return rowDownAction;
    }

    /**
     * Only the minimum and preferred widths are set, so the user can still widen the column. The
     * index counts columns in the column model.
     */
    public void setColumnWidth(int column, int width) {
        TableColumn col = getColumnModel().getColumn(column);
        col.setMinWidth(width);
        col.setPreferredWidth(width);
    }

    private void compose() {
        // Single selection makes `getSelectedRow` the only selected row, which the move methods
        // rely on. Turning off header reordering keeps column indices fixed for `setColumnWidth`.
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        getTableHeader().setReorderingAllowed(false);
        rowUpAction.setEnabled(false);
        rowDownAction.setEnabled(false);
    }

    /**
     * The model is moved first, then the selection follows the row to its new place. For example,
     * if row 2 is selected, `rowUp(2)` is called and row 1 becomes selected, which in turn re-runs
     * `valueChanged`. With nothing selected or row 0 selected, nothing happens.
     */
    void moveRowUp() {
        int row = getSelectedRow();
        if (row > 0) {
            model.rowUp(row);
            getSelectionModel().setSelectionInterval(row - 1, row - 1);
        }
    }

    /**
     * The last row, or no selection, leaves the table unchanged. For example, with 4 rows and row
     * 1 selected, `rowDown(1)` is called and row 2 becomes selected.
     */
    void moveRowDown() {
        int row = getSelectedRow();
        if ((0 <= row) && (row < (getRowCount() - 1))) {
            model.rowDown(row);
            getSelectionModel().setSelectionInterval(row + 1, row + 1);
        }
    }

    /**
     * Implementations must move the row at `index` by one place in the matching direction. The
     * table calls `rowUp` only with `index` greater than 0, and `rowDown` only with `index` below
     * the last row. The display updates only if the implementation fires table model events.
     */
    public interface Model extends TableModel {

        void rowUp(int index);

        void rowDown(int index);
    }

    /**
     * Starts disabled. Its enabled state is then set by the owning table on each selection change.
     */
    public static class RowDownAction extends AbstractAction {

        private final OrderedTable table;
        private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars(""))};

        public RowDownAction(OrderedTable table) {
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {
            table.moveRowDown();
        }

        /**
         * Unlike `ContextAction`, the name is stored as given and not looked up as a resource. The
         * mnemonic character is stored as its `Integer` code.
         */
        public void initLabels(String nameKey, char mnemonicKey) {
            putValue(LABELS[0], nameKey);
            putValue(LABELS[1], new Integer(mnemonicKey));
        }

        /**
         * A one-character input gets this XOR and then another at index 0 in `decode`.
         */
        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0]^0x5D);
            }
            return chars;
        }

        /**
         * Each character is XORed with a key picked by its position modulo 5. This nested class
         * uses its own keys.
         */
        private static String decode(char[] chars) {
            for (int index = 0; chars.length > index; index++) {
                switch (index % 5) {                
                    case 0:
                        chars[index] = (char)(chars[index]^0x78);
                        break;

                    case 1:
                        chars[index] = (char)(chars[index]^0x33);
                        break;

                    case 2:
                        chars[index] = (char)(chars[index]^0x53);
                        break;

                    case 3:
                        chars[index] = (char)(chars[index]^0x39);
                        break;

                    case 4:
                        chars[index] = (char)(chars[index]^0x5D);
                        break;                        
                }
            }
            return new String(chars).intern();
        }
    }

    /**
     * Starts disabled. It is enabled by the table only while a row other than the first is
     * selected.
     */
    public static class RowUpAction extends AbstractAction {

        private final OrderedTable table;
        private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars(""))};

        public RowUpAction(OrderedTable table) {
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {
            table.moveRowUp();
        }

        /**
         * The name is stored as given, and the mnemonic is stored as its `Integer` character code.
         */
        public void initLabels(String nameKey, char mnemonicKey) {
            putValue(LABELS[0], nameKey);
            putValue(LABELS[1], new Integer(mnemonicKey));
        }

        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0]^0x66);
            }
            return chars;
        }

        /**
         * Position-modulo-5 XOR with this class's own key set.
         */
        private static String decode(char[] chars) {
            for (int index = 0; chars.length > index; index++) {
                switch (index % 5) {                
                    case 0:
                        chars[index] = (char)(chars[index]^0x6C);
                        break;

                    case 1:
                        chars[index] = (char)(chars[index]^0x45);
                        break;

                    case 2:
                        chars[index] = (char)(chars[index]^0x74);
                        break;

                    case 3:
                        chars[index] = (char)(chars[index]^0x1C);
                        break;

                    case 4:
                        chars[index] = (char)(chars[index]^0x66);
                        break;                        
                }
            }
            return new String(chars).intern();
        }
    }
}
