/*
 * Wraps a table model and shows its rows in sorted order without changing the model. Clicks on the
 * header call sortBy, which records the sort column and direction, clears the cached row mapping,
 * and fires a data change. Each row access goes through modelIndex. That lazily rebuilds
 * viewToModel by sorting the row indices with compareRows. Changes in the wrapped model reach
 * tableChanged, which drops the mapping and passes a fitting event on.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. A click on a column header sorts the rows by that
 * column, a second click on the same header reverses the order. The selected header
 * is marked through a {@link SelectableHeaderRenderer}.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;
    private final JTableHeader header;
    private final SelectableHeaderRenderer headerRenderer;

    /**
     * Model column index being sorted on; -1 means unsorted, so view row i is model row i.
     */
    private int sortColumn = -1;
    private boolean ascending = true;
    /**
     * Cache of model row indices in view order; null means it must be rebuilt on next access.
     */
    private int[] viewToModel;


    public TableSorter(TableModel model, JTableHeader header) {
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(header);
        this.header = header;
        // The header's previous default renderer is wrapped, so the header keeps its look and only
        // the sort column is marked.
        this.headerRenderer = new SelectableHeaderRenderer(header.getDefaultRenderer(), -1);
        this.header.setDefaultRenderer(headerRenderer);
        this.header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = TableSorter.this.header.columnAtPoint(e.getPoint());
                // columnAtPoint returns -1 for a click outside any column, which must not sort.
                if (column != -1) {
                    sortBy(column);
                }
            }
        });
        // Registering for model changes is what clears the stale mapping when rows are added,
        // removed or edited.
        this.model.addTableModelListener(this);
    }

    /**
     * @param viewIndex row index as the table shows it
     * @return the row index in the wrapped model
     */
    public int modelIndex(int viewIndex) {
        // A viewIndex outside 0 to getRowCount()-1 throws ArrayIndexOutOfBoundsException from the
        // array.
        return getViewToModel()[viewIndex];
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }

    public void tableChanged(TableModelEvent e) {
        viewToModel = null;
        // A HEADER_ROW event means the columns may have changed, so the sort column is dropped as
        // well as the mapping.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            sortColumn = -1;
            headerRenderer.setSelectedColumn(-1);
            fireTableStructureChanged();
        } else if (sortColumn == -1) {
            // When unsorted, view and model rows match, so the same row range can be forwarded
            // with this model as source.
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else {
            // When sorted, the changed rows may now sit anywhere in view order, so the whole data
            // is reported changed.
            fireTableDataChanged();
        }
    }

    private void sortBy(int viewColumn) {
        // The user may have reordered columns, so the clicked view column is turned into the model
        // index that getValueAt needs.
        int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
        // A new column always starts ascending; clicking the same column again flips the order.
        // For example, column 2 clicked three times gives ascending, descending, ascending.
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        viewToModel = null;
        // The renderer is given the view column, because it paints header positions, not model
        // columns.
        headerRenderer.setSelectedColumn(viewColumn);
        fireTableDataChanged();
        header.repaint();
    }

    private int[] getViewToModel() {
        if (viewToModel == null) {
            int count = model.getRowCount();
            Integer[] rows = new Integer[count];
            for (int i = 0; i < count; i++) {
                rows[i] = new Integer(i);
            }
            if (sortColumn != -1) {
                // Arrays.sort on objects is stable, so rows with equal keys keep their model
                // order.
                Arrays.sort(rows, new Comparator() {
                    public int compare(Object row1, Object row2) {
                        return compareRows(((Integer) row1).intValue(), ((Integer) row2).intValue());
                    }
                });
            }
            int[] mapping = new int[count];
            for (int i = 0; i < count; i++) {
                mapping[i] = rows[i].intValue();
            }
            viewToModel = mapping;
        }
        return viewToModel;
    }

    private int compareRows(int row1, int row2) {
        Object value1 = model.getValueAt(row1, sortColumn);
        Object value2 = model.getValueAt(row2, sortColumn);
        int result;
        // Null sorts before any value when ascending; two nulls are equal.
        if (value1 == null || value2 == null) {
            result = value1 == value2 ? 0 : value1 == null ? -1 : 1;
        } else if (value1 instanceof Comparable && !(value1 instanceof String)
                && value1.getClass() == value2.getClass()) {
            result = ((Comparable) value1).compareTo(value2);
        } else {
            result = Collator.getInstance().compare(value1.toString(), value2.toString());
        }
        // Negating turns descending into the exact reverse, which puts nulls last.
        return ascending ? result : -result;
    }
}
