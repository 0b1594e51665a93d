/*
 * An editor panel for an endpoint descriptor made of host, port and path, driven through accepts,
 * setDescriptor, isCorrect and getDescriptor. A checkbox gates the form: an EnablingController
 * ties the inputs and the deploy button to it, getDescriptor returns null while it is cleared, and
 * isCorrect checks the host only when it is set. Resource keys and MigLayout constraint strings
 * come from the static labels table. That table is filled before any instance exists, so the
 * constructor can index it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ServiceDeployAction2;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ServiceEndpointPanel extends ContextPanel implements ServiceEditor {

    /**
     * Nineteen resource keys and layout constraint strings built in the static block; code indexes
     * them by position, so their order matters.
     */
    private static final String[] labels;

    /**
     * Instance initializers run after super(eventContext), so context is already set when the
     * title is resolved.
     */
    private final String title = new StringResource(context, labels[6]).toString();

    private final JCheckBox enabledBox = new JCheckBox();
    private final JLabel hostLabel = new JLabel();
    private final JTextField hostField = new JTextField();
    /**
     * Accepts ports 1 to 65535 and starts at 514, the same default setDescriptor restores when
     * clearing.
     */
    private final IntegerSpinner portSpinner = new PortSpinner(1L, 65535L, ServiceEndpointPanel.defaultPort);
    private final JButton actionButton = new JButton(new ServiceDeployAction2(context, this));

    private final JLabel portLabel = new JLabel();
    private final JLabel pathLabel = new JLabel();
    /**
     * Uses a RegexDocument model and starts with emptyText, the same text setDescriptor(null) puts
     * back.
     */
    private final JTextField pathField = new JTextField(new RegexDocument(), ServiceEndpointPanel.emptyText, 15);

    private static final String emptyText;
    private static final int defaultPort = 514;

    static {
        // Each entry goes through toXorChars and then xorToString; emptyText is built the same way
        // after the array is stored.
        String[] arrstring = new String[19];
        arrstring[0] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[1] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[2] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[3] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[4] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[5] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[6] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[7] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[8] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[9] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[10] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[11] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[12] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[13] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[14] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[15] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[16] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[17] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        arrstring[18] = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
        labels = arrstring;
        emptyText = ServiceEndpointPanel.xorToString(ServiceEndpointPanel.toXorChars(""));
    }


    /**
     * Labels are applied before layout, so the components are added with their text already set.
     */
    public ServiceEndpointPanel(EventContext eventContext) {
        super(eventContext);
        int counter = ServiceSettings.counter;
        applyLabels();
        layoutComponents();
        if (counter != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Delegates to the one-argument constructor first, so the components exist before
     * setDescriptor fills them.
     */
    public ServiceEndpointPanel(EventContext eventContext, ServiceSettings settings) {
        this(eventContext);
        setDescriptor(settings);
    }

    /**
     * Only ServiceSettings passes, which matches the cast in setDescriptor.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof ServiceSettings;
    }

    /**
     * A cleared checkbox means no endpoint, so null is returned rather than a descriptor with
     * blank fields; the spinner holds the port to 1..65535.
     */
    public ServiceDescriptor getDescriptor() {
        if (enabledBox.isSelected()) {
            return new ServiceSettings(hostField.getText(), portSpinner.getIntValue(), pathField.getText());
        } else {
            return null;
        }
    }

    /**
     * Any non-null descriptor that is not ServiceSettings throws ClassCastException here, so check
     * accepts first. A null argument clears the form: the box is unchecked, the host is empty, the
     * port is 514 and the path is emptyText.
     */
    public void setDescriptor(ServiceDescriptor aBase) {
        ServiceSettings settings = (ServiceSettings)aBase;
        if (settings != null) {
            enabledBox.setSelected(true);
            hostField.setText(settings.getHost());
            portSpinner.setIntValue(settings.getPort());
            pathField.setText(settings.getName());
            if (ServiceSettings.counter == 0) {
                return;
            }
        }
        enabledBox.setSelected(false);
        hostField.setText("");
        portSpinner.setIntValue(defaultPort);
        pathField.setText(emptyText);
    }

    /**
     * With the box checked, an empty host raises VerificationException. The handler then shows a
     * notification titled by labels[0] with the exception message, focuses the component named in
     * the exception, and returns false. With the box cleared, the form is always accepted.
     */
    public boolean isCorrect() {
        try {
            if (enabledBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, new StringResource(context, labels[1]).toString());
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, labels[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Does nothing; to clear the fields, call setDescriptor(null).
     */
    public void reset() {}

    public String toString() {
        return title;
    }

    /**
     * Host and port share one titled sub-panel and the path has another, both with the same
     * constraint strings. In Swing, setEnabled on pathPanel does not reach its children; its label
     * and field follow the checkbox through the EnablingController.
     */
    private void layoutComponents() {
        setLayout(new MigLayout(labels[14], labels[10], labels[7]));
        JPanel spinnerPanel = new JPanel(new MigLayout(labels[14], labels[16], labels[7]));
        spinnerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
                new StringResource(context, labels[9]).toString()));
        spinnerPanel.add(hostLabel);
        spinnerPanel.add(hostField, labels[8]);
        spinnerPanel.add(portLabel);
        spinnerPanel.add(portSpinner, labels[13]);
        JPanel pathPanel = new JPanel(new MigLayout(labels[14], labels[16], labels[7]));
        pathPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
                new StringResource(context, labels[18]).toString()));
        pathPanel.add(pathLabel);
        pathPanel.add(pathField, labels[12]);
        pathPanel.setEnabled(false);

        add(enabledBox, labels[13]);
        add(spinnerPanel, labels[15]);
        add(pathPanel, labels[11]);
        add(actionButton, labels[17]);
        // The controller is not stored in a field; it lists every input and the action button so
        // that all of them follow the checkbox.
        new EnablingController(enabledBox, new JComponent[] {
                hostLabel,
                hostField,
                portLabel,
                portSpinner,
                pathLabel,
                pathField,
                actionButton});
    }

    /**
     * Each text is looked up through the event context by its resource key from the labels table.
     */
    private void applyLabels() {
        enabledBox.setText(new StringResource(context, labels[4]).toString());
        hostLabel.setText(new StringResource(context, labels[3]).toString());
        portLabel.setText(new StringResource(context, labels[5]).toString());
        pathLabel.setText(new StringResource(context, labels[2]).toString());
    }

    /**
     * Changes only a one-character input, XORing it with 25 in place; such a char is XORed again
     * at index 0 by xorToString.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 25);
        }
        return arr;
    }

    /**
     * XORs each char with one of five keys picked by its index mod 5 (index 0 uses 1, index 7 uses
     * 113), writes it back, and interns the result.
     */
    private static String xorToString(char[] arr) {
        for (int i = 0, len = arr.length; i < len; ++i) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 1);
                    break;
                case 1:
                    c = (char) (c ^ 80);
                    break;
                case 2:
                    c = (char) (c ^ 113);
                    break;
                case 3:
                    c = (char) (c ^ 10);
                    break;
                default:
                    c = (char) (c ^ 25);
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
