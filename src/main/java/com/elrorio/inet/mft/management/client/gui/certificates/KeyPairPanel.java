/*
 * Shows the key pairs of a KeyPairMap as a tree of CertificateDetailsTreeItem nodes above a row of
 * action buttons, and rebuilds a KeyPairMap from the current items on request. The constructor
 * copies the map's aliases into the tree and into the items list through addItem. It also hands
 * this panel to each action it creates, so that the actions can read the selection, test aliases
 * and add or remove items. addItem and removeItem keep the list and the tree in step, while
 * getKeyPairMap and containsAlias read only the list. The public static breakFlag is read by the
 * loops here and by those in the import actions.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.ActionButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyPairPanel extends JPanel {

    /**
     * Returned by toString through StringResource.
     */
    private static final String emptyListMessage;
    private final EventContext context;
    private final EventContext commonContext;
    private final TreeNavigationPane navigationPane;
    /**
     * Holds CertificateDetailsTreeItem objects in insertion order, in parallel with the tree nodes
     * under the root.
     */
    private final List items;
    private final Action importKeyPairAction;
    private final Action importChainAction;
    private final Action exportAction;
    private final Action deleteAction;
    private final Action renameAction;
    private final JButton importButton;

    static {
        // The two values are used in layoutComponents as BorderLayout constraints, strings[1] for
        // the tree and strings[0] for the buttons.
        String[] values = new String[2];
        emptyListMessage = fromXorChars(toXorChars(""));
        values[0] = fromXorChars(toXorChars(""));
        values[1] = fromXorChars(toXorChars(""));
        // Java allows this assignment before the declaration of strings further down, because it
        // only assigns the field by its simple name and never reads it.
        strings = values;
    }

    /**
     * Create the key pair panel.
     * 
     * @param context the event context.
     * @param keyPairMap the key pair map.
     */
    public KeyPairPanel(EventContext context, KeyPairMap keyPairMap) {
        // context is checked before any component is built with it.
        Assert.notNull(context);
        this.context = context;
        commonContext = new CommonEventContext(this.context);
        navigationPane = new TreeNavigationPane(new KeyStoreTreeNode(context));
        // items has to exist before loadKeyPairs, because addItem appends to it.
        items = new ArrayList();
        importKeyPairAction = new ImportKeyPairAction(this.context, this);
        importChainAction = new ImportCertificateChainAction(this.context, this);
        exportAction = new ExportCertificateAction(this.context, this);
        // deleteAction holds the GenerateKeyPairAction and renameAction holds the
        // DeleteCertificateAction. createButtonPanel wraps them as renameButton and deleteButon.
        deleteAction = new GenerateKeyPairAction(this.context, this);
        renameAction = new DeleteCertificateAction(this.context, this);
        importButton = new ActionButton(this.context, commonContext, this);
        // The actions are created before this point and layoutComponents runs last, because
        // createButtonPanel wraps the actions in buttons.
        loadKeyPairs(keyPairMap);
        layoutComponents();
    }

    /**
     * Return the key pair map.
     * 
     * @return the key pair map.
     */
    public KeyPairMap getKeyPairMap() {
        // Returns a new map on each call, filled from items in list order. When breakFlag is
        // nonzero, only the first item is copied.
        int i = 0;
        int flag = breakFlag;
        KeyPairMap keyPairMap = new KeyPairMap();
        for (int size = items.size(); i < size; ++i) {
            CertificateDetailsTreeItem item = (CertificateDetailsTreeItem) items.get(i);
            keyPairMap.set(item.getAlias(), item.getKeyPairRecord());
            if (flag != 0)
                break;
        }
        return keyPairMap;
    }

    /**
     * Indicate whether or not the alias is present.
     * 
     * @param alias the private key alias.
     * 
     * @return {@code true} if the alias is present.
     */
    public boolean containsAlias(String alias) {
        // Compares alias with each item's alias using equals and returns at the first match. When
        // breakFlag is nonzero, only the first item is checked.
        int i = 0;
        int flag = breakFlag;
        for (int size = items.size(); i < size; ++i) {
            if (((CertificateDetailsTreeItem) items.get(i)).getAlias().equals(alias))
                return true;
            if (flag != 0)
                break;
        }

        return false;
    }

    /**
     * return the selected tree item.
     * 
     * @return the selected tree item.
     */
    public CertificateDetailsTreeItem getSelectedItem() {
        // Returns null when nothing is selected or the selected node is not a certificate item,
        // for example the root. ImportCertificateChainAction returns early on that null.
        JComponent item = navigationPane.getSelectedNode();
        return item instanceof CertificateDetailsTreeItem
                        ? (CertificateDetailsTreeItem) item : null;
    }

    /**
     * Add the item to the tree.
     * 
     * @param item the tree item.
     */
    public void addItem(CertificateDetailsTreeItem item) {
        // Each item is placed directly under the root and appended to items, so the tree and the
        // list keep the same members.
        navigationPane.addNode(navigationPane.getRoot(), item);
        items.add(item);
    }

    /**
     * Remove the tree item.
     * 
     * @param item the tree item.
     */
    public void removeItem(CertificateDetailsTreeItem item) {
        // Removes the item from the list and then from the tree, which undoes addItem.
        items.remove(item);
        navigationPane.removeNode(item);
    }

    /**
     * Return the string representation.
     *
     * @return the string representation.
     */
    public String toString() {
        return new StringResource(context, emptyListMessage).toString();
    }

    /**
     * Load the key pair map.
     * 
     * @param keyPairs the key pair map.
     */
    private void loadKeyPairs(KeyPairMap keyPairs) {
        // Adds one tree item per alias of the map through addItem. A nonzero breakFlag stops the
        // loop after the first alias.
        int i = 0;
        int flag = breakFlag;
        String[] aliases = keyPairs.getAliases();
        while (i < aliases.length) {
            String alias = aliases[i];
            KeyPairRecord record = keyPairs.get(alias);
            addItem(new CertificateDetailsTreeItem(context, alias, record));
            i++;
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Layout the UI components.
     */
    private void layoutComponents() {
        // The 12-pixel vertical gap separates the tree from the buttons.
        setLayout(new BorderLayout(0, 12));
        add(navigationPane, strings[1]);
        add(createButtonPanel(), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Create the button panel.
     * 
     * @return the button panel.
     */
    private JPanel createButtonPanel() {
        JButton importKeyPairButton = new JButton(importKeyPairAction);
        JButton importChainButton = new JButton(importChainAction);
        JButton exportButton = new JButton(exportAction);
        JButton renameButton = new JButton(deleteAction);
        JButton deleteButon = new JButton(renameAction);
        // All six buttons, including the ActionButton, get the same margin and a common width.
        UITools.setRecommendedMargin(new JButton[] {
                        importKeyPairButton, importChainButton, exportButton, renameButton, importButton,
                        deleteButon
        });
        UITools.makeSameWidth(new JButton[] {
                        importKeyPairButton, importChainButton, exportButton, renameButton, importButton,
                        deleteButon
        });

        StandardPanel panel = new StandardPanel();
        // The buttons are added in two groups of three, in a different order than they are
        // created.
        panel.addButtons(new JButton[] {
                        renameButton, importChainButton, importButton
        });
        panel.addButtons(new JButton[] {
                        importKeyPairButton, exportButton, deleteButon
        });
        // The left-aligned FlowLayout with zero gaps keeps the button panel at its preferred size
        // at the left edge.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(panel);
        return buttonPanel;
    }
    
    /**
     * A one-character input is XORed with 75 here and then XORed again by fromXorChars.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 75;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index % 5, then returns the
     * interned string.
     */
    private static String fromXorChars(char[] chars) {
        int index, length, bound;
        for (index = 0, length = bound = chars.length; index < length; bound = length) {
            char[] target = chars;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 75;
            }
            target[position] = (char) (current ^ key);
            ++index;
        }
        return (new String(chars)).intern();
    }

    /**
     * Declared after the static block that fills it. That block only assigns it, so the textual
     * order is legal.
     */
    private static final String[] strings;
    /**
     * Public and mutable, and read once into a local flag at the start of each loop here and in
     * the import actions. When it is nonzero, each of those loops stops after its first element.
     */
    public static int breakFlag = 0;
    public static int flowFlag = 0;

}
