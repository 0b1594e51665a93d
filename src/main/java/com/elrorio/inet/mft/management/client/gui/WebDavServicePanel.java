/*
 * Edits a WebDAV service descriptor as two check boxes, one for HTTP access and one for HTTPS
 * access. setDescriptor copies the flags in, and getDescriptor builds a fresh descriptor from the
 * boxes. accepts admits only WebDAV descriptors. Labels and layout constraints come from an array
 * decoded once at class load. The boxes sit in a scroll pane with an empty button row below.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel
    implements ServiceEditor
{

    public WebDavServicePanel(EventContext context)
    {
        super(context);
        httpCheckBox = new JCheckBox();
        httpsCheckBox = new JCheckBox();
        // Both boxes must exist before these calls, since setLabels and layoutComponents both read
        // them.
        setLabels();
        layoutComponents();
    }

    public WebDavServicePanel(EventContext context, WebDavServiceDescriptor descriptor)
    {
        this(context);
        // The descriptor is applied only after the other constructor has built and laid out the
        // boxes.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor service)
    {
        return service instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor()
    {
        // Each call builds a new descriptor from the boxes' current state, so no descriptor
        // instance is shared with the caller.
        return new WebDavServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor item)
    {
        // The cast throws ClassCastException for any other descriptor type, which is why accepts
        // exists to be checked first.
        WebDavServiceDescriptor davItem = (WebDavServiceDescriptor)item;
        httpCheckBox.setSelected(davItem.getHttpAllowed());
        httpsCheckBox.setSelected(davItem.getHttpsAllowed());
    }

    /**
     * There is no state to clear here, and the two check boxes cannot hold invalid input, so
     * isCorrect always reports true.
     */
    public void reset()
    {
    }

    public boolean isCorrect()
    {
        return true;
    }

    public String toString()
    {
        return labels[2];
    }

    private void setLabels()
    {
        httpCheckBox.setText(labels[0]);
        httpsCheckBox.setText(labels[1]);
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // Column constraints come from labels[5] and row constraints from labels[4], and both
        // boxes share the component constraint in labels[3].
        JPanel panel = new JPanel(new MigLayout("", labels[5], labels[4]));
        panel.add(httpCheckBox, labels[3]);
        panel.add(httpsCheckBox, labels[3]);
        add(new JScrollPane(panel), labels[6]);
        add(createEmptyButtonsPanel(), labels[7]);
    }

    /**
     * An empty button array still yields a panel, which fills the bottom position like other
     * editors' button rows.
     */
    private JPanel createEmptyButtonsPanel()
    {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private final JCheckBox httpCheckBox;
    private final JCheckBox httpsCheckBox;
    private static final String labels[];

    /**
     * Decodes eight strings once, by index: 0 and 1 are the check box labels, 2 the title, 3 the
     * shared component constraint, 4 and 5 the MigLayout row and column constraints, 6 and 7 the
     * BorderLayout positions.
     */
    static 
    {
        String as[] = new String[8];
        as[0] = decodeString(encodeChars(""));
        as[1] = decodeString(encodeChars(""));
        as[2] = decodeString(encodeChars(""));
        as[3] = decodeString(encodeChars(""));
        as[4] = decodeString(encodeChars(""));
        as[5] = decodeString(encodeChars(""));
        as[6] = decodeString(encodeChars(""));
        as[7] = decodeString(encodeChars(""));
        labels = as;
    }

    /**
     * A one-character input gets an extra XOR with 0x4c before decodeString runs.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x4c);
        return chars;
    }

    // Undoes the XOR encoding of the string constants with a five-value key
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            char original[] = chars;
            int index = i;
            original[index] = (char)(original[index] ^ key(i));
        }

        return new String(chars).intern();
    }

    /**
     * Index 8 gives 8 % 5 = 3 and key 7; index 5 wraps to remainder 0 and key 126.
     */
    private static int key(int i)
    {
        switch(i % 5)
        {
        default:
            return 76;

        case 0: // '\0'
            return 126;

        case 1: // '\001'
            return 37;

        case 2: // '\002'
            return 104;

        case 3: // '\003'
            return 7;
        }
    }
}
