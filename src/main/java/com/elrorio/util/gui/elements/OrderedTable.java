package com.elrorio.util.gui.elements;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class OrderedTable extends JTable implements ListSelectionListener {

    private final OrderedTable$Model model;
    private final OrderedTable$RowUpAction rowUpAction;
    private final OrderedTable$RowDownAction rowDownAction;

    public OrderedTable(OrderedTable$Model model) {
        super(model);
        this.model = model;
        rowUpAction = new OrderedTable$RowUpAction(this);
        rowDownAction = new OrderedTable$RowDownAction(this);
        compose();
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        int row = getSelectedRow();
        rowUpAction.setEnabled(row > 0);
        rowDownAction.setEnabled((0 <= row) && (row < (getRowCount() - 1)));
    }

    public OrderedTable$RowUpAction getRowUpAction() {
        return rowUpAction;
    }

    public OrderedTable$RowDownAction getRowDownAction() {
        return rowDownAction;
    }

    public void setColumnWidth(int column, int width) {
        TableColumn col = getColumnModel().getColumn(column);
        col.setMinWidth(width);
        col.setPreferredWidth(width);
    }

    private void compose() {
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        getTableHeader().setReorderingAllowed(false);
        rowUpAction.setEnabled(false);
        rowDownAction.setEnabled(false);
    }

    void moveRowUp() {
        int row = getSelectedRow();
        if (row > 0) {
            model.rowUp(row);
            getSelectionModel().setSelectionInterval(row - 1, row - 1);
        }
    }

    void moveRowDown() {
        int row = getSelectedRow();
        if ((0 <= row) && (row < (getRowCount() - 1))) {
            model.rowDown(row);
            getSelectionModel().setSelectionInterval(row + 1, row + 1);
        }
    }
}
