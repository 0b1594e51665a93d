/*
 * Builds a tree item for one key pair record whose panel shows a read-only, two-column table of
 * details from the record's first certificate. The constructor stores the alias and record and
 * builds the rows before the table exists. It then fetches a node id through a GetIdRequest on the
 * event context, configures the table, and adds it as a tab titled with the alias. getText,
 * getIcon and getId serve the TreeItem and Identifiable roles. The alias and certificates can
 * change later, but the tab title and table rows are fixed at construction. The static key strings
 * are produced once at class load by two char-wise XOR helpers.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.client.gui.DescriptorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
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

/**
 * A tree item that provides details on a certificate.
 */
public class CertificateDetailsTreeItem extends AbstractSettingsPanel implements TreeItem, Identifiable {

    /**
     * Resource keys for the row labels and the two column headers of the details table; each is
     * resolved through StringResource against the event context when rows are built.
     */
    private static final String subjectKey = decode(
            toXorChars(""));
    private static final String typeKey = decode(toXorChars(""));
    private static final String versionKey = decode(toXorChars(""));
    private static final String serialKey = decode(toXorChars(""));
    private static final String issuerKey = decode(toXorChars(""));
    private static final String subjectNameKey = decode(toXorChars(""));
    private static final String notBeforeKey = decode(toXorChars(""));
    private static final String notAfterKey = decode(toXorChars(""));
    private static final String signatureKey = decode(toXorChars(""));
    /**
     * Pattern for the validity dates; it is combined with the descriptor's locale in
     * createDetailRows.
     */
    private static final String dateFormatPattern = decode(toXorChars(""));
    private static final String columnNameKey = decode(toXorChars(""));
    private static final String columnValueKey = decode(toXorChars(""));
    private static final String iconPath = decode(toXorChars(""));
    /**
     * BorderLayout placement used when the scroll pane is added to the details tab.
     */
    private static final String constraint = decode(toXorChars(""));
    /**
     * Shared by all instances; the icon path is resolved through the class loader of a class
     * looked up by name, so a missing class fails class initialisation through loadClass.
     */
    private static Icon icon = new ImageIcon(loadClass(
            decode(toXorChars(""))).getClassLoader().getResource(iconPath), "");
    /**
     * Fixed once in the constructor; getId returns it for the lifetime of the item.
     */
    private final String nodeId;
    private final KeyPairRecord keyPairRecord;
    private final JTable detailsTable;
    /**
     * Not final: setAlias changes what getText and toString return, but the tab title keeps the
     * alias given at construction.
     */
    private String alias;

    /**
     * Both arguments go through Assert.notNull before use; the record must hold at least one
     * certificate, because createDetailRows reads index 0 unguarded and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public CertificateDetailsTreeItem(EventContext context, String alias, KeyPairRecord keyPairRecord) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
        // Rows are built before configureTable runs, and the header array supplies the two columns
        // that configureTable addresses by index 1.
        detailsTable = new JTable(createDetailRows(), new Object[]{
                new StringResource(this.context, columnNameKey).toString(),
                new StringResource(this.context, columnValueKey).toString()
        });
        nodeId = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addDetailsTab();
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Updates only the text shown by getText; the existing tab title is not retitled.
     */
    public void setAlias(String alias) {
        Assert.notNull(alias);
        this.alias = alias;
    }

    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }

    /**
     * Forwards to the record; the table keeps the rows built in the constructor.
     */
    public void setCertificates(Certificate[] certificates) {
        keyPairRecord.setCertificates(certificates);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return nodeId;
    }

    @Override
    public String toString() {
        return alias;
    }

    /**
     * Column 1 is the value column, so the tooltip renderer applies to certificate values only,
     * not to the labels.
     */
    private void configureTable() {
        detailsTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        detailsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        detailsTable.getTableHeader().setReorderingAllowed(false);
        detailsTable.setCellSelectionEnabled(false);
        // A disabled table accepts no user selection or edits, so the details stay read-only.
        detailsTable.setEnabled(false);
    }

    /**
     * The tab title is taken from toString, so it is the alias at the moment the constructor runs.
     */
    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scroller = new JScrollPane(detailsTable);
        panel.add(scroller, constraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), panel);
    }

    /**
     * Always 9 rows of 2 cells; for a certificate that is not X.509, only rows 0 and 1 are filled
     * and rows 2 to 8 stay null in both columns.
     */
    private Object[][] createDetailRows() {
        Certificate certificate = keyPairRecord.getCertificates()[0];
        Object[][] result = new Object[9][2];
        result[0][0] = new StringResource(context, subjectKey).toString();
        result[0][1] = certificate.getPublicKey().getAlgorithm();

        result[1][0] = new StringResource(context, typeKey).toString();
        result[1][1] = certificate.getType();
        if (certificate instanceof X509Certificate) {
            X509Certificate x509 = (X509Certificate) certificate;

            result[2][0] = new StringResource(context, versionKey).toString();
            result[2][1] = Integer.toString(x509.getVersion());

            result[3][0] = new StringResource(context, serialKey).toString();
            result[3][1] = x509.getSerialNumber().toString();

            result[4][0] = new StringResource(context, issuerKey).toString();
            result[4][1] = x509.getIssuerX500Principal().getName();

            result[5][0] = new StringResource(context, subjectNameKey).toString();
            result[5][1] = x509.getSubjectX500Principal().getName();

            // A new formatter is built per call, using the locale of the descriptor dispatched on
            // the context, so both dates follow that locale.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new DescriptorEvent(context).dispatch().getDescriptor().getLocale());
            result[6][0] = new StringResource(context, notBeforeKey).toString();
            result[6][1] = dateFormat.format(x509.getNotBefore());

            result[7][0] = new StringResource(context, notAfterKey).toString();
            result[7][1] = dateFormat.format(x509.getNotAfter());

            result[8][0] = new StringResource(context, signatureKey).toString();
            // The raw signature bytes are shown as text through HexFormat.formatData.
            result[8][1] = HexFormat.formatData(x509.getSignature());
        }
        return result;
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original cause,
     * so the method can be used inside static field initialisers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] toXorChars(String value) {
        // Only a one-character value is changed here, XORed with 0x7f; empty and longer values
        // pass through unchanged to decode.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String decode(char[] chars) {
        // XORs each char in place with a key chosen by index % 5 (9, 77, 47, 120, 127, then
        // repeating); for example, index 7 gives 7 % 5 = 2 and uses key 47, and a one-char value
        // gets 0x7f and then 9.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
