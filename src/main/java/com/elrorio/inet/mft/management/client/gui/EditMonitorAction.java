/*
 * Edits the directory monitor in the selected table row. It first confirms that the loaded
 * ManagerSettings contain a feature class; if not, it shows a notification naming the license
 * type. Otherwise it maps the selected view row to a model row through the TableSorter and shows a
 * DirectoryMonitorPanel in a StandardDialog. On confirmation it sends the rebuilt monitor to the
 * service named serviceName. The table row is replaced only after that call succeeds, and failures
 * are fired as ErrorEvents rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditMonitorAction extends ContextAction {

    private static final String nameKey;
    private static final String descriptionKey;
    private static final String dialogTitleKey;
    private static final String errorTitleKey;
    private static final String notificationTitleKey;

    private final JTable table;
    private final DirectoryMonitorTableModel monitors;
    private final String serviceName;

    /**
     * Filled by loadClass on the first checkAccess call that finds it null, then reused on later
     * calls.
     */
    static Class featureClass;
    private static final String featureClassName = decode(prepareChars(""));

    static {
        // All five resource keys are produced once at class load with the same prepareChars/decode
        // pair used for featureClassName.
        notificationTitleKey = decode(prepareChars(""));
        dialogTitleKey = decode(prepareChars(""));
        errorTitleKey = decode(prepareChars(""));
        nameKey = decode(prepareChars(""));
        descriptionKey = decode(prepareChars(""));
    }

    public EditMonitorAction(EventContext context, String serviceName,
                             JTable table, DirectoryMonitorTableModel monitors) {
        // All three arguments are required; each is checked with Assert.notNull before it is
        // stored.
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitors);
        this.monitors = monitors;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (!checkAccess())
            return;

        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, and then the action does nothing.
        if (selectedRow == -1) {
            return;
        }
        // The selected row is a view index. The table's model must be a TableSorter, whose
        // modelIndex converts the view index into the index used by monitors, so a sorted view
        // still edits the right monitor.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);

        DirectoryMonitor monitor = monitors.getMonitor(modelIndex);
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, monitor);
        StandardDialog dialog =
                new StandardDialog(
                        null, new StringResource(context, dialogTitleKey).toString(), panel, context);
        // A true result means the dialog was cancelled, so no monitor is built or sent.
        if (runDialog(dialog))
            return;

        DirectoryMonitor newMonitor = panel.buildMonitor();
        try {
            // runAndCheck throws if the service rejects the change. In that case setMonitor is
            // skipped and the table keeps the old monitor.
            new DirectoryMonitorAction(context, serviceName, newMonitor).runAndCheck();
            monitors.setMonitor(modelIndex, newMonitor);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it, then returns its cancel flag; true tells the caller to
     * abandon the edit.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns true only when the settings contain the feature class. Otherwise it shows the
     * license notification and returns false. Any Throwable from loading the settings or the class
     * is fired as an ErrorEvent and also counts as no access.
     */
    private boolean checkAccess() {
        try {
            ManagerSettings settings = ManagerSettings.load(context);
            if (settings.containsClass((featureClass == null) ? (featureClass = loadClass(featureClassName)) : featureClass))
                return true;

            showNotification(settings.getLicense().getType());
            return false;
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    private void showNotification(String licenseType) {
        new Notification(context, errorTitleKey, notificationTitleKey).show(licenseType);
    }

    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original exception
     * as its cause, so callers see an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with 'r' before decode runs.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'r');
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with 'G', '[', '[', 'U' or 'r', chosen by index mod 5; for
        // example, index 3 uses 'U' and index 8 also uses 'U'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 'G');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '[');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '[');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'U');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 'r');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
