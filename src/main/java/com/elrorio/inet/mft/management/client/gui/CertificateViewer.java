/*
 * Shows one certificate record as a disabled two-column name/value table in a tab of the inherited
 * tabbed pane, and exposes the record, its public key, a display name, an icon and an id so it can
 * act as a tree item. The constructor stores the record, builds the rows from it, then configures
 * the table and adds the tab. Row labels come from string resources, and the date locale comes
 * from a dispatched descriptor event. Certificates that are not X.509 fill only the first two
 * rows.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class CertificateViewer extends AbstractSettingsPanel implements Describable, TreeItem, Identifiable {
    /**
     * Resource keys that StringResource turns into row labels and column headers, plus the date
     * pattern and layout constraint; each is rebuilt at class load by passing a char array through
     * toXorChars and decode.
     */
    private static final String algorithmLabelKey = decode(toXorChars(""));
    private static final String typeLabelKey = decode(toXorChars(""));
    private static final String versionLabelKey = decode(toXorChars(""));
    private static final String serialLabelKey = decode(toXorChars(""));
    private static final String issuerLabelKey = decode(toXorChars(""));
    private static final String subjectLabelKey = decode(toXorChars(""));
    private static final String notBeforeLabelKey = decode(toXorChars(""));
    private static final String notAfterLabelKey = decode(toXorChars(""));
    private static final String signatureLabelKey = decode(toXorChars(""));
    private static final String datePattern = decode(toXorChars(""));
    private static final String nameColumnKey = decode(toXorChars(""));
    private static final String valueColumnKey = decode(toXorChars(""));
    private static final String centerConstraint = decode(toXorChars(""));
    /**
     * The class whose resource lookup supplies the icon is loaded by name on first use and cached
     * here; if it cannot be found, static initialisation fails with NoClassDefFoundError.
     */
    static Class iconLoaderClass;
    /**
     * One icon instance is shared by every viewer and returned by getIcon.
     */
    private static Icon icon = new ImageIcon((iconLoaderClass == null
            ? (iconLoaderClass = loadClass(decode(toXorChars(""))))
            : iconLoaderClass).getResource(decode(toXorChars(""))), "");

    private final String name;
    private final JTable table;
    private final String id;

    public CertificateViewer(EventContext context, String name, CertificateRecord certificateRecord) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(certificateRecord);
        // The record must be assigned before the table is built, because buildDetailRows reads it;
        // the field is declared lower down but is still set here.
        this.certificateRecord = certificateRecord;

        // The rows are computed once at this point, so the table content is fixed for the lifetime
        // of the viewer.
        table = new JTable(buildDetailRows(), new Object[] {
                new StringResource(this.context, nameColumnKey).toString(),
                new StringResource(this.context, valueColumnKey).toString()
        });
        // Each viewer asks the event context for a fresh id and keeps it as a string for getId.
        id = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addDetailsTab();
    }

    public String describe() {
        return name;
    }

    public PublicKey getPublicKey() {
        return certificateRecord.getPublicKey();
    }

    public CertificateRecord getCertificateRecord() {
        return certificateRecord;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    /**
     * Only the value column gets the tooltip renderer; the table allows single-row selection at
     * most, forbids column reordering and is disabled, so cells cannot be selected or edited.
     */
    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), centerConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        // The tab title is the viewer name, obtained through toString.
        tabbedPane.addTab(toString(), panel);
    }

    /**
     * Fills a fixed 9 by 2 array of label/value pairs. Rows 0 and 1 (key algorithm and certificate
     * type) apply to any certificate; rows 2 to 8 are set only for X.509 and otherwise stay null
     * in both columns.
     */
    private Object[][] buildDetailRows() {
        Object[][] rows = new Object[9][2];
        Certificate certificate = certificateRecord.getCertificate();

        rows[0][0] = new StringResource(context, algorithmLabelKey).toString();
        rows[0][1] = certificateRecord.getPublicKey().getAlgorithm();

        rows[1][0] = new StringResource(context, typeLabelKey).toString();
        rows[1][1] = certificate.getType();

        if (certificate instanceof X509Certificate) {
            X509Certificate x509 = (X509Certificate) certificate;

            rows[2][0] = new StringResource(context, versionLabelKey).toString();
            // X509Certificate.getVersion is 1-based, so a v3 certificate shows 3.
            rows[2][1] = Integer.toString(x509.getVersion());

            rows[3][0] = new StringResource(context, serialLabelKey).toString();
            rows[3][1] = x509.getSerialNumber().toString();

            rows[4][0] = new StringResource(context, issuerLabelKey).toString();
            rows[4][1] = x509.getIssuerX500Principal().getName();

            rows[5][0] = new StringResource(context, subjectLabelKey).toString();
            rows[5][1] = x509.getSubjectX500Principal().getName();

            // One formatter serves both validity dates; its locale comes from the descriptor
            // returned by dispatching a DescriptorEvent.
            DateFormat format = new SimpleDateFormat(datePattern, new DescriptorEvent(context).dispatch().getDescriptor().getLocale());
            rows[6][0] = new StringResource(context, notBeforeLabelKey).toString();
            rows[6][1] = format.format(x509.getNotBefore());

            rows[7][0] = new StringResource(context, notAfterLabelKey).toString();
            rows[7][1] = format.format(x509.getNotAfter());

            rows[8][0] = new StringResource(context, signatureLabelKey).toString();
            // The raw signature bytes become text through HexFormat.formatData.
            rows[8][1] = HexFormat.formatData(x509.getSignature());

        }

        return rows;
    }

    private final CertificateRecord certificateRecord;
    /**
     * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError with
     * the original exception as its cause, so static initialisers can call it without
     * checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Returns the key's characters; a one-character key also has that single character XORed with
     * 7 before decode runs.
     */
    private static char[] toXorChars(String key) {
        char[] c = key.toCharArray();
        if (c.length == 1) {
            c[0] ^= 7;
        }
        return c;
    }
    
    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decode(char[] value) {
        // Each character is XORed in place with a value picked by its index modulo 5, so index 7
        // uses 0x7c and index 9 uses 0x07; running the same pass twice restores the input.
        for (int i = 0, c = value.length; i < c; i++) {
            switch (i % 5) {
                case 3:
                    value[i] ^= 0x6a;
                    continue;
                case 1:
                    value[i] ^= 0x54;
                    continue;
                case 0:
                    value[i] ^= 0x11;
                    continue;
                case 2:
                    value[i] ^= 0x7c;
                    continue;
                default:
                    value[i] ^= 0x07;
                    continue;
            }
        }
        // The result is interned, so equal constants share one String instance.
        return (new String(value)).intern();
    }
}
