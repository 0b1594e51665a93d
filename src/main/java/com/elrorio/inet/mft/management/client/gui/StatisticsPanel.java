/*
 * Shows one domain's service statistics as a tree item with a details tab and a row of buttons.
 * Construction sets the captions, builds the tab and buttons, binds the panel to the event context
 * for statistics events, and requests an initial refresh. Each statistics event for this domain
 * then updates the status, dates, session counts, transfer totals and quota fields, and syncs the
 * toggle action's selected state. The toggle, refresh and reset actions are shared by the buttons
 * and the context menu. destroy undoes the event binding, using the same cached listener class
 * that was used to bind.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends NamedTreeItem implements ItemHandler {
    private static final String statusCaption;
    private static final String runningText;
    private static final String stoppedText;
    private static final String startDateCaption;
    private static final String stopDateCaption;
    private static final String currentSessionsCaption;
    private static final String totalSessionsCaption;
    private static final String uploadsCaption;
    private static final String downloadsCaption;
    private static final String uploadsQuotaCaption;
    private static final String downloadsQuotaCaption;
    private static final String transfersQuotaCaption;
    private static final String notAvailableText;
    private static final String transferSummaryFormat;
    private static final String quotaSummaryFormat;
    private static final String dateFormat;

    private static final String iconPath;
    private static final Icon icon;

    /**
     * These lazily filled Class caches are resolved through loadClass by name on first use. The
     * same cached listener class is used both to bind and to unbind, so both calls refer to the
     * same key.
     */
    static Class iconOwnerClass;
    static Class listenerClass;
    // [0] listener class name, [1] layout constraint of the buttons panel
    private static final String[] constants;

    static {
        // Every caption and format is decoded once, while the class initializes. The two-element
        // array is filled completely before it is published through constants.
        String[] strings = new String[2];
        currentSessionsCaption = decode(unmask(""));
        runningText = decode(unmask(""));
        downloadsQuotaCaption = decode(unmask(""));
        stopDateCaption = decode(unmask(""));
        statusCaption = decode(unmask(""));
        startDateCaption = decode(unmask(""));
        dateFormat = decode(unmask(""));
        transferSummaryFormat = decode(unmask(""));
        totalSessionsCaption = decode(unmask(""));
        uploadsQuotaCaption = decode(unmask(""));
        iconPath = decode(unmask(""));
        notAvailableText = decode(unmask(""));
        downloadsCaption = decode(unmask(""));
        transfersQuotaCaption = decode(unmask(""));
        stoppedText = decode(unmask(""));
        quotaSummaryFormat = decode(unmask(""));
        uploadsCaption = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        constants = strings;

        // The icon is loaded as a resource through the class loader of a class found by name. If
        // that class cannot be found, loadClass throws NoClassDefFoundError and class
        // initialization fails.
        icon = new ImageIcon((iconOwnerClass == null
                ? (iconOwnerClass = loadClass(decode(unmask(""))))
                : iconOwnerClass).getClassLoader().getResource(iconPath), "");
    }

    private final JLabel statusLabel = new JLabel();
    private final LabelField statusField = new LabelField();
    private final JLabel startDateLabel = new JLabel();
    private final LabelField startDateField = new LabelField();
    private final JLabel stopDateLabel = new JLabel();
    private final LabelField stopDateField = new LabelField();
    private final JLabel currentSessionsLabel = new JLabel();
    private final LabelField currentSessionsField = new LabelField();
    private final JLabel totalSessionsLabel = new JLabel();
    private final LabelField totalSessionsField = new LabelField();
    private final JLabel uploadsLabel = new JLabel();
    private final LabelField uploadsField = new LabelField();
    private final JLabel downloadsLabel = new JLabel();
    private final LabelField downloadsField = new LabelField();
    private final JLabel uploadsQuotaLabel = new JLabel();
    private final LabelField uploadsQuotaField = new LabelField();
    private final JLabel downloadsQuotaLabel = new JLabel();
    private final LabelField downloadsQuotaField = new LabelField();
    private final JLabel transfersQuotaLabel = new JLabel();
    private final LabelField transfersQuotaField = new LabelField();

    /**
     * These initializers run after the superclass constructor, so the context and name fields they
     * read are already set. Both actions target this domain by name.
     */
    private final ToggleStateAction toggleAction = new ToggleStateAction(context, name);
    private final Action refreshAction = new ShowStatisticsAction(context, name);
    private final Action resetStatsAction;

    /**
     * The captions are set before the content tab is built, so the labels are added with their
     * text. The panel binds for events before the refresh is requested, so a statistics event
     * answering that refresh can reach it.
     */
    public StatisticsPanel(EventContext context, String domainName, ClientServices services) {
        super(context, domainName);
        resetStatsAction = new ConfirmedRemoveAction(this.context, name, services);

        setCaptions();
        tabs.addTab(toString(), createContentPanel());
        add(createButtonsPanel(), constants[1]);

        // Registers this panel as a handler of the listener class named in constants[0]. destroy
        // must run later to remove the registration.
        this.context.bind(listenerClass == null ? (listenerClass = loadClass(constants[0])) : listenerClass, this);
        refreshAction.actionPerformed(null);
    }

    public void handleEvent(StatisticsEvent event) {
        // All statistics panels bind to the same listener class, so events for other domains
        // arrive here too and are ignored by name.
        if (!event.getName().equals(name)) {
            return;
        }
        Statistics statistics = event.getStatistics();

        // Running means the service has started and not stopped. A start date with no stop date
        // gives running. A start and a stop date give stopped, and so do no dates at all.
        boolean running = statistics.getStartDate() != null && statistics.getStopDate() == null;
        statusField.setText(new StringResource(context, running ? runningText : stoppedText).toString());
        // Keeps the toggle action's selected state in step with the reported status. The button
        // and the menu item both use this action, so both reflect it.
        toggleAction.setSelected(running);
        currentSessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
        totalSessionsField.setText(Integer.toString(statistics.getTotalSessions()));
        startDateField.setText(formatDate(statistics.getStartDate()));
        stopDateField.setText(formatDate(statistics.getStopDate()));
        uploadsField.setText(formatTransfers(statistics.getBytesUploaded(), statistics.getFilesUploaded()));
        downloadsField.setText(formatTransfers(statistics.getBytesDownloaded(), statistics.getFilesDownloaded()));
        uploadsQuotaField.setText(formatQuota(statistics.getUploadsQuota(), statistics.getCurrentUploads()));
        downloadsQuotaField.setText(formatQuota(statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
        transfersQuotaField.setText(formatQuota(statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
    }

    /**
     * Builds a new popup on each call. The items reuse the panel's shared actions, so their
     * enabled and selected states match the buttons, and their fonts are set to plain.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem toggleItem = new JMenuItem(toggleAction);
        toggleItem.setFont(toggleItem.getFont().deriveFont(Font.PLAIN));
        menu.add(toggleItem);

        JMenuItem refreshItem = new JMenuItem(refreshAction);
        refreshItem.setFont(refreshItem.getFont().deriveFont(Font.PLAIN));
        menu.add(refreshItem);

        menu.addSeparator();

        JMenuItem resetItem = new JMenuItem(resetStatsAction);
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        menu.add(resetItem);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        // Unbinds with the same cached class that was used to bind; it is loaded here only if the
        // cache is still empty.
        context.unbind(listenerClass == null ? (listenerClass = loadClass(constants[0])) : listenerClass, this);
    }

    public String toString() {
        return name;
    }

    private void setCaptions() {
        statusLabel.setText(new StringResource(context, statusCaption).toString());
        currentSessionsLabel.setText(new StringResource(context, currentSessionsCaption).toString());
        totalSessionsLabel.setText(new StringResource(context, totalSessionsCaption).toString());
        startDateLabel.setText(new StringResource(context, startDateCaption).toString());
        stopDateLabel.setText(new StringResource(context, stopDateCaption).toString());
        uploadsLabel.setText(new StringResource(context, uploadsCaption).toString());
        downloadsLabel.setText(new StringResource(context, downloadsCaption).toString());
        uploadsQuotaLabel.setText(new StringResource(context, uploadsQuotaCaption).toString());
        downloadsQuotaLabel.setText(new StringResource(context, downloadsQuotaCaption).toString());
        transfersQuotaLabel.setText(new StringResource(context, transfersQuotaCaption).toString());
    }

    private JComponent createContentPanel() {
        StandardPanel contentPanel = new StandardPanel();
        contentPanel.addTextField(statusLabel, statusField);
        contentPanel.addTextField(startDateLabel, startDateField);
        contentPanel.addTextField(stopDateLabel, stopDateField);
        contentPanel.addTextField(currentSessionsLabel, currentSessionsField);
        contentPanel.addTextField(totalSessionsLabel, totalSessionsField);
        contentPanel.addTextField(uploadsLabel, uploadsField);
        contentPanel.addTextField(downloadsLabel, downloadsField);
        contentPanel.addTextField(uploadsQuotaLabel, uploadsQuotaField);
        contentPanel.addTextField(downloadsQuotaLabel, downloadsQuotaField);
        contentPanel.addTextField(transfersQuotaLabel, transfersQuotaField);
        contentPanel.finish();
        contentPanel.useEmptyBorder();
        return contentPanel;
    }

    private JPanel createButtonsPanel() {
        // The toggle and refresh buttons go in the first group, and the reset button in a second
        // group placed beside them. A 12-pixel top border separates the row from the tab above.
        JPanel leftButtons = UITools.createButtonsPanel(
                new JButton[] { new JButton(toggleAction), new JButton(refreshAction) },
                0);
        JPanel rightButtons = UITools.createButtonsPanel(
                new JButton[] { new JButton(resetStatsAction) },
                2);
        JPanel buttonsPanel = UITools.createHorizontalPanel(
                new JComponent[] { leftButtons, rightButtons }, GridBagConstraints.WEST, false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Creates a new SimpleDateFormat on each call with the decoded pattern. A null date, such as
     * the stop date of a running service, shows the resolved not-available text instead.
     */
    private String formatDate(Date date) {
        if (date != null) {
            return new SimpleDateFormat(dateFormat).format(date);
        } else {
            return new StringResource(context, notAvailableText).toString();
        }
    }

    private String formatTransfers(long bytes, long files) {
        // The formatted byte count is the first format argument and the file count the second. For
        // example, 2048 bytes in 3 files gives the arguments ByteFormat.format(2048) and 3.
        Object[] args = new Object[] {
                ByteFormat.format(bytes),
                new Long(files)
        };
        return new StringResource(context, transferSummaryFormat).toString(args);
    }

    /**
     * A null quota means no limit is shown and gives the not-available text. When a quota exists,
     * the current usage is unboxed and formatted first and the limit second. For example, quota
     * 1048576 with current 524288 passes ByteFormat.format(524288) and then
     * ByteFormat.format(1048576).
     */
    private String formatQuota(Long quota, Long current) {
        if (quota != null) {
            Object[] args = new Object[] {
                    ByteFormat.format(current.longValue()),
                    ByteFormat.format(quota.longValue())
            };
            return new StringResource(context, quotaSummaryFormat).toString(args);
        } else {
            return new StringResource(context, notAvailableText).toString();
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError and keeps the cause, so callers such
     * as the static initializer and the bind calls need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Alters only a one-character string, by XOR with 0x4b. Any other length passes through
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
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
                    key = 37;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
