/*
 * Swaps the services running in a domain for a new set and restores the earlier set if starting
 * the new one fails. The constructor takes a snapshot of the current state: the handler instances
 * matching the given classes, one descriptor for each obtained through AuthenticationResultEvent,
 * and the configurations from ConfigurationReader. deploy destroys those handlers, removes their
 * descriptors with ServiceDeleteEvent, starts the new services through ServiceInstaller and fires
 * ConfigurationErrorEvent. If an Exception occurs, the partial install is undone and the snapshot
 * restarted. Only the constructor sets the snapshot fields, so every deploy call works against the
 * state as it was at construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.HandlerRegistry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceDeployer {
    private final EventContext context;
    private final Domain transactionStore;
    /**
     * These fields are the snapshot taken at construction and are restored by rollback; deploy
     * never reassigns them.
     */
    private final BindableEventHandler transports[];
    private final ServiceDescriptor descriptors[];
    private final Configuration configurations[];
    private final Logger logger;
    private static final String[] messages = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

    public ServiceDeployer(EventContext context, Domain transactionStore, Class handlers[]) throws HandleException {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(transactionStore);
        this.transactionStore = transactionStore;
        // This looks up the handlers in the domain whose classes match the array given.
        transports = new HandlerRegistry(transactionStore).dispatch().findHandlers(handlers);
        descriptors = toDescriptors(transports);
        ConfigurationReader loadConfiguration = new ConfigurationReader(this.context, transactionStore);
        // The current configurations are saved so that rollback can reapply them.
        configurations = loadConfiguration.execute().getConfigurations();
        logger = Logger.getLogger(messages[1]);
    }

    public void deploy(ServiceDescriptor descriptors[], Configuration configurations[]) throws Throwable {
        DestroyableTools.destroy(transports);
        // this.descriptors is needed because the parameter of the same name shadows the field.
        removeDescriptors(transactionStore, this.descriptors);
        ServiceInstaller installer = new ServiceInstaller(context, transactionStore);
        try {
            installer.startServices(descriptors, configurations);
            ConfigurationErrorEvent error = new ConfigurationErrorEvent(context, transactionStore, configurations);
            // This event fires only after all services have started, so it sees the new
            // configurations.
            error.execute();
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[0], e);
            rollback(installer);
            throw e;
        }
    }

    public void deploy(ServiceDescriptor descriptors[]) throws Throwable {
        // Deploying without configurations passes an empty array, so the event at the end receives
        // no configurations.
        deploy(descriptors, new Configuration[0]);
    }

    // Removes the partially installed services and restores the previous ones.
    private void rollback(ServiceInstaller installer) throws Throwable {
        List installed = installer.getServices();
        DestroyableTools.destroy(installed);
        // The services the installer had already started are destroyed and their descriptors
        // removed, so no trace of the failed set remains before the restore.
        removeDescriptors(transactionStore, toDescriptors((BindableEventHandler[]) installed.toArray(new BindableEventHandler[installed.size()])));
        // Here descriptors and configurations mean the fields, that is the snapshot from
        // construction, because rollback has no parameters by those names.
        installer.startServices(descriptors, configurations);
        ConfigurationErrorEvent error = new ConfigurationErrorEvent(context, transactionStore, configurations);
        error.execute();
    }

    private ServiceDescriptor[] toDescriptors(BindableEventHandler transports[]) throws HandleException {
        int i;
        i = DescriptorStore.loopBreakFlag;
        ServiceDescriptor descriptors[] = new ServiceDescriptor[transports.length];
        int j = 0;
        do {
            if (j >= transports.length)
                break;
            BindableEventHandler transport = transports[j];
            AuthenticationResultEvent event = new AuthenticationResultEvent(context, transport);
            // Each descriptor comes from whichever handler answers the event, and index j of the
            // result matches transports[j].
            ServiceDescriptor descriptor = event.execute().getDescriptor();
            descriptors[j] = descriptor;
            j++;
        } while (i == 0);
        return descriptors;
    }

    private void removeDescriptors(Domain descstore, ServiceDescriptor descriptors[]) throws HandleException {
        int i;
        i = DescriptorStore.loopBreakFlag;
        int j = 0;
        do {
            if (j >= descriptors.length)
                break;
            ServiceDescriptor descriptor = descriptors[j];
            ServiceDeleteEvent unbind = new ServiceDeleteEvent(context, descstore, descriptor);
            // SftpServiceManager.onDelete takes this event type and removes a matching descriptor
            // from the domain's stored list.
            unbind.fire();
            j++;
        } while (i == 0);
    }

    private static char[] scrambleChars(String s) {
        char chars[] = s.toCharArray();
        // Only a one-character input gets an extra XOR with 0x10.
        if (chars.length == 1)
            chars[0] ^= 0x10;
        return chars;
    }

    // Reverses the position-dependent XOR scrambling of a string literal.
    private static String unscrambleString(char enc[]) {
        int c = enc.length;
        char chars[] = enc;
        // Keys cycle by i % 5 through 35, 91, 60, 25 and 16, modifying the given array in place.
        for (int i = 0; i < c; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
