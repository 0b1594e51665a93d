/*
 * Shows one domain as a tree item with tabs. The first tab holds a table of the domain's service
 * descriptors with three row actions; the other four are configuration panels for FTP, SFTP, HTTP
 * and WebDAV. Two item-level actions appear both in a button row and in a popup menu. The
 * constructor filters the services by four classes loaded by name, builds the panels and actions,
 * lays out the tabs and binds itself to two event classes on the context; destroy unbinds the same
 * two. reload snapshots the table's descriptors and refreshes each panel, and save pushes that
 * snapshot back and repopulates the panels.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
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

public final class DomainPanel3 extends NamedTreeItem
    implements ServiceEventHandler6, JobEventHandler
{

    public DomainPanel3(EventContext context, DomainDescriptor descriptor)
        throws Throwable
    {
        super(context, descriptor.getName());
        // Each filter class is loaded by name from labels the first time it is needed and cached
        // in a static field, so later panels reuse it. A class that cannot be found surfaces as a
        // NoClassDefFoundError thrown from loadClass.
        serviceDescriptors = descriptor.findServiceDescriptors(new Class[] {
            ftpServiceClass != null ? ftpServiceClass : (ftpServiceClass = loadClass(labels[6])),
            sftpServiceClass != null ? sftpServiceClass : (sftpServiceClass = loadClass(labels[4])),
            httpServiceClass != null ? httpServiceClass : (httpServiceClass = loadClass(labels[5])),
            webDavServiceClass != null ? webDavServiceClass : (webDavServiceClass = loadClass(labels[7]))
        });
        // All four configuration panels are built from the same configuration array returned by
        // the descriptor.
        Configuration configurations[] = descriptor.getConfigurations();
        ftpPanel = new FtpConfigurationPanel(super.context, configurations);
        sftpPanel = new SftpConfigPanel(super.context, configurations);
        httpPanel = new HttpConfigurationPanel(super.context, configurations);
        webDavPanel = new WebDavConfigurationPanel(super.context, configurations);
        // The table model wraps only the filtered descriptors, and the three row actions are given
        // the table so that they work on its rows.
        serviceTableModel = new ServiceTableModel(super.context, serviceDescriptors);
        serviceTable = new JTable(serviceTableModel);
        refreshAction = new RemoveServiceAction(super.context, serviceTable);
        moveUpAction = new EditServiceAction(super.context, serviceTable);
        // This action and the one below start out disabled. The static accessors at the bottom of
        // the class let other classes in the package change their state.
        moveUpAction.setEnabled(false);
        moveDownAction = new DeleteServiceAction(super.context, serviceTable);
        moveDownAction.setEnabled(false);
        addAction = new DeployAction(super.context, this);
        editAction = new CloseAction(super.context, this);
        // configureTable needs the table, and addTabs needs every panel and action, so both calls
        // must stay after all fields are assigned.
        configureTable();
        addTabs();
        // The panel registers for two event classes on the shared context; destroy unbinds exactly
        // this pair through the same cached classes.
        super.context.bind(serviceEventClass != null ? serviceEventClass : (serviceEventClass = loadClass(labels[1])), this);
        super.context.bind(configEventClass != null ? configEventClass : (configEventClass = loadClass(labels[2])), this);
    }

    public void handleServiceEvent(TextEvent event)
    {
        // Sets this domain's name as the event result when a service in the table accepts the
        // event text. The loop ends at the first such service; if none accepts, the event is left
        // unchanged.
        int assertion = ServiceDescriptorEvent.instanceCount;
        ServiceInfo services[] = serviceTableModel.getItems();
        for(int i = 0; i < services.length; i++)
        {
            if(services[i].isAllowed(event.getText()))
            {
                event.setResult(getName());
                break;
            }
            if(assertion != 0)
                break;
        }

    }

    /**
     * An FTP or SFTP service is denied when the table already has an entry with the same host and
     * port. An HTTP service is denied only when the request comes from this panel's own table and
     * that descriptor is already listed. Every denial carries the same message from labels.
     */
    public void handle(ServicePermissionRequest request)
    {
        int assertion = ServiceDescriptorEvent.instanceCount;
        ServiceDescriptor service = request.getService();
        if((service instanceof FtpServiceDescriptor) && serviceTableModel.containsMatch(((FtpServiceDescriptor)service).getHost(), ((FtpServiceDescriptor)service).getPort()))
        {
            request.setDenied(new PermissionException(labels[3]));
            if(assertion == 0)
                return;
        }
        if((service instanceof SftpServiceDescriptor) && serviceTableModel.containsMatch(((SftpServiceDescriptor)service).getHost(), ((SftpServiceDescriptor)service).getPort()))
        {
            request.setDenied(new PermissionException(labels[3]));
            if(assertion == 0)
                return;
        }
        if((service instanceof HttpServiceDescriptor) && serviceTable == request.getComponent() && serviceTableModel.containsDescriptor(service))
            request.setDenied(new PermissionException(labels[3]));
    }

    public ServiceDescriptor[] getServiceDescriptors()
    {
        return serviceTableModel.getDescriptors();
    }

    public Configuration[] getConfigurations()
    {
        // The array always has four entries in a fixed order: index 0 FTP, 1 SFTP, 2 HTTP, 3
        // WebDAV.
        Configuration configurations[] = new Configuration[4];
        configurations[0] = ftpPanel.toConfiguration();
        configurations[1] = sftpPanel.buildConfiguration();
        configurations[2] = httpPanel.buildConfiguration();
        configurations[3] = webDavPanel.buildConfiguration();
        return configurations;
    }

    public void reload()
    {
        // The snapshot is taken from the table first, so a later save restores exactly the rows
        // present at this moment.
        serviceDescriptors = serviceTableModel.getDescriptors();
        ftpPanel.reset();
        sftpPanel.refreshConfiguration();
        httpPanel.updateConfiguration();
        webDavPanel.updateConfiguration();
    }

    public void save()
    {
        // Writes back the snapshot held since the constructor or the last reload, replacing any
        // table edits made since then.
        serviceTableModel.setDescriptors(serviceDescriptors);
        ftpPanel.populateFields();
        sftpPanel.loadFromConfiguration();
        httpPanel.populateFields();
        webDavPanel.loadConfiguration();
    }

    public boolean isInputValid()
    {
        // Only the FTP and SFTP panels are checked, and && stops at the first panel that fails.
        return ftpPanel.validateFields() && sftpPanel.validateInput();
    }

    public void showMenu(Component component, int x, int y)
    {
        // A new popup is built on every call. Each item uses a plain version of its default font,
        // and the menu opens at x, y relative to the given component.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addMenuItem = new JMenuItem(addAction);
        addMenuItem.setFont(addMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(addMenuItem);
        JMenuItem editMenuItem = new JMenuItem(editAction);
        editMenuItem.setFont(editMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(editMenuItem);
        popupMenu.show(component, x, y);
    }

    public String getText()
    {
        // The tree text and the title of the services tab both come from toString.
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void destroy()
    {
        // Unbinding uses the same cached classes as binding, and the base destroy runs last.
        context.unbind(serviceEventClass != null ? serviceEventClass : (serviceEventClass = loadClass(labels[1])), this);
        context.unbind(configEventClass != null ? configEventClass : (configEventClass = loadClass(labels[2])), this);
        super.destroy();
    }

    public String toString()
    {
        return labels[9];
    }

    private void configureTable()
    {
        // The table allows single selection only, columns cannot be reordered, and the first two
        // columns get minimum and preferred widths of 10 and 50 pixels.
        serviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        serviceTable.getTableHeader().setReorderingAllowed(false);
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        // The listener is handed this panel so it can reach the table and the two disabled actions
        // through the static accessors.
        serviceTable.getSelectionModel().addListSelectionListener(new SelectionStateListener(this));
    }

    private void addTabs()
    {
        // The services tab comes first and is titled by toString. Each configuration panel
        // follows, titled by its own toString. The item-level buttons are then added to this
        // component at a position taken from labels.
        tabbedPane.addTab(toString(), createServicesTab());
        tabbedPane.addTab(ftpPanel.toString(), ftpPanel);
        tabbedPane.addTab(sftpPanel.toString(), sftpPanel);
        tabbedPane.addTab(httpPanel.toString(), httpPanel);
        tabbedPane.addTab(webDavPanel.toString(), webDavPanel);
        add(createMenuButtons(), labels[0]);
    }

    private JComponent createServicesTab()
    {
        JPanel panel = new JPanel(new BorderLayout());
        // The table sits inside a scroll pane, and the row buttons are placed by a BorderLayout
        // constraint taken from labels.
        panel.add(new JScrollPane(serviceTable), labels[8]);
        panel.add(createTableButtons(), labels[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTableButtons()
    {
        JPanel result = UITools.createButtonsPanel(new JButton[] {
            new JButton(refreshAction), new JButton(moveUpAction), new JButton(moveDownAction)
        }, 2);
        // The 12-pixel top border separates the buttons from the content above them; the same
        // spacing is used for the item-level buttons.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    private JPanel createMenuButtons()
    {
        JPanel result = UITools.createButtonsPanel(new JButton[] {
            new JButton(addAction), new JButton(editAction)
        }, 2);
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause. This is what lets the cached-class expressions sit inside
     * argument lists and field initialisers.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * These static accessors give package classes the table and the two initially disabled actions
     * without widening the fields.
     */
    static JTable getServiceTable(DomainPanel3 domainPanel)
    {
        return domainPanel.serviceTable;
    }

    static Action getMoveUpAction(DomainPanel3 domainPanel)
    {
        return domainPanel.moveUpAction;
    }

    static Action getMoveDownAction(DomainPanel3 domainPanel)
    {
        return domainPanel.moveDownAction;
    }

    /**
     * Holds the snapshot between reload and save; it is not final because reload replaces it.
     */
    private ServiceDescriptor serviceDescriptors[];
    private final FtpConfigurationPanel ftpPanel;
    private final SftpConfigPanel sftpPanel;
    private final HttpConfigurationPanel httpPanel;
    private final WebDavConfigurationPanel webDavPanel;
    private final ServiceTableModel serviceTableModel;
    private final JTable serviceTable;
    private final Action addAction;
    private final Action editAction;
    private final Action refreshAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private static final String iconPath;
    private static final String labels[];
    private static final Icon icon;
    /**
     * These Class fields start null and are filled by loadClass the first time each conditional
     * expression reaches them.
     */
    static Class resourceClass;
    static Class ftpServiceClass;
    static Class sftpServiceClass;
    static Class httpServiceClass;
    static Class webDavServiceClass;
    static Class serviceEventClass;
    static Class configEventClass;

    /**
     * Runs once at class load. It decodes the ten labels into one array, then the icon path, then
     * loads the icon as a resource relative to a class named by one more decoded string. If that
     * class is missing, class initialisation fails with NoClassDefFoundError.
     */
    static 
    {
        String as[] = new String[10];
        as[0] = decode(toXorChars(""));
        as[1] = decode(toXorChars(""));
        as[2] = decode(toXorChars(""));
        as[3] = decode(toXorChars(""));
        as[4] = decode(toXorChars(""));
        as[5] = decode(toXorChars(""));
        as[6] = decode(toXorChars(""));
        as[7] = decode(toXorChars(""));
        as[8] = decode(toXorChars(""));
        as[9] = decode(toXorChars(""));
        labels = as;
        iconPath = decode(toXorChars(""));
        icon = new ImageIcon((resourceClass != null ? resourceClass : (resourceClass = loadClass(decode(toXorChars(""))))).getResource(iconPath), "");
    }

    /**
     * A one-character input gets an extra XOR with 0x1a first; decode then overwrites the returned
     * array in place.
     */
    private static char[] toXorChars(String s)
    {
        char original[] = s.toCharArray();
        if(original.length == 1)
            original[0] = (char)(original[0] ^ 0x1a);
        return original;
    }

    // Undoes the XOR encoding of the string constants with a five-value key
    private static String decode(char chars[])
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
     * Position 6 gives 6 % 5 = 1 and key 83; position 4 falls to the default, 26.
     */
    private static int key(int i)
    {
        switch(i % 5)
        {
        default:
            return 26;

        case 0: // '\0'
            return 82;

        case 1: // '\001'
            return 83;

        case 2: // '\002'
            return 38;

        case 3: // '\003'
            return 80;
        }
    }

}
