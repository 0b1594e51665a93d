/*
 * A Swing panel that shows PGP key rings as a navigation tree and keeps two lists, public and
 * secret items, beside the tree nodes. The constructor loads the rings of an AlgorithmsSource
 * through addPublicKeyRing and addSecretKeyRing, then lays out the tree and a row of four action
 * buttons. Each add method puts the item under the tree root and into its list, and removeKeyRing
 * takes it out of both. hasKeyRing and getKeyRings read only the lists, so the lists must stay in
 * step with the tree. The static loopGuard is read once at the start of each loop method.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.AlgorithmsSource;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class KeyRingPanel extends ContextPanel {

    /**
     * The root node is labelled from strings[3], and every key item is added directly under it.
     * Field initializers run after ContextPanel's constructor, so context is already set here.
     */
    private final TreeNavigationPane navigation = new TreeNavigationPane(new IdentifiedTreeItem(context, strings[3], ""));
    private final List publicKeyItems = new ArrayList();
    private final List secretKeyItems = new ArrayList();

    /**
     * Each action gets this panel so it can call back into it. The order of these four fields is
     * the order of the buttons in createButtonPanel.
     */
    private final Action addAction = new ImportKeyAction(context, this);
    private final Action removeAction = new ExportKeyAction(context, this);
    private final Action exportAction = new GenerateKeyAction(context, this);
    private final Action importAction = new DeleteKeyAction(context, this);

    // while non-zero, the loops over the key items stop after their first pass
    public static int loopGuard;
    public static int instanceCount;

    public KeyRingPanel(EventContext context, AlgorithmsSource source) {
        super(context);
        // The guard is read before loading, so loading uses the value from before this constructor
        // raised it.
        int guard = loopGuard;
        addKeyRings(source);
        layoutComponents();
        // When Event.enabled holds, loopGuard goes up by one after this panel is built. Loop
        // methods on any instance that read it later then see a non-zero guard.
        if (Event.enabled) {
            guard++;
            loopGuard = guard;
        }
    }

    /**
     * Compares the alias with each item's toString, which returns the item's alias for both item
     * types. The match is exact and case-sensitive, and public items are checked before secret
     * ones. With both lists empty it returns false.
     */
    public boolean hasKeyRing(String alias) {
        int guard = loopGuard;
        for (int i = 0, size = publicKeyItems.size(); i < size; i++) {
            PublicKeyItem keyItem = (PublicKeyItem) publicKeyItems.get(i);
            if (keyItem.toString().equals(alias)) {
                return true;
            }
            if (guard != 0) {
                break;
            }
        }
        for (int i = 0, size = secretKeyItems.size(); i < size; i++) {
            SecretKeyItem keyItem = (SecretKeyItem) secretKeyItems.get(i);
            if (keyItem.toString().equals(alias)) {
                return true;
            }
            if (guard != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Builds a new AlgorithmsSource on each call, filled from the two lists in insertion order
     * rather than from the tree.
     */
    public AlgorithmsSource getKeyRings() {
        int guard = loopGuard;
        AlgorithmsSource source = new AlgorithmsSource();

        for (int i = 0, size = publicKeyItems.size(); i < size; i++) {
            PublicKeyItem keyItem = (PublicKeyItem) publicKeyItems.get(i);
            source.putPublicKeyRing(keyItem.getAlias(), keyItem.getKeyRing());
            if (guard != 0) {
                break;
            }
        }
        for (int i = 0, size = secretKeyItems.size(); i < size; i++) {
            SecretKeyItem keyItem = (SecretKeyItem) secretKeyItems.get(i);
            source.putSecretKeyRing(keyItem.getAlias(), keyItem.getKeyRing());
            if (guard != 0) {
                break;
            }
        }

        return source;
    }

    public JPanel getSelectedPanel() {
        // The tree's current selection is cast to JPanel. Key items pass this cast because they
        // extend AbstractSettingsPanel.
        return (JPanel) navigation.getSelectedNode();
    }

    public void addPublicKeyRing(String alias, PGPPublicKeyRing keyRing) {
        PublicKeyItem item = new PublicKeyItem(context, alias, keyRing);
        navigation.addNode(navigation.getRoot(), item);
        publicKeyItems.add(item);
    }

    public void addSecretKeyRing(String alias, PGPSecretKeyRing keyRing) {
        SecretKeyItem item = new SecretKeyItem(context, alias, keyRing);
        navigation.addNode(navigation.getRoot(), item);
        secretKeyItems.add(item);
    }

    /**
     * The panel lives in at most one list. List.remove(Object) returns false when the element is
     * absent, so calling it on both lists is harmless. The tree node is removed last.
     */
    public void removeKeyRing(JPanel panel) {
        publicKeyItems.remove(panel);
        secretKeyItems.remove(panel);
        navigation.removeNode(panel);
    }

    @Override
    public String toString() {
        // The display title is a StringResource lookup keyed by strings[0] in this panel's
        // context.
        return new StringResource(context, strings[0]).toString();
    }

    private void addKeyRings(AlgorithmsSource source) {
        int guard = loopGuard;
        // Each entry maps an alias to a ring. The casts throw ClassCastException if the source
        // holds other types.
        Iterator it = source.publicKeyRingIterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            addPublicKeyRing((String) e.getKey(), (PGPPublicKeyRing) e.getValue());
            if (guard != 0) {
                break;
            }
        }
        it = source.secretKeyRingIterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            addSecretKeyRing((String) e.getKey(), (PGPSecretKeyRing) e.getValue());
            if (guard != 0) {
                break;
            }
        }
    }

    private void layoutComponents() {
        // Leaves a 12-pixel vertical gap between the tree and the button row. Their layout
        // constraints come from strings[2] and strings[1].
        setLayout(new BorderLayout(0, 12));
        add(navigation, strings[2]);
        add(createButtonPanel(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        JButton addButton = new JButton(addAction);
        JButton removeButton = new JButton(removeAction);
        JButton updateButton = new JButton(exportAction);
        JButton importButton = new JButton(importAction);

        // The buttons appear in the order of this array.
        return UITools.createButtonsPanel(
                new JButton[] {addButton, removeButton, updateButton, importButton}, 0);
    }

    // first step of the string decoding: a single character is pre-masked
    private static char[] stringToChars(String in) {
        // toCharArray returns a new array, so the in-place writes in decodeString never change the
        // literal.
        char[] s = in.toCharArray();

        if (s.length == 1) {
            s[0] ^= 73;
        }

        return s;
    }

    // second step of the string decoding: each character is xored with a five-value cycle
    private static String decodeString(char[] in) {
        char[] s = in;

        // The array passed in is rewritten in place and then wrapped in a String.
        for (int i = 0, len = s.length; i < len; i++) {
            char c = s[i];

            switch (i % 5) {
                case 0: s[i] = (char) (c ^ 116); break;
                case 1: s[i] = (char) (c ^ 7); break;
                case 2: s[i] = (char) (c ^ 7); break;
                case 3: s[i] = (char) (c ^ 103); break;
                default: s[i] = (char) (c ^ 73); break;
            }
        }

        // Interning makes equal decoded strings share one instance.
        return new String(s).intern();
    }

    /**
     * Filled once when the class is initialized. Index 0 is the title, 1 and 2 are layout
     * constraints, and 3 is the root label.
     */
    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };
}
