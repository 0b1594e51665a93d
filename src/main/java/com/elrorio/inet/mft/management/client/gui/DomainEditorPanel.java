/*
 * Tree item that edits an existing domain in four tabs: service settings, subsystem endpoint, log
 * configuration and a SpinnerPanel for the domain name. Save and run-handler actions appear both
 * as buttons and in a popup menu. The constructor finds the domain's service descriptor and an
 * extra descriptor by class, fills the two editor tabs from them and binds the panel in the event
 * context under a class loaded by name; destroy unbinds that same class. commit copies the tab
 * values into the held descriptors, and reload writes those held values back into the tabs. handle
 * denies permission requests for the held service that come from any other component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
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

/**
 * <p>Editor for the existing domain.</p>
 */
public final class DomainEditorPanel extends NamedTreeItem
    implements JobEventHandler 
{
    private static final String titleKey;  
    private static final String descriptionKey;
  	private static final String iconPath;
    private static final Icon icon;
    private ServiceDescriptor serviceDescriptor;
    private ServiceDescriptor extraDescriptor;
	private final ServiceEditorPanel serviceTab;
    private final com.elrorio.inet.mft.subsystems.ServiceEndpointPanel subsystemTab;
	private final LogConfigurationPanel configurationTab;
	private final SpinnerPanel logTab;
	private final Action primaryAction;
	private final Action secondaryAction;
    /**
     * Class objects loaded by name on first use and cached here; each ternary below fills its
     * field when it is still null.
     */
    static Class panelClass;
    static Class serviceDescriptorClass;
    static Class lookupClass;
    static Class bindingClass;
    static Class domainServiceClass;
    static Class subsystemServiceClass;
    
    
    public static boolean debug;
    
    
    private static final String[] strings;               
	static {
        // The eight entries are used as follows: 0 and 1 are the service class names searched in
        // findServiceDescriptor, 2 is the button row's layout constraint, 3 is the service tab's
        // first argument, 4 is the lookup class, 5 is the binding class, 6 is the extra descriptor
        // class and 7 is the message for a denied permission.
        String[] values = new String[8];
        iconPath = decode(toXorChars(""));
        titleKey = decode(toXorChars(""));
        descriptionKey = decode(toXorChars(""));
        values[0] = decode(toXorChars(""));
        values[1] = decode(toXorChars(""));
        values[2] = decode(toXorChars(""));
        values[3] = decode(toXorChars(""));
        values[4] = decode(toXorChars(""));
        values[5] = decode(toXorChars(""));
        values[6] = decode(toXorChars(""));
        values[7] = decode(toXorChars(""));
        strings = values;
                               
     	// The icon resource is resolved through the class loader of a class loaded by name.
     	// loadClass errors raised here escape the static initializer, and the class cannot then be
     	// used.
     	icon = new ImageIcon(
                (panelClass == null ? (panelClass = loadClass(decode(toXorChars("")))) : panelClass).getClassLoader().getResource(iconPath), ""
        );
        
	}

    
  
    /**
     * <p>Creates new panel.</p>
     *
     * @param context a context (cannot be null)
     * @param descriptor descriptor of the domain to edit
     * @throws Throwable depends on concrete implementations
     */
    public DomainEditorPanel(EventContext context, DomainDescriptor descriptor)
        throws Throwable
    {
        
		// The descriptor must be non-null, since its name is read at once.
		super(context, descriptor.getName());
        
		// The result is null when the domain has neither matching service type; the later null
		// check in handle covers this case.
		serviceDescriptor = findServiceDescriptor(descriptor);
        extraDescriptor = descriptor.findServiceDescriptor(
            serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[6])) : serviceDescriptorClass);
        // Dispatching a ClassEvent for the domain name and lookup class collects handlers, which
        // are passed to the service tab.
        serviceTab = new ServiceEditorPanel(strings[3],
			new StringResource(this.context, titleKey).toString(),
			new StringResource(this.context, descriptionKey).toString(),
			new ClassEvent(
                    this.context, 
				    descriptor.getName(), 
				    lookupClass == null ? (lookupClass = loadClass(strings[4])) : lookupClass
            )
                    .dispatch()
                    .getHandlers(),
			true
		);
        serviceTab.applyBorder();
        subsystemTab = new com.elrorio.inet.mft.subsystems.ServiceEndpointPanel(this.context);
		configurationTab = new LogConfigurationPanel(this.context, descriptor.getConfigurations());
		logTab = new SpinnerPanel(this.context, descriptor.getName());
		primaryAction = new SaveServiceAction(this.context, this);
        secondaryAction = new RunHandlerAction(this.context, this);

		// The tabs appear in the order they are added; all four exist before any descriptor is
		// loaded into them.
		tabbedPane.addTab(serviceTab.toString(), serviceTab);
        tabbedPane.addTab(subsystemTab.toString(), subsystemTab);
		tabbedPane.addTab(configurationTab.toString(), configurationTab);
		tabbedPane.addTab(logTab.toString(), logTab);
		add(buildButtonsPanel(), strings[2]);
        serviceTab.setDescriptor(serviceDescriptor);
        subsystemTab.setDescriptor(extraDescriptor);
		// Binding is the last step, so the panel is registered only once construction has
		// succeeded.
		this.context.bind(
                bindingClass == null ? (bindingClass = loadClass(strings[5]))
                                : bindingClass, this);
        
    }


    /**
     * <p>Verifies whether the data entered is valid.</p>
     *
     * @return <code>true</code> if the data entered is valid
     */
    public boolean isDataValid() {
        // The && short-circuits, so subsystemTab.isCorrect is not called when the service tab
        // fails.
        return serviceTab.isCorrect() && subsystemTab.isCorrect();
    }


    /**
     * <p>Returns the service descriptor entered by the user if
     * it is correct. Otherwise, returns null.</p>
     *
     * @return the service descriptor entered
     */
    public ServiceDescriptor getServiceDescriptor() {
        // Validates again on every call; null means the input is invalid.
        return serviceTab.isCorrect() ? serviceTab.getDescriptor() : null;
    }


    /**
     * <p>Returns the log configuration edited.</p>
     *
     * @return the log configurations edited
     */
    public LogConfiguration getLogConfiguration() {
        return configurationTab.buildConfiguration();
    }


    public com.elrorio.inet.mft.subsystems.ServiceSettings getSubsystem() {

        // The descriptor must be a ServiceSettings when valid, or this cast throws
        // ClassCastException.
        return subsystemTab.isCorrect()
             ? (com.elrorio.inet.mft.subsystems.ServiceSettings) subsystemTab.getDescriptor()
             : null;

    }


    /**
     * <p>Saves the data entered by the user.</p>
     */
    public void commit() {

        // commit does no validation, so invalid input can be stored and reload will then restore
        // it.
        serviceDescriptor = serviceTab.getDescriptor();
        extraDescriptor = subsystemTab.getDescriptor();
        configurationTab.commitChanges();
    }


    /**
     * <p>Restores the original settings.</p>
     */
    public void reload() {

        serviceTab.setDescriptor(serviceDescriptor);
        subsystemTab.setDescriptor(extraDescriptor);
        configurationTab.refreshCheckBox();
    }


    public void handle(ServicePermissionRequest request) {

        // A request is denied only when all three hold: this panel holds a service, the request
        // comes from a different component, and the requested service is equal to the held one.
        if ((serviceDescriptor != null)
            && (this != request.getComponent())
            && serviceDescriptor.equals(request.getService()))
        {
            request.setDenied(
                    new PermissionException(strings[7])
            );
        }
    }


    public void showMenu(Component invoker, int x, int y) {

        JPopupMenu menu = new JPopupMenu();

        JMenuItem saveService = new JMenuItem(primaryAction);
        // Menu items reuse the button actions but use the plain style of the default font.
        saveService.setFont(saveService.getFont().deriveFont(Font.PLAIN));
        menu.add(saveService);

        JMenuItem runHandler = new JMenuItem(secondaryAction);
        runHandler.setFont(runHandler.getFont().deriveFont(Font.PLAIN));
        menu.add(runHandler);

        menu.show(invoker, x, y);
    }


    /**
     * <p>Returns the name of the panel.</p>
     *
     * @return the name of the panel
     * @see com.elrorio.inet.mft.management.client.gui.NamedTreeItem#toString
     */
    public String getText() {
        return toString();
    }


    /**
     * <p>Returns the tab panel icon.</p>
     *
     * @return the tab panel icon
     * @see com.elrorio.inet.mft.management.client.gui.NamedTreeItem#getIcon
     */
    public Icon getIcon() {
        return icon;
    }


    public String toString() {

		// The panel's name comes from the service tab.
		return serviceTab.toString();
    }


    /**
     * <p>Must be overridden in order to unregister the component
     * in the hierarchy of GUI components.</p>
     */
    public void destroy() {
		// Must use the same Class object as the constructor's bind, and must run before
		// super.destroy.
		context.unbind(
				bindingClass == null ? (bindingClass = loadClass(strings[5])) : bindingClass, this
		);
        
        super.destroy();
	}
	
	
	private JPanel buildButtonsPanel() {

		JButton saveService = new JButton(primaryAction);
        JButton runHandler = new JButton(secondaryAction);

		JPanel mainPanel = UITools.createButtonsPanel(
				new JButton[] {saveService, runHandler},
				2
		);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        
		return mainPanel;
	}


    private ServiceDescriptor findServiceDescriptor(
        DomainDescriptor domainDescriptor)
    {
        Class serviceType = domainServiceClass == null ?
            (domainServiceClass = loadClass(strings[0]))
            : domainServiceClass;

        Class subsystemType = subsystemServiceClass == null ?
                    (subsystemServiceClass = loadClass(strings[1]))
                    : subsystemServiceClass;

        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(
            new Class[] {
                serviceType, subsystemType
            }
        );

        // Takes the first match from findServiceDescriptors, or null when there is none.
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * its cause, so callers need no try block.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
	/**
	 * A one-character input is XORed once here before decode processes it.
	 */
	private static char[] toXorChars(String s){
		char[] raw = s.toCharArray();
		if (raw.length == 1){
			raw[0] ^= (char)127;
		}
		return raw;
	}
	private static String decode(char[] raws){
		for (int counter = 0, len = raws.length; counter < len; counter++){
			// The key cycles every five characters; for example, index 8 gives 8 % 5 = 3 and uses
			// the case 3 key.
			raws[counter] = (char)(raws[counter] ^ (char)switch((char)(counter % 5)){
				case 0 ->	(char)46;
				case 1 ->	(char)98;
				case 2 ->	(char)55;
				case 3 ->	(char)127;
				default ->	(char)127;
			});
		}
		return new String(raws).intern();
	}
	
}
