/*
 * A tree item for a domain's password policy. It shows the domain's PasswordServiceDescriptor, or
 * a new default one, in a PasswordPolicyPanel tab and offers two actions as both buttons and popup
 * menu entries. The constructor binds this object in the context under the class named by
 * strings[2], and destroy unbinds it with the same class, so destroy must be called for the
 * context to let go of it. While bound, handleResult checks login events whose username equals the
 * inherited name against the descriptor field. refreshDescriptor and applyDescriptor copy the
 * policy between that field and the panel controls.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PasswordServicePanel extends NamedTreeItem implements ResultEventHandler2  {
    public static boolean initialized;
    private static final String[] strings;
    private static final Icon icon;

    private PasswordServiceDescriptor descriptor;

    private final PasswordPolicyPanel servicePanel;

    private final Action addAction;
    private final Action removeAction;

    /**
     * resourceClass, handlerClass and descriptorClass are loaded by name on first use and cached
     * for all later uses.
     */
    static Class resourceClass;
    static Class handlerClass;

    static {
        String[] stringObj0 = new String[4];
        stringObj0[0] = decode(toSingleCharArray(""));
        stringObj0[1] = decode(toSingleCharArray(""));
        stringObj0[2] = decode(toSingleCharArray(""));
        stringObj0[3] = decode(toSingleCharArray(""));
        strings = stringObj0;
    }

    static {
        // resourceClass is still null when this block runs, so the class is loaded here, and its
        // getResource locates the icon image.
        icon = new ImageIcon((resourceClass == null ? (resourceClass = loadClass(decode(toSingleCharArray("")))) : resourceClass).getResource(decode(toSingleCharArray(""))), "");
    }

    public PasswordServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // findPasswordService never returns null, so descriptor is always set after construction.
        this.descriptor = (PasswordServiceDescriptor)findPasswordService(domainDescriptor);

        servicePanel = new PasswordPolicyPanel(this.context, this.descriptor);

        addAction = new ExecuteTaskAction2(this.context, this);
        // addAction holds an ExecuteTaskAction2 and removeAction a ReloadAction; both receive this
        // panel, and the same two instances back the buttons and the popup entries.
        removeAction = new ReloadAction(this.context, this);

        tabbedPane.addTab(servicePanel.toString(), servicePanel);
        add(createButtonsPanel(), strings[3]);
        this.context.bind(handlerClass == null ? (handlerClass = loadClass(strings[2])) : handlerClass, this);
    }

    public void destroy() {
        context.unbind(handlerClass == null ? (handlerClass = loadClass(strings[2])) : handlerClass, this);
    }

    public void handleResult(LoginEvent loginEvent) {
        // Events for any other username are ignored.
        if (!loginEvent.getUsername().equals(name)) return;

        try {
            // The checks run in this order, and the first failing one throws and ends the
            // remaining checks. The history check runs only when the event uses SSL, and the
            // administrator from the event is passed to it.
            descriptor.assertLengthValid(loginEvent.getPassword());
            descriptor.assertUppercaseIncluded(loginEvent.getPassword());
            descriptor.assertLowercaseIncluded(loginEvent.getPassword());
            descriptor.assertNumericIncluded(loginEvent.getPassword());
            descriptor.assertNonAlphaNumericIncluded(loginEvent.getPassword());
            if (loginEvent.isUseSsl()) {
                descriptor.assertNotRepeated(loginEvent.getPassword(), loginEvent.getAdministrator());
            }
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            // Whichever rule failed, the message lists every current requirement: minimum length
            // and the four character-class flags.
            loginEvent.setException(
                new PasswordRequirementsMessage(descriptor.getMinPasswordLength(), descriptor.isUppercaseRequired(),
                    descriptor.isLowercaseRequired(), descriptor.isNumericRequired(), descriptor.isNonAlphaNumericRequired()));
        } catch (PasswordServiceDescriptor.PasswordRepeatedException e) {
            // A repeated password is reported with the configured history length instead.
            loginEvent.setException(new LogNode(descriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

    public ServiceDescriptor getServiceDescriptor() {
        return servicePanel.createDescriptor();
    }

    public void refreshDescriptor() {
        // The descriptor that handleResult checks is replaced with one built from the controls, so
        // edited rules apply to later login events only after this call.
        descriptor = (PasswordServiceDescriptor)servicePanel.createDescriptor();
    }

    public void applyDescriptor() {
        // This is the reverse direction: it writes the stored descriptor back into the controls,
        // discarding unsaved edits.
        servicePanel.populateControls(descriptor);
    }

    public void showMenu(Component parentCompoment, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(addAction);
        // deriveFont(Font.PLAIN) removes any bold or italic style from the menu item's inherited
        // font.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menuItem = new JMenuItem(removeAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menu.show(parentCompoment, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[1];
    }

    private ServiceDescriptor findPasswordService(DomainDescriptor descriptor) {
        // The domain is searched by descriptor class; when nothing matches, a new default
        // PasswordServiceDescriptor is used.
        ServiceDescriptor passwordServiceDescriptor =
            descriptor.findServiceDescriptor(descriptorClass == null ? (descriptorClass = loadClass(strings[0])) : descriptorClass);
        if (passwordServiceDescriptor == null)
            passwordServiceDescriptor = new PasswordServiceDescriptor();
        return passwordServiceDescriptor;
    }

    static Class descriptorClass;

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {new JButton(addAction), new JButton(removeAction)}, 2);
        // A 12-pixel empty top border separates the two buttons from the tabbed content.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }
    static Class loadClass(String s) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause.
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex1) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex1);
            throw error;
        }
    }

    // decodes the obfuscated string constants
    private static char[] toSingleCharArray(String string) {
        // A one-character literal has its char XORed with 101 first; any other length is returned
        // unchanged.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(101 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decode(char[] charEncoded) {
        // Each char is XORed in place with one of five keys chosen by its position modulo 5, and
        // the result is interned.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 0x0f; break;
            case 1: x = 0x11; break;
            case 2: x = 0x39; break;
            case 3: x = 0x35; break;
            default: x = 0x65; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return(new String(charEncoded)).intern();
    }
}
