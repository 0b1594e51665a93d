package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ReportsPanel
extends NamedTreeItem {

    private final ReportTableModel reportTableModel;
    private final JTable           reportTable;
    private final Action           refreshAction;
    private final Action           exportAction;
    private final Action           viewAction;
    private final Action           deleteAction;

    private static final Icon icon = new ImageIcon((ReportsPanel.serviceDescriptorClass == null
        ? (ReportsPanel.serviceDescriptorClass = loadClass(decode(toXorChars(""))))
        : ReportsPanel.serviceDescriptorClass).getResource(decode(toXorChars(""))), "");

    public ReportsPanel(final EventContext c, final DomainDescriptor desc) {
        super(c, desc.getName());
        this.reportTableModel = new ReportTableModel(this.context);
        this.reportTable = new JTable();
        this.refreshAction = new GenerateReportAction(this.context, desc.getName(), this.reportTableModel);
        this.exportAction = new ReportRunAction(this.context, desc.getName(), this.reportTableModel);
        this.viewAction = new ReportViewAction(this.context, this.reportTable, this.reportTableModel);
        this.viewAction.setEnabled(false);
        this.deleteAction = new DeleteReportAction(this.context, desc.getName(), this.reportTable, this.reportTableModel);
        this.deleteAction.setEnabled(false);
        this.initTable();
        tabbedPane.addTab(this.toString(), this.createTablePanel());
        super.add(this.createButtonPanel(), STRINGS[3]);
        this.reportTableModel.setReports(this.findReports(desc));
        if (Event.eventToggle) {
            ReportsPanel.instanceCount++;
        }
    }

    public void setReports(final Report[] reports) {
        this.reportTableModel.setReports(reports);
    }

    @Override
    public void showMenu(final Component comp, final int x, final int y) {
        final JPopupMenu menu = new JPopupMenu();
        final JMenuItem exp = new JMenuItem(this.exportAction);
        exp.setFont(exp.getFont().deriveFont(Font.PLAIN));
        menu.add(exp);
        final JMenuItem view = new JMenuItem(this.viewAction);
        view.setFont(view.getFont().deriveFont(Font.PLAIN));
        menu.add(view);
        final JMenuItem delete = new JMenuItem(this.deleteAction);
        delete.setFont(delete.getFont().deriveFont(Font.PLAIN));
        menu.add(delete);
        menu.addSeparator();
        final JMenuItem rbi = new JMenuItem(this.refreshAction);
        rbi.setFont(rbi.getFont().deriveFont(Font.PLAIN));
        menu.add(rbi);
        menu.show(comp, x, y);
    }

    @Override
    public String getText() {
        return this.toString();
    }

    @Override
    public Icon getIcon() {
        return ReportsPanel.icon;
    }

    @Override
    public String toString() {
        return STRINGS[1];
    }

    private void initTable() {
        this.reportTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.reportTable.setIntercellSpacing(new Dimension(0, 0));
        this.reportTable.getTableHeader().setReorderingAllowed(false);
        this.reportTable.setModel(new TableSorter(this.reportTableModel, this.reportTable.getTableHeader()));
        this.reportTable.getColumnModel().getColumn(0).setMinWidth(15);
        this.reportTable.getColumnModel().getColumn(0).setPreferredWidth(15);
        this.reportTable.getColumnModel().getColumn(1).setMinWidth(5);
        this.reportTable.getColumnModel().getColumn(1).setPreferredWidth(5);
        this.reportTable.getColumnModel().getColumn(2).setMinWidth(15);
        this.reportTable.getColumnModel().getColumn(2).setPreferredWidth(15);
        this.reportTable.getColumnModel().getColumn(3).setMinWidth(5);
        this.reportTable.getColumnModel().getColumn(3).setPreferredWidth(5);
        this.reportTable.getSelectionModel().addListSelectionListener(new TwoButtonSelectionListener(this));
    }

    private JComponent createTablePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(this.reportTable), STRINGS[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        final JPanel topPanel = UITools.createButtonsPanel(new JButton[] { new JButton(this.exportAction), new JButton(this.viewAction), new JButton(this.deleteAction) }, 2);
        final JPanel bottomPanel = UITools.createButtonsPanel(new JButton[] { new JButton(this.refreshAction) }, 0);
        final JPanel result = UITools.createHorizontalPanel(new JComponent[] { bottomPanel, topPanel }, 17, false);
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    private Report[] findReports(final DomainDescriptor domain) {
        final ReportServiceDescriptor descriptor = (ReportServiceDescriptor)domain.findServiceDescriptor(ReportsPanel.reportServiceDescriptorClass == null
            ? (ReportsPanel.reportServiceDescriptorClass = loadClass(STRINGS[0]))
            : ReportsPanel.reportServiceDescriptorClass);
        return (descriptor != null) ? descriptor.getReports() : new Report[0];
    }

    static JTable getTable(final ReportsPanel dlg) {
        return dlg.reportTable;
    }

    static Action getEditAction(final ReportsPanel dlg) {
        return dlg.viewAction;
    }

    static Action getDeleteAction(final ReportsPanel dlg) {
        return dlg.deleteAction;
    }
    
    public static int instanceCount;
    static Class serviceDescriptorClass;
    static Class reportServiceDescriptorClass;
    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static final String[] STRINGS = {
        decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
    };

    private static char[] toXorChars(final String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ':';
        }
        return chars;
    }

    private static String decode(final char[] text) {
        for (int i = 0, length = text.length; i < length; ++i) {
            switch (i % 5) {
                case 0: {
                    text[i] ^= 'I';
                    break;
                }
                case 1: {
                    text[i] ^= '\r';
                    break;
                }
                case 2: {
                    text[i] ^= '\r';
                    break;
                }
                case 3: {
                    text[i] ^= '\u000b';
                    break;
                }
                default: {
                    text[i] ^= ':';
                    break;
                }
            }
        }
        return new String(text).intern();
    }

    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}
