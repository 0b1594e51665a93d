/*
 * Action that asks for a password in a PasswordConfirmPanel and dispatches a LoginEvent with it
 * for the given user and account. The password is stored only when that dispatch returns normally.
 * After each failure the dialog is shown again: PasswordRequirementsMessage is explained through
 * showFailure and buildMessage, LogNode shows its limit, and other exceptions fire an ErrorEvent.
 * Callers read the result through getPassword after actionPerformed returns; it is null when the
 * user cancels. Every title, label and separator comes from the static messages array by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class PasswordPromptAction extends ContextAction {

    // ------------------------------------------------------------ Variables --
    private final String userName;
    private final Account account;

    /**
     * Cleared at the start of every run, so a value from an earlier run does not survive a cancel.
     */
    private char[] password;

    // ----------------------------------------------------------------- Setup --
    public PasswordPromptAction(EventContext context, String userName,
                                Account account) {
        // messages is filled at class load, so indexes 14 and 13 are ready when super() runs.
        super(context, messages[14], messages[13]);

        Assert.notNull(userName);
        this.userName = userName;

        Assert.notNull(account);
        this.account = account;
    }

    // -------------------------------------------------------------- Methods --
    public void actionPerformed(ActionEvent e) {
        this.password = null;
        PasswordConfirmPanel panel = new PasswordConfirmPanel(context,
                                                              (new StringResource(context, messages[12]))
                                                                      .toString(),
                                                              (new StringResource(context, messages[11]))
                                                                      .toString());

        String title = (new StringResource(context, messages[10])).toString();

        StandardDialog dialog = new StandardDialog(null, title, panel, context);
        // The same panel and dialog are reused across retries, and runDialog returns true on
        // cancel.
        while (!runDialog(dialog)) {
            try {
                // Failures arrive as exceptions from dispatch. Only a normal return reaches the
                // next line and stores the password.
                new LoginEvent(context, userName, account, panel.getPassword(),
                               true).dispatch();

                this.password = panel.getPassword();
                return;
            } catch (PasswordRequirementsMessage passwordRequirementsMessage) {
                showFailure(passwordRequirementsMessage);
            } catch (LogNode logNode) {
                // The LogNode limit is boxed and passed as the single format argument of the
                // notice.
                new Notification(context, messages[0], messages[9])
                   .show(new Object[]{new Integer(logNode.getLimit())});
            } catch (Exception ex) {
                new ErrorEvent(context, ex, true).fire();
            }
        }
    }

    public char[] getPassword() {
        return password;
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * When fallThrough is false, only the first matching notice is shown, checked in this order: a
     * reason with complexity failures, then a reason alone, then complexity failures alone. When
     * it is true, each matching notice is shown in turn. For example, a reason plus failures with
     * fallThrough false shows only the messages[3] notice.
     */
    private void showFailure(PasswordRequirementsMessage message) {
         boolean fallThrough = AccountUtils.fallThrough;
         if(message.getReason() != null && message.hasComplexityFailures()) {
             new Notification(context, messages[0], messages[3])
                   .show(new Object[]{message.getReason(), buildMessage(message)});
             if (!fallThrough) {
                 return;
             }
         }

        if (message.getReason() != null) {
            new Notification(context, messages[0], messages[2])
                    .show(new Object[]{message.getReason()});
            if (!fallThrough) {
                return;
            }
     }

        if (message.hasComplexityFailures()) {
            new Notification(context, messages[0], messages[1])
                    .show(new Object[]{buildMessage(message)});
        }
    }

    /**
     * Adds one label for each missing character class, in the fixed order upper case, lower case,
     * digit, non-alphanumeric. messages[8] goes between labels but not before the first; with
     * lower case and digit missing, the result is label 4, separator, label 7. The separator is
     * appended as is, while each label goes through StringResource.
     */
    private String buildMessage(PasswordRequirementsMessage message) {
        StringBuffer buffer = new StringBuffer();
        if (message.lacksUpperCase()) {
            buffer.append(new StringResource(context, messages[5]));
        }

        if (message.lacksLowerCase()) {
            buffer.append(buffer.length() > 0 ? messages[8] : "").append(new StringResource(context, messages[4]));
        }

        if (message.lacksDigit()) {
            buffer.append(buffer.length() > 0 ? messages[8] : "").append(new StringResource(context, messages[7]));
        }

        if (message.lacksNonAlphaNumeric()) {
            buffer.append(buffer.length() > 0 ? messages[8] : "").append(new StringResource(context, messages[6]));
        }

        return buffer.toString();
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareChars(String arg) {
        char[] chars = arg.toCharArray();

        // A one-character input gets an extra XOR with 0x21 before decode applies its position
        // key.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (int)0x21);
        }
        return chars;
    }

    /**
     * XORs each char in place by position mod 5 with 0x7b, 0x24, 0x47, 0x23 and 0x21. For example,
     * index 6 uses 0x24. The input array is overwritten and the interned string is returned.
     */
    private static String decode(char[] chars) {
        char[] c = chars;
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = (int)0x7b;
                    break;
                case 1:
                    k = (int)0x24;
                    break;
                case 2:
                    k = (int)0x47;
                    break;
                case 3:
                    k = (int)0x23;
                    break;
                default:
                    k = (int)0x21;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(chars).intern();    }
    /**
     * Built at class load. The fifteen entries are read by index 0 to 14 from the constructor,
     * actionPerformed, showFailure and buildMessage.
     */
    private static final String[] messages = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };
}
