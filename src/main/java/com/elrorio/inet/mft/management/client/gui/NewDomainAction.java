/*
 * Creates a domain from the ServiceSetupWizard. actionPerformed loads ManagerSettings and then
 * loops: it shows the wizard, builds a DomainDescriptor with createDomain, sends it with
 * DomainTask, adds it through the ClientServices presenter, and runs ToggleStateAction on the new
 * node. A failure in any pass is reported, and the wizard is shown again until a pass succeeds or
 * the user cancels. createDomain rejects duplicate names, adds the wizard's three services, checks
 * permission and installed classes, adds the installed default descriptors, and attaches the
 * fetched configurations. The static texts depend on codes being declared before strings and the
 * static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

final class NewDomainAction extends ContextAction {
    private final ClientServices presenter;
    /**
     * Guards against re-entry while a creation is in progress; it is reset in the finally block.
     */
    private boolean running;

    /**
     * Assigned in the static block at the end of the class.
     */
    private static final String title, description, errorTitle, duplicateMessage, permissionMessage, serviceMessage, defaultVersion;
    /**
     * Candidate services; addInstalledServices adds, in this order, those whose class appears in
     * the settings' class list.
     */
    private static final ServiceDescriptor[] defaultServiceDescriptors = new ServiceDescriptor[]{
        new StatisticsServiceDescriptor(),
        new ReportServiceDescriptor(),
        new ResourceServiceDescriptor(),
        new EventServiceDescriptor(),
        new AccountAuthenticationServiceDescriptor(),
        new IPAccessServiceDescriptor(),
        new DirectoryMonitorServiceDescriptor(),
        new PasswordServiceDescriptor(),
        new AccountTemplateServiceDescriptor(),
     };

    public NewDomainAction(EventContext eventContext, ClientServices presenter) {
        super(eventContext, title, description);
        // Ctrl+N
        setAccelerator(KeyEvent.VK_N, KeyEvent.CTRL_MASK);
        Assert.notNull(presenter);
        this.presenter = presenter;
    }

    /**
     * synchronized makes other threads wait, but a Java monitor is reentrant. The running flag
     * also stops the same thread from starting a second run, for example while the wizard is
     * showing.
     */
    public synchronized void actionPerformed(ActionEvent event) {
        if (running) {
            return;
        }
        running = true;
        try {
            ManagerSettings settings = ManagerSettings.load(context);
            ServiceSetupWizard serviceSetupWizard = new ServiceSetupWizard(context);
            // Holds Class objects, so contains in checkServices and addInstalledServices compares
            // the descriptors' exact classes.
            java.util.List classes = Arrays.asList(settings.getClasses());
            while (true) {
                // Cancelling ends the action; the finally block still clears running.
                if (showWizard(serviceSetupWizard)) {
                    return;
                }
                try {
                    // The license type is passed as the version text used in the missing-service
                    // message.
                    DomainDescriptor domain = createDomain(serviceSetupWizard, classes, settings.getLicense().getType());
                    new DomainTask(context, domain).runAndCheck();
                    NavigationNodes domainNode = presenter.addDomain(domain);
                    // A null event is passed because ToggleStateAction is invoked directly rather
                    // than by a user gesture.
                    new ToggleStateAction(context, domainNode.getName()).actionPerformed(null);
                    break;
                } catch (Throwable e) {
                    // The failure is reported and the while loop shows the wizard again instead of
                    // leaving.
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        } finally {
            running = false;
        }
    }

    private boolean showWizard(ServiceSetupWizard serviceSetupWizard) {
        serviceSetupWizard.setVisible(true);
        serviceSetupWizard.dispose();
        return serviceSetupWizard.isCanceled();
    }

    private DomainDescriptor createDomain(ServiceSetupWizard serviceSetupWizard, java.util.List classes, String version) throws Throwable {
        DomainDescriptor domain = serviceSetupWizard.getDomain();
        // A duplicate name triggers a notification and then a bare Exception. The inner catch in
        // actionPerformed fires that exception as an ErrorEvent and reopens the wizard.
        if (presenter.hasDomain(domain.getName())) {
            notifyDuplicate(domain.getName());
            throw new Exception();
        }
        // Services are added in the order first, third, second.
        domain.addServiceDescriptor(serviceSetupWizard.getFirstService());
        domain.addServiceDescriptor(serviceSetupWizard.getThirdService());
        domain.addServiceDescriptor(serviceSetupWizard.getSecondService());
        // Every descriptor now in the domain is checked, not only the three just added.
        if (!checkServices(domain.getServiceDescriptors(), classes, version)) {
            throw new Exception();
        }
        addInstalledServices(domain, classes);
        attachConfigurations(domain);
        return domain;
    }

    private void notifyDuplicate(String domainName) {
        new Notification(context, errorTitle, duplicateMessage).show(domainName);
    }

    private boolean checkServices(ServiceDescriptor[] descriptors, List classes, String version) {
        // When MainFrame.singleStep is set, only the first descriptor is checked before the method
        // returns true.
        boolean singleStep = MainFrame.singleStep;
       
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                // Permission is requested before the class check. A PermissionException is
                // reported with the descriptor as the argument, and the check stops with false.
                new ServicePermissionRequest(context, descriptor, null).requestPermission();
                if (!classes.contains(descriptor.getClass())) {
                    // The message gets the descriptor's text and the version string as its two
                    // arguments.
                    Object[] args = {descriptor.toString(), version};
                    new Notification(context, errorTitle, serviceMessage).show(args);
                    return false;
                }
            } catch (PermissionException e) {
                new Notification(context, errorTitle, permissionMessage).show(descriptor);
                return false;
            }
            if (singleStep) break;
        }
        return true;
    }

    private void addInstalledServices(DomainDescriptor domain, java.util.List classes) {
        boolean singleStep = MainFrame.singleStep;
        // With singleStep set, only the first default descriptor is examined.
        for (int i = 0; i < defaultServiceDescriptors.length; i++) {
            ServiceDescriptor descriptor = defaultServiceDescriptors[i];
            if (classes.contains(descriptor.getClass())) {
                domain.addServiceDescriptor(descriptor);
            }
            if (singleStep) break;
        }
    }

    private void attachConfigurations(DomainDescriptor domain) throws Throwable {
        ConfigurationFetcher task = new ConfigurationFetcher(context);
        Configuration[] configurations = task.load().getConfigurations();
        // Looks for a configuration whose class equals the class named by strings[1]. That Class
        // is loaded on first use and kept in cachedClass for later calls. The match is cast to
        // SftpConfiguration, and the result is null when nothing matches.
        SftpConfiguration configuration = (SftpConfiguration) new ObjectFinder(new ClassEqualityCriterion(cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass)).find(configurations);
        if (configuration != null) {
            // Only a matching configuration gets strings[0] as its software version. The full
            // array is attached either way.
            configuration.setSoftwareVersion(strings[0]);
        }
        domain.setConfigurations(configurations);
    }
    
    /**
     * Filled lazily by attachConfigurations; null until the first successful load.
     */
    static Class cachedClass;
    
    static Class loadClass(String classname){
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException classNotFoundException) {
            // Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError,
            // keeping it as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }
    
    /**
     * Only a one-character input is altered, XOR'd with '\027'.
     */
    private static char[] prepareChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ '\027');
        } 
        return chars;
    }
 
    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }    
    
    /**
     * Must stay above strings and the static block: static initializers run in textual order, and
     * both of them call decode, which reads this key.
     */
    private static final char[] codes = prepareChars("UqHW\027");
    
    private static final String[] strings = {
        decode(prepareChars("")), 
        decode(prepareChars(""))
    };


    static {
        // Runs after codes and strings are initialized, because it comes later in the class.
        serviceMessage = decode(prepareChars(""));
        duplicateMessage = decode(prepareChars(""));
        errorTitle = decode(prepareChars(""));
        permissionMessage = decode(prepareChars(""));
        title = decode(prepareChars(""));
        defaultVersion = decode(prepareChars(""));
        description = decode(prepareChars(""));
    }
}
