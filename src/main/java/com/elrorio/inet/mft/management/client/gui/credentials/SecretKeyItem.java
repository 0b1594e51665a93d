/*
 * A tree node and settings panel for one PGP secret key ring, built the same way as its public
 * counterpart. It holds the alias and the ring, shows a read-only two-column details table in a
 * tab titled with the alias, and supplies text, a shared icon and an id fetched through a
 * GetIdRequest. The constructor order matters: the fields first, then the table built from the
 * ring, then the id, and last the table setup and the tab. The algorithm row comes from the public
 * part of the secret ring.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyItem extends AbstractSettingsPanel implements TreeItem, Identifiable {

    private static Icon icon;
    private final String name;
    private final PGPSecretKeyRing keyRing;
    private final JTable table;
    private final String id;
    /**
     * Holds the class resolved by the static block. It is filled only when it is still null.
     */
    static Class loadedClass;

    /**
     * Built before the static block runs, because static initializers run in text order.
     */
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
    };

    static {
        // the icon is loaded as a resource relative to a class resolved by name
        Class cls = (loadedClass == null) ? (loadedClass = loadClass(decode(toXorChars("")))) : loadedClass;

        String name = decode(toXorChars(""));
        // The icon image is a resource found relative to the resolved class.
        icon = new ImageIcon(cls.getResource(name), "");
    }

    public SecretKeyItem(EventContext context, String name, PGPSecretKeyRing keyRing) {
        super(context);

        // Null alias or ring is refused here, before either is stored.
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(keyRing);
        this.keyRing = keyRing;

        // The ring must already be assigned because createTableData reads it. The header texts
        // come from strings[11] and strings[10].
        table = new JTable(createTableData(), new Object[] {
                new StringResource(this.context, strings[11]).toString(), new StringResource(this.context, strings[10]).toString()});

        // The id comes from the context and stays the same for this item's lifetime.
        id = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addTab();
    }

    public String getAlias() {
        return name;
    }

    public PGPSecretKeyRing getKeyRing() {
        return keyRing;
    }

    @Override
    public String getText() {
        return toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    private void configureTable() {
        // The tooltip renderer is set only on column 1, the value column.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // With the table disabled, it is a view only and its cells cannot be edited.
        table.setEnabled(false);
    }

    private void addTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[6]);
        panel.setBorder(UITools.createRecommendedBorder());

        // The tab title is the alias, read through toString.
        tabs.addTab(toString(), panel);
    }

    private Object[][] createTableData() {
        // Five label and value rows. Row 0 holds the algorithm, and rows 1 to 4 all show
        // strings[0] against different labels.
        Object[][] data = new Object[5][2];
        data[0][0] = new StringResource(context, strings[5]).toString();
        data[0][1] = getKeyAlgorithm();

        data[1][0] = new StringResource(context, strings[2]).toString();
        data[1][1] = strings[0];

        data[2][0] = new StringResource(context, strings[3]).toString();
        data[2][1] = strings[0];

        data[3][0] = new StringResource(context, strings[1]).toString();
        data[3][1] = strings[0];

        data[4][0] = new StringResource(context, strings[4]).toString();
        data[4][1] = strings[0];

        return data;
    }

    private String getKeyAlgorithm() {
        try {
            // Reads the public master key of the secret ring and converts it through the provider
            // named by strings[9]. On any exception it logs a warning under the strings[8] logger
            // and returns an empty string.
            PGPPublicKey key = keyRing.getPublicKey();
            return key.getKey(strings[9]).getAlgorithm();
        } catch (Exception ex) {
            Logger logger = Logger.getLogger(strings[8]);
            logger.log(Level.WARNING, strings[7], ex);
        }

        return "";
    }

    static Class loadClass(String className) {
        try {
            // The named class is loaded and initialized.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes a NoClassDefFoundError that keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        } catch (Throwable t) {
            // Other throwables leave unchanged, even checked ones.
            throw sneakyThrow(t);
        }
    }

    // first step of the string decoding: a single character is pre-masked
    private static char[] toXorChars(String in) {
        // toCharArray copies, so decode's in-place writes leave the literal untouched.
        char[] s = in.toCharArray();

        if (s.length == 1) {
            s[0] ^= 39;
        }

        return s;
    }

    // second step of the string decoding: each character is xored with a five-value cycle
    private static String decode(char[] in) {
        char[] s = in;

        for (int i = 0, len = s.length; i < len; i++) {
            char c = s[i];

            switch (i % 5) {
                case 0: s[i] = (char) (c ^ 85); break;
                case 1: s[i] = (char) (c ^ 22); break;
                case 2: s[i] = (char) (c ^ 45); break;
                case 3: s[i] = (char) (c ^ 84); break;
                default: s[i] = (char) (c ^ 39); break;
            }
        }

        // Interned so that identical decoded values are one shared String.
        return new String(s).intern();
    }

    /**
     * Erasure makes the cast to T unchecked, letting checked exceptions escape undeclared. The
     * method always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
