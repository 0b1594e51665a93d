/*
 * Action that shows a DirectoryMonitorPanel in a StandardDialog, builds a DirectoryMonitor from
 * it, and adds the monitor to the shared DirectoryMonitorTableModel after a license check and a
 * DirectoryMonitorAction run. actionPerformed loops until the dialog is cancelled or a monitor is
 * added. A duplicate shows a notice and reopens the dialog unless fallThrough is set. A failed
 * license check shows an error and ends the action, and any Throwable fires an ErrorEvent and
 * reopens the dialog. The static block fills the titles and messages, plus the class name that
 * checkLicense loads lazily into licenseClass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class DirectoryMonitorAction2 extends ContextAction {

    // ------------------------------------------------------------ Variables --
    private static final String addTitle;
    private static final String removeTitle;
    private static final String dialogTitle;
    private static final String noticeTitle;
    private static final String noticeMessage;
    private static final String licenseTitle;
    private static final String licenseErrorTitle;
    private final DirectoryMonitorTableModel monitors;
    private final String directory;


    // ----------------------------------------------------------------- Setup --

    public DirectoryMonitorAction2(EventContext context, String directory,
                                   DirectoryMonitorTableModel monitors) {
        super(context, addTitle, removeTitle);

        Assert.notNull(monitors);
        this.monitors = monitors;

        Assert.notNull(directory);
        this.directory = directory;
    }

    // -------------------------------------------------------------- Methods --
    public void actionPerformed(ActionEvent e) {
        // fallThrough is true whenever DirectoryMonitorPanel2.instanceCount is non-zero. In that
        // case a duplicate monitor is still reported, but it then goes on to the license check and
        // may be added.
        boolean fallThrough = DirectoryMonitorPanel2.instanceCount != 0;
        // The same panel and dialog are shown on every retry.
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context);

        StandardDialog dialog =
              new StandardDialog(null, new StringResource(context, dialogTitle).toString(),
                                 panel, context);

        // runDialog returns true on cancel, so the body runs only after the user confirms the
        // dialog.
        while (!runDialog(dialog)) {
            DirectoryMonitor monitor = panel.buildMonitor();

            // The table model decides what counts as a duplicate; when fallThrough is false, a
            // duplicate shows the notice and loops back to the dialog.
            if (monitors.containsMonitor(monitor)) {
                showMonitorName(monitor);
                if (!fallThrough){
                    continue;
                }
            }

            try {
                // A false result ends the action without adding the monitor, because checkLicense
                // has already shown the reason.
                if (!checkLicense()){
                    return;
                }
                // runAndCheck runs before addMonitor, so a run that throws goes to the catch and
                // leaves the table unchanged.
                new DirectoryMonitorAction(context, directory, monitor).runAndCheck();

                monitors.addMonitor(monitor);
                return;

            } catch (Throwable th) {
                // Catching Throwable also covers a NoClassDefFoundError from loadClass; every such
                // failure is reported and the dialog is shown again.
                new ErrorEvent(context, th, true).fire();
            }
        }
    }

    /**
     * Shows the dialog and disposes it once setVisible returns; isCanceled is read only after
     * dispose.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private void showMonitorName(DirectoryMonitor monitor) {
        new Notification(context, noticeTitle, noticeMessage)
              .show(monitor.getName());
    }

    private boolean checkLicense() throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);
        // licenseClass is loaded from decodedName on the first call and reused afterwards. The
        // check passes only if the loaded ManagerSettings contain that class; otherwise the error
        // names the settings' license type.
        if (!settings.containsClass(licenseClass == null ? (licenseClass = loadClass(decodedName)) : licenseClass)) {
            showLicenseError(settings.getLicense().getType());
            return false;
        }

        return true;
    }

    private void showLicenseError(String type) {
        new Notification(context, licenseTitle, licenseErrorTitle,
                         0).show(type);
    }
    /**
     * Null until the first checkLicense call fills it.
     */
    static Class licenseClass;

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as cause, so
     * callers get an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private final static String decodedName;

    // Decodes the XOR-masked string constants.
    private static char[] prepareChars(String arg) {
        char[] chars = arg.toCharArray();

        // A one-character input gets an extra XOR with 0x50 before decode applies its position
        // key.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (int)0x50);
        }
        return chars;
    }

    /**
     * XORs each char in place by position mod 5 with 0x19, 0x6e, 0x06, 0x72 and 0x50. For example,
     * index 8 uses 0x72. The input array is overwritten and the interned string is returned.
     */
    private static String decode(char[] chars) {
        char[] c = chars;
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = (int)0x19;
                    break;
                case 1:
                    k = (int)0x6e;
                    break;
                case 2:
                    k = (int)0x06;
                    break;
                case 3:
                    k = (int)0x72;
                    break;
                default:
                    k = (int)0x50;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(chars).intern();    }
    static {
        decodedName = decode(prepareChars(""));
    	licenseTitle  = decode(prepareChars(""));
    	addTitle  = decode(prepareChars(""));
    	licenseErrorTitle  = decode(prepareChars(""));
    	dialogTitle  = decode(prepareChars(""));
    	noticeMessage  = decode(prepareChars(""));
    	noticeTitle  = decode(prepareChars(""));
    	removeTitle  = decode(prepareChars(""));
    }
}
