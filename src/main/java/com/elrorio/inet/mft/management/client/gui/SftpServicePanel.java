/*
 * Provides the editor form for an SFTP service. Host, port, authentication type and key alias are
 * filled from an SftpServiceDescriptor by setDescriptor and read back into a new descriptor by
 * getDescriptor. Host choices come from the network interfaces in the manager settings, plus one
 * extra entry. isCorrect is the only validation, and it rejects only a blank host. Captions,
 * layout constraints, the panel's display text and the fallback host entry all come from the
 * resourceKeys table, which is decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceEditor {
    /**
     * Filled once at class load by passing each entry through unmask and then decode. Code reads
     * entries by position: 0 is the notification title, 1 the host error, 2 to 5 the label keys, 6
     * the display text, 7 to 11 the layout constraints, 12 the extra host entry and 13 the
     * fallback host entry. Reordering the entries breaks every use.
     */
    private static final String[] resourceKeys = {
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))
    };

    private static final int defaultPort = 22;

    private final JLabel hostLabel = new MarkedLabel();
    /**
     * This field initializer calls the instance method getHostAddresses. It runs after
     * super(context) has returned, so the context it loads the settings from is already set.
     */
    private final JComboBox hostComboBox = new JComboBox(getHostAddresses());
    private final JLabel portLabel = new MarkedLabel();
    /**
     * Ports are limited to the range 1 to 65535 and start at the default of 22 until a descriptor
     * is applied.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, defaultPort);
    private final JLabel authTypeLabel = new JLabel();
    private final JComboBox authTypeComboBox = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
    private final JLabel keyAliasLabel = new JLabel();
    private final JComboBox keyAliasComboBox;

    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        hostComboBox.setEditable(true);
        keyAliasComboBox = new JComboBox(keyAliases);
        // With no aliases the combo box has no selection, so getDescriptor passes a null key
        // alias.
        if (keyAliases.length == 0) {
            keyAliasComboBox.setEnabled(false);
        }

        setLabels();
        layoutPanel();
    }

    public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        this(context, keyAliases);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    /**
     * The host is the combo box's current item, which may be free text because the box is
     * editable. The port is the spinner's integer value.
     */
    public ServiceDescriptor getDescriptor() {
        // no key alias is selected when none are available
        Object keyAlias = keyAliasComboBox.getSelectedItem();
        return new SftpServiceDescriptor(
                hostComboBox.getSelectedItem().toString(),
                portSpinner.getIntValue(),
                authTypeComboBox.getSelectedItem().toString(),
                keyAlias != null ? keyAlias.toString() : null);
    }

    /**
     * The cast throws ClassCastException for any other descriptor type, so callers should check
     * accepts first. An empty or invalid key alias leaves the current alias selection as it was.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
        hostComboBox.setSelectedItem(sftpDescriptor.getHost());
        portSpinner.setIntValue(sftpDescriptor.getPort());
        authTypeComboBox.setSelectedItem(sftpDescriptor.getAuthenticationType());

        String keyAlias = sftpDescriptor.getKeyAlias();
        if (StringTools.isValidString(keyAlias)) {
            keyAliasComboBox.setSelectedItem(keyAlias);
        }
    }

    public void reset() {}

    /**
     * On failure, shows a notification titled with the resource at index 0 and the verification
     * message, then moves focus to the offending component. A host made only of spaces counts as
     * blank because the text is trimmed.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(hostComboBox.getSelectedItem().toString().trim().length() != 0, hostComboBox,
                    resourceKeys[1]);

            return true;
        } catch (VerificationException ex) {
            new Notification(context, resourceKeys[0], ex.getMessage()).show();
            ex.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Returns the raw table entry at index 6 without resolving it through StringResource, unlike
     * the label captions.
     */
    public String toString() {
        return resourceKeys[6];
    }

    private void setLabels() {
        hostLabel.setText(new StringResource(context, resourceKeys[4]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        authTypeLabel.setText(new StringResource(context, resourceKeys[2]).toString());
        keyAliasLabel.setText(new StringResource(context, resourceKeys[3]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());

        // Entry 11 serves as the BorderLayout constraint for the scrolling form.
        add(new JScrollPane(createFormPanel()), resourceKeys[11]);
    }

    private JPanel createFormPanel() {
        // MigLayout is given empty layout constraints, entry 10 as the column constraints and
        // entry 7 as the row constraints. Entry 8 is the host box's cell constraint, and entry 9
        // is shared by the port spinner and the authentication box.
        JPanel formPanel = new JPanel(new MigLayout("", resourceKeys[10], resourceKeys[7]));
        formPanel.add(hostLabel);
        formPanel.add(hostComboBox, resourceKeys[8]);
        formPanel.add(portLabel);
        formPanel.add(portSpinner, resourceKeys[9]);
        formPanel.add(authTypeLabel);
        formPanel.add(authTypeComboBox, resourceKeys[9]);
        formPanel.add(keyAliasLabel);
        formPanel.add(keyAliasComboBox);
        return formPanel;
    }

    /**
     * The TreeSet sorts the addresses and drops duplicates. For example, an address reported by
     * two interfaces appears only once, and the extra entry at index 12 is sorted in among them
     * rather than kept first. Any failure, including a failure to load the settings, yields a
     * one-element array holding entry 13.
     */
    public String[] getHostAddresses() {
        try {
            ManagerSettings settings = ManagerSettings.load(context);
            NetworkInterfaceInfo[] interfaces = settings.getNetworkInterfaces();
            Set addresses = new TreeSet();
            addresses.add(resourceKeys[12]);
            for (int i = 0; i < interfaces.length; i++) {
                addresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
            }
            return (String[]) addresses.toArray(new String[addresses.size()]);
        } catch (Throwable ex) {
            return new String[] { resourceKeys[13] };
        }
    }

    /**
     * Alters only a one-character string, by XOR with 0x1c. Any other length passes through
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * The key depends on the index modulo 5, so positions 0, 5 and 10 share one key. The result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
