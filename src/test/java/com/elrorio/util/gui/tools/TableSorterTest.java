package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSorterTest {

    @Test
    public void headerClicksSortRowsAndMapThemToTheModel() {
        DefaultTableModel model = new DefaultTableModel(
                new Object[][] { { "bob", new Integer(20) }, { "alice", new Integer(3) }, { "Carol", new Integer(100) } },
                new Object[] { "name", "size" });
        JTable table = new JTable();
        TableSorter sorter = new TableSorter(model, table.getTableHeader());
        table.setModel(sorter);

        click(table.getTableHeader(), 0);
        assertEquals("alice", sorter.getValueAt(0, 0));
        assertEquals("bob", sorter.getValueAt(1, 0));
        assertEquals("Carol", sorter.getValueAt(2, 0));
        assertEquals(1, sorter.modelIndex(0));

        click(table.getTableHeader(), 0);
        assertEquals("Carol", sorter.getValueAt(0, 0));
        assertEquals(2, sorter.modelIndex(0));

        click(table.getTableHeader(), 1);
        assertEquals(new Integer(3), sorter.getValueAt(0, 1));
        assertEquals(new Integer(100), sorter.getValueAt(2, 1));

        model.addRow(new Object[] { "dave", new Integer(1) });
        assertEquals("dave", sorter.getValueAt(0, 0));
        assertEquals(3, sorter.modelIndex(0));
    }

    private static void click(JTableHeader header, int column) {
        int x = header.getColumnModel().getColumn(column).getWidth() * column + 2;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, x, 2, 1, false, MouseEvent.BUTTON1));
    }
}
