/*
 * Builds a panel that shows a SelectableList in a scroll pane and, when asked, a column of two
 * buttons that move the selected row up or down. Two nested actions share the panel's list. Each
 * reads the selected index, asks the list's RowList model to move that row, then selects the row
 * at the returned index. Each also listens to selection changes to keep its own enabled state
 * current. The constructor must create the buttons before compose runs, because compose checks
 * upButton to decide whether to add the button column.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPanel extends JPanel {

    /**
     * The single list owned by this panel. When the move buttons are built, both actions cast this
     * list's model to RowList, so any other model type makes construction throw
     * ClassCastException.
     */
    private final SelectableList list;
    /**
     * Stays null when the constructor's flag is false, and compose reads null here as meaning
     * there is no button column.
     */
    private JButton upButton;
    private JButton downButton;

    /**
     * Two layout constraint strings passed to BorderLayout in compose: index 0 places the list
     * area and index 1 places the button column. Both are built once, when the class loads, by the
     * character helpers below.
     */
    private static final String[] layoutNames = {xorToString(toXorChars("")), xorToString(toXorChars(""))};


    public ListPanel(EventContext eventContext, String[] items) {
        this(eventContext, items, true);

    }

    /**
     * When filterNonExistent is true, both move buttons are created with availability syncing on,
     * so they start enabled or disabled to match the current selection. When it is false, neither
     * button exists and only the list is shown.
     */
    public ListPanel(EventContext eventContext, String[] items, boolean filterNonExistent) {
        this.list = new SelectableList(items, true);
        if (filterNonExistent) {
            this.upButton = new JButton(new ListPanel.RowUpAction(this, eventContext, this.list, true));
            this.downButton = new JButton(new ListPanel.RowDownAction(this, eventContext, this.list, true));
        }
        // Must run after the buttons are assigned, since compose checks upButton to decide on the
        // button column.
        compose();
    }
    
    public SelectableList getList() {
        return this.list;
    }

    /**
     * Copies the list's selected objects into a new String array of the same length. An empty
     * selection gives an empty array, and a non-String item throws ClassCastException at the cast.
     */
    public String[] getSelectedElements() {
        boolean breakLoops = ContextPanel.breakLoops;
        Object[] selected = this.list.getSelected();
        String[] result = new String[selected.length];
        for (int i = 0; i < result.length;) {
            result[i] = (String)selected[i];
            ++i;
            if (breakLoops) break;
        }
        return result;
    }

    public void setSelectedElements(String[] selected) {
        this.list.setSelected(selected);
    }

    public String[] getUnselectedElements() {
        boolean breakLoops = ContextPanel.breakLoops;
        Object[] unselected = this.list.getUnselected();
        String[] result = new String[unselected.length];
        for (int i = 0; i < result.length;) {
            result[i] = (String)unselected[i];
            ++i;
            if (breakLoops) break;
        }
        return result;
    }

    public void setUnselectedElements(String[] unselected) {
        this.list.setUnselected(unselected);
    }

    private void compose() {
        setLayout(new BorderLayout(12, 12));
        add(createDataPanel(), layoutNames[0]);
        // The constructor creates both buttons together, so checking upButton also covers
        // downButton; createButtonsPanel needs both to be non-null.
        if (this.upButton != null) {
            add(createButtonsPanel(), layoutNames[1]);
        }
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(this.list));
        return panel;
    }

    private JPanel createButtonsPanel() {
        // Giving both buttons the same width keeps the two stacked buttons aligned in one grid
        // column.
        UITools.makeSameWidth(new JComponent[]{this.upButton, this.downButton});
        GridBagPanel panel = new GridBagPanel();
        panel.addLine(this.upButton);
        panel.addLine(this.downButton);
        return panel;
    }

    /**
     * Flips the character with a fixed mask only when the input has exactly one character; input
     * of any other length passes through unchanged. Returns the array from toCharArray, which
     * xorToString then changes in place.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x3f);
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the keys repeat every
     * five characters, and writes the results into the given array. The result is interned, so
     * equal strings share one instance.
     */
    private static String xorToString(char[] chars) {
        int n = chars.length;
        char[] buffer = chars;
        for (int i=0;i<n;i++) {
            char[] target = buffer;
            int index = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 63;
                    break;
            }
            target[index] = (char)(target[index] ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Moves the selected row one place toward the end of the list. Its ID and mnemonic strings
     * come from per-position XOR helpers like the outer class's, but with their own keys.
     */
    final static class RowDownAction
    extends ContextAction
    implements ListSelectionListener {
        private static final String ID = decode(prepareChars(""));
        private static final String MNEMONIC = decode(prepareChars(""));
        private final JList list;
        private final RowList rows;
        private final ListPanel listPanel;

        public RowDownAction(ListPanel listPanel, EventContext eventContext, JList list) {
            this(listPanel, eventContext, list, false);
        }

        public RowDownAction(ListPanel listPanel, EventContext eventContext, JList list, boolean synchAvailability) {
            // The superclass gets the event context and both strings before any field of this
            // action is set.
            super(eventContext, ID, MNEMONIC);
            this.listPanel = listPanel;
            Assert.notNull(list);
            this.list = list;
            // The model is kept as a RowList so actionPerformed can ask it to move rows; a list
            // with any other model type fails here.
            this.rows = (RowList)this.list.getModel();
            // With syncing on, the action listens to the selection model and runs selectionChanged
            // once right away, so its enabled state is correct before the first selection event.
            // The shorter constructor passes false and skips both steps.
            if (synchAvailability) {
                this.list.getSelectionModel().addListSelectionListener(this);
                this.selectionChanged();
            }
        }

        /**
         * Moves the row at the selected index through the model, which returns the row's new
         * index, then selects only that index so the moved row stays selected. That selection
         * change also fires valueChanged, which checks enablement again.
         */
        public void actionPerformed(ActionEvent e) {
            int index = this.list.getSelectedIndex();
            index = this.rows.moveDown(index);
            this.list.getSelectionModel().setSelectionInterval(index, index);
        }

        public void valueChanged(ListSelectionEvent e) {
            this.selectionChanged();
        }

        private void selectionChanged() {
            int index = this.list.getSelectedIndex();
            // Enabled only when a row is selected and it is not the last one. With 4 rows, index 2
            // enables the action, while index 3 or -1 (no selection) disables it.
            this.setEnabled(index != -1 && index < this.list.getModel().getSize() - 1);
        }

        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) chars[0] = (char)(chars[0] ^ 'X');
            return chars;
        }

        private static String decode(char[] chars) {
            int n = chars.length;
            char[] buffer = chars;
            for (int i=0;i<n;i++) {
                char[] target = buffer;
                int index = i;
                int key;
                switch (i % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 88;
                        break;
                }
                target[index] = (char)(target[index] ^ key);
            }
            return new String(buffer).intern();
        }

    }

    /**
     * Mirror of RowDownAction that moves the selected row toward the start of the list through
     * moveUp, with its own XOR keys for the ID and mnemonic.
     */
    final static class RowUpAction
    extends ContextAction
    implements ListSelectionListener {
        private static final String ID = decode(prepareChars(""));
        private static final String MNEMONIC = decode(prepareChars(""));
        private final JList list;
        private final RowList rows;
        private final ListPanel listPanel;

        public RowUpAction(ListPanel listPanel, EventContext eventContext, JList list) {
            this(listPanel, eventContext, list, false);
        }

        public RowUpAction(ListPanel listPanel, EventContext eventContext, JList list, boolean synchAvailability) {
            super(eventContext, ID, MNEMONIC);
            this.listPanel = listPanel;
            Assert.notNull(list);
            this.list = list;
            this.rows = (RowList)this.list.getModel();
            if (synchAvailability) {
                this.list.getSelectionModel().addListSelectionListener(this);
                this.selectionChanged();
            }
        }

        public void actionPerformed(ActionEvent e) {
            int index = this.list.getSelectedIndex();
            index = this.rows.moveUp(index);
            this.list.getSelectionModel().setSelectionInterval(index, index);
        }

        public void valueChanged(ListSelectionEvent e) {
            this.selectionChanged();
        }

        private void selectionChanged() {
            int index = this.list.getSelectedIndex();
            // Enabled only for a selected row below the first one. Index 0 or -1 disables it, so
            // with 4 rows only indices 1 to 3 enable it.
            this.setEnabled(index != -1 && index > 0);
        }

        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x11);
            return chars;
        }

        private static String decode(char[] chars) {
            int n = chars.length;
            char[] buffer = chars;
            for (int i=0;i<n;i++) {
                char[] target = buffer;
                int index = i;
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 17;
                        break;
                }
                target[index] = (char)(target[index] ^ key);
            }
            return new String(buffer).intern();
        }

    }
}
