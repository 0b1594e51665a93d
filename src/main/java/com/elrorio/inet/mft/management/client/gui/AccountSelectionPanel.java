/*
 * Builds a wizard step in which accounts are shown in two lists, left and right, with four buttons
 * between them that move items from one side to the other. Each list is paired with a set, and
 * both pairs are handed to four MoveItemsAction instances. The two setters load each list from an
 * array and set whether the matching 'all' button is enabled. A listener on each list receives the
 * panel and can reach its lists and actions through the static accessors. The step reports itself
 * as always correct.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Account selection panel.
 */
final class AccountSelectionPanel extends WizardStepPanel {
    /**
     * Each label key is built once at class load by passing the result of prepareKey to
     * decryptString. The constructor then resolves these keys through StringResource.
     */
    private static final String leftListLabel = decryptString(prepareKey(""));
    private static final String removeLabel = decryptString(prepareKey(""));
    private static final String rightListLabel = decryptString(prepareKey(""));
    private static final String removeAllLabel = decryptString(prepareKey(""));
    private static final String addAllLabel = decryptString(prepareKey(""));
    private static final String titleText = decryptString(prepareKey(""));
    private static final String addLabel = decryptString(prepareKey(""));
    private static final String descriptionText = decryptString(prepareKey(""));


    /**
     * Each side pairs a set with a list. The move actions take the source pair first and the
     * target pair second.
     */
    private final Set leftSet;
    private final JList leftList;
    private final Set rightSet;
    private final JList rightList;
    private final Action addAction;
    private final Action addAllAction;
    private final Action removeAction;
    private final Action removeAllAction;
    private final String title;
    private final String description;

    /**
     * Create new <code>AccountSelectionPanel</code>.
     */
    public AccountSelectionPanel(EventContext context) {
        super(context, new GridBagPanel());
        // The flag is read before any component is built. Only this captured value decides whether
        // Event.eventToggle is flipped at the end of the constructor.
        boolean toggled = DirectoryMonitorTab.toggled;
        // Row 0 holds three labels: the left title in column 0, an empty label in column 1 above
        // the buttons, and the right title in column 2. This lines the header up with the three
        // columns of row 1.
        JLabel label = new JLabel(new StringResource(this.context, leftListLabel).toString());
        innerPanel.add(label, leftLabelConstraints());
        label = new JLabel();
        innerPanel.add(label, emptyLabelConstraints());
        label = new JLabel(new StringResource(this.context, rightListLabel).toString());
        innerPanel.add(label, rightLabelConstraints());

        leftSet = new HashSet();
        leftList = new JList();
        // The left list allows only one selected item, while the right list keeps JList's default
        // multiple-interval selection.
        leftList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(leftList);
        innerPanel.add(scrollPane, leftListConstraints());

        rightSet = new HashSet();
        rightList = new JList();
        scrollPane = new JScrollPane(rightList);
        innerPanel.add(scrollPane, rightListConstraints());

        GridBagPanel buttonPanel = new GridBagPanel();

        // Add moves from the left pair to the right pair. The last argument is false here and true
        // for the two 'all' actions. Add starts disabled.
        addAction = new MoveItemsAction(new StringResource(this.context, addLabel).toString(), leftSet, leftList, rightSet, rightList, false);
        addAction.setEnabled(false);
        JButton addButton = new JButton(addAction);

        // addAll starts enabled; setLeftAccounts later sets its state from the length of the
        // array.
        addAllAction = new MoveItemsAction(new StringResource(this.context, addAllLabel).toString(), leftSet, leftList, rightSet, rightList, true);
        JButton addAllButton = new JButton(addAllAction);

        // Remove and removeAll swap the pairs, so they move items from the right side to the left.
        removeAction = new MoveItemsAction(new StringResource(this.context, removeLabel).toString(), rightSet, rightList, leftSet, leftList, false);
        removeAction.setEnabled(false);
        JButton removeButton = new JButton(removeAction);

        removeAllAction = new MoveItemsAction(new StringResource(this.context, removeAllLabel).toString(), rightSet, rightList, leftSet, leftList, true);
        JButton removeAllButton = new JButton(removeAllAction);

        // Equal widths keep the stacked buttons in column 1 aligned whatever the length of their
        // label text.
        UITools.makeSameWidth(new JComponent[]{addButton, addAllButton, removeButton, removeAllButton});

        buttonPanel.addLine(addButton);
        buttonPanel.addLine(addAllButton);
        buttonPanel.addLine(removeButton);
        buttonPanel.addLine(removeAllButton);

        innerPanel.add(buttonPanel, addButtonsConstraints());

        // Each listener receives the panel itself. The static accessors below expose the private
        // lists and actions to code that holds a panel reference.
        leftList.addListSelectionListener(new SelectionButtonsListener(this));
        rightList.addListSelectionListener(new ListEnablementListener(this));

        title = new StringResource(this.context, titleText).toString();
        description = new StringResource(this.context, descriptionText).toString();
        // Title and description are resolved only here; toString and getDescription return these
        // stored strings.
        dataPanel.setHeader(title, description);
        // If the flag was set on entry, the shared Event.eventToggle is inverted. Each
        // construction with the flag set flips it once, so two such panels leave it as it was.
        if (toggled) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * The left list sits in column 0, row 1. Both lists have weights of 1, so extra width is split
     * equally between them while the button column, with weight 0, keeps its preferred size. Fill
     * BOTH stretches each list to fill its cell.
     */
    private GridBagConstraints leftListConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;

        return c;
    }

