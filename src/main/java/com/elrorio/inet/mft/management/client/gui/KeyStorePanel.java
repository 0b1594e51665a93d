/*
 * Swing panel that shows a key store's certificates and public keys as nodes of a
 * TreeNavigationPane, with a row of four action buttons below. Each entry lives both as a tree
 * node and in one of two lists, and addCertificate, addPublicKey and removeEntry keep the two in
 * step. containsAlias and the two map getters read only the lists, so nodes put into the tree by
 * other means are invisible to them. The constructor creates the actions, then fills the lists
 * with load, and builds the layout last.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyStorePanel extends JPanel {

    /**
     * Resolved through StringResource each time toString is called.
     */
    private static final String title = decrypt(toChars(""));
    private final EventContext context;
    /**
     * Kept as given and returned by getNames as the same array, so changes made by a caller show
     * here.
     */
    private final String[] names;
    private final TreeNavigationPane tree;
    /**
     * Raw lists: certificates holds only CertificateViewer and publicKeys only PublicKeyItem, and
     * the casts in the readers depend on that.
     */
    private final List certificates;
    private final List publicKeys;
    private final Action importAction;
    private final Action exportAction;
    private final Action deleteAction;
    private final Action viewAction;
    /**
     * Public, mutable, shared by every instance. While true, each loop in this class stops after
     * its first element, and KeyExportAction also reads it.
     */
    public static boolean loopOnce;
    /**
     * BorderLayout constraints: index 1 places the tree and index 0 places the button row.
     */
    private static final String[] strings = new String[]{
            decrypt(toChars("")),
            decrypt(toChars("")),
    };

    public KeyStorePanel(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys, String[] names) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(names);
        this.names = names;
        tree = new TreeNavigationPane(new ResourceTreeItem(this.context));
        this.certificates = new ArrayList();
        this.publicKeys = new ArrayList();
        importAction = new CertificateImportAction(this.context, this);
        exportAction = new KeyExportAction(this.context, this);
        deleteAction = new KeyPairExportAction(this.context, this);
        viewAction = new DeleteResourceAction(this.context, this);
        // load goes through addCertificate and addPublicKey, so the tree must exist by this point,
        // which the field order above ensures.
        load(certificates, publicKeys);
        layoutComponents();
    }

    public String[] getNames() {
        return names;
    }

    /**
     * Matches the alias against each entry's toString(), certificates first, and returns at the
     * first hit.
     */
    public boolean containsAlias(String alias) {
        boolean loopOnce = KeyStorePanel.loopOnce;
        for (int i = 0, end = certificates.size(); end > i; i++) {
            String certAlias = ((CertificateViewer) certificates.get(i)).toString();
            if (certAlias.equals(alias)) return true;
            if (loopOnce) break;
        }
        for (int i = 0, end = publicKeys.size(); end > i; i++) {
            String keyAlias = ((PublicKeyItem) publicKeys.get(i)).toString();
            if (keyAlias.equals(alias)) return true;
            if (loopOnce) break;
        }
        return false;
    }

    /**
     * Builds a new map on each call, keyed by each viewer's describe(), so later changes to the
     * panel don't affect a map already returned.
     */
    public CertificateMap getCertificateMap() {
        boolean loopOnce = KeyStorePanel.loopOnce;
        CertificateMap certificates = new CertificateMap();
        for (int i = 0, end = this.certificates.size(); end > i; i++) {
            CertificateViewer cv = (CertificateViewer) this.certificates.get(i);
            certificates.set(cv.describe(), cv.getCertificateRecord());
            if (loopOnce) break;
        }
        return certificates;
    }

    public PublicKeyMap getPublicKeyMap() {
        boolean loopOnce = KeyStorePanel.loopOnce;
        PublicKeyMap publicKeys = new PublicKeyMap();
        for (int i = 0, end = this.publicKeys.size(); end > i; i++) {
            PublicKeyItem item = (PublicKeyItem) this.publicKeys.get(i);
            publicKeys.set(item.describe(), item.getRecord());
            if (loopOnce) break;
        }
        return publicKeys;
    }

    public Describable getSelectedEntry() {
        JComponent component = tree.getSelectedNode();
        // Returns null when nothing is selected or the selected node, such as a non-entry node, is
        // not Describable.
        return component instanceof Describable ? (Describable) component : null;
    }

    public void addCertificate(CertificateViewer cert) {
        tree.addNode(tree.getRoot(), cert);
        certificates.add(cert);
    }

    public void addPublicKey(PublicKeyItem item) {
        tree.addNode(tree.getRoot(), item);
        publicKeys.add(item);
    }

    public void removeEntry(Describable entry) {
        // The entry sits in at most one list. List.remove returns false for the other one and
        // leaves it unchanged, so no type check is needed.
        certificates.remove(entry);
        publicKeys.remove(entry);
        tree.removeNode((JComponent) entry);
    }

    public String toString() {
        return new StringResource(context, title).toString();
    }

    private void load(CertificateMap certificates, PublicKeyMap publicKeys) {
        boolean loopOnce = KeyStorePanel.loopOnce;
        // Entries are added in the order getAliases returns them, certificates before public keys.
        String[] names = certificates.getAliases();
        for (int i = 0, end = names.length; end > i; i++) {
            String name = names[i];
            CertificateRecord record = certificates.get(name);
            addCertificate(new CertificateViewer(context, name, record));
            if (loopOnce) break;
        }
        names = publicKeys.getAliases();
        for (int i = 0, end = names.length; end > i; i++) {
            String name = names[i];
            PublicKeyRecord record = publicKeys.get(name);
            addPublicKey(new PublicKeyItem(context, name, record));
            if (loopOnce) break;
        }
    }

    private void layoutComponents() {
        // The 12 is the vertical gap between the tree and the button row.
        setLayout(new BorderLayout(0, 12));
        add(tree, strings[1]);
        add(createButtons(), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtons() {
        return UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(importAction), new JButton(exportAction), new JButton(deleteAction), new JButton(viewAction)
                }, 0
        );
    }

    // Prepares an encoded string for decrypt()
    private static char[] toChars(String s) {
        // Only one-character input is altered, XORed with 125, decrypt's key at index 4.
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 125;
        return arr;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] s) {
        // XORs each character in place with the key at i % 5; for example index 3 gives XOR 57.
        // The result is interned.
        for (int end = s.length, i = 0; end > i; i++) {
            char c = s[i];
            switch (i % 5) {
                case 0:
                    c ^= 43;
                    break;
                case 1:
                    c ^= 51;
                    break;
                case 2:
                    c ^= 59;
                    break;
                case 3:
                    c ^= 57;
                    break;
                default:
                    c ^= 125;
                    break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }

}