    /**
     * Same as the left list but in column 2, with a 12-pixel left inset that separates it from the
     * buttons.
     */
    private GridBagConstraints rightListConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 2;
        c.gridy = 1;
        c.insets = new Insets(0, 12, 0, 0);
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;

        return c;
    }

    /**
     * The buttons sit in column 1 between the lists, pinned to the top-left of the cell with no
     * fill, so they keep their preferred size.
     */
    private GridBagConstraints addButtonsConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 12, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        return c;
    }

    /**
     * The labels use no fill and anchor NORTHWEST. The left label alone has no 12-pixel inset,
     * because it starts the row.
     */
    private GridBagConstraints leftLabelConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        return c;
    }

    private GridBagConstraints rightLabelConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 2;
        c.gridy = 0;
        c.insets = new Insets(0, 12, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        return c;
    }

    private GridBagConstraints emptyLabelConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 12, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        return c;
    }

    /**
     * Sets left accounts list.
     */
    public void setLeftAccounts(Account[] accounts) {
        // The left set is cleared but not filled with the new accounts; only the list model is
        // replaced. accounts must not be null, since its length is read, and an empty array
        // disables addAll.
        leftSet.clear();
        leftList.setListData(accounts);
        addAllAction.setEnabled(accounts.length > 0);
    }

    /**
     * Gets left accounts set.
     */
    public Set getLeftSet() {
        // Returns the field itself, so callers see the panel's live set and can change it.
        return leftSet;
    }

    /**
     * Gets right accounts set.
     */
    public Set getRightSet() {
        return rightSet;
    }

    /**
     * Sets right accounts list.
     */
    public void setRightAccounts(Account[] accounts) {
        // Mirrors setLeftAccounts for the right side: the right set is emptied, and an empty array
        // disables removeAll.
        rightSet.clear();
        rightList.setListData(accounts);
        removeAllAction.setEnabled(accounts.length > 0);
    }

    /**
     * Determines wherever settings are correct and can we proceed.
     */
    public boolean isCorrect() {
        // Returns true whatever the lists hold, so this step never blocks going on.
        return true;
    }

    /**
     * Gets panel description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns string representation of the object.
     */
    public String toString() {
        return title;
    }

    /**
     * These static accessors let code outside the class reach the private lists and actions of a
     * given panel.
     */
    static JList getLeftList(AccountSelectionPanel panel) {
        return panel.leftList;
    }

    static Action getAddAction(AccountSelectionPanel panel) {
        return panel.addAction;
    }

    static Action getAddAllAction(AccountSelectionPanel panel) {
        return panel.addAllAction;
    }

    static JList getRightList(AccountSelectionPanel panel) {
        return panel.rightList;
    }

    static Action getRemoveAction(AccountSelectionPanel panel) {
        return panel.removeAction;
    }

    static Action getRemoveAllAction(AccountSelectionPanel panel) {
        return panel.removeAllAction;
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed value; input of any other length
     * is returned unchanged. The array comes fresh from toCharArray, so decryptString may
     * overwrite it in place.
     */
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x19);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five constants chosen by its index modulo 5, so the
     * pattern repeats every five chars. For example, index 6 gives 6 % 5 = 1 and the constant 86.
     * The result is interned, so equal results share one String instance.
     */
    private static String decryptString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            char by = chars[i];
            int n;

            switch (i % 5) {
                case 0:
                    n = 17;
                    break;
                case 1:
                    n = 86;
                    break;
                case 2:
                    n = 22;
                    break;
                case 3:
                    n = 33;
                    break;
                default:
                    n = 25;
            }

            chars[i] = (char) (by ^ n);
        }

        return (new String(chars)).intern();
    }
}
