/*
 * Keeps the live set of directory monitors, keyed by name, and runs them with the domain. The set
 * starts from a MonitorsHolder. Store and delete operations then replace or remove entries,
 * destroy the monitor that leaves the map, and fire an updated or deleted event. Domain started
 * and stopped events restart or stop each monitor. The registry binds itself in its context to
 * five event classes, which are loaded by name on first use and cached in static fields. The
 * synchronized methods guard the map.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.util.DestroyableTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class DirectoryMonitorRegistry extends BindableEventHandler implements DirectoryMonitorEventHandler, DirectoryMonitorRequestHandler, Visitable, ServiceListener, ServiceEventHandler  {
    /**
     * Raw map from monitor name to DirectoryMonitor, so each name holds at most one monitor; a put
     * under an existing name replaces the earlier one.
     */
    private final Map monitors;


    public DirectoryMonitorRegistry(Domain domain, MonitorsHolder monitorsHolder) {
        super(domain);

        this.monitors = new HashMap();

        // Seeding goes through addMonitor, so a monitor added while the context is an already
        // started Domain is started at once.
        DirectoryMonitor[] monitors = monitorsHolder.getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            addMonitor(monitors[i]);
        }

        // Logs at INFO level the decoded string at index 0 followed by the context.
        logger.log(Level.INFO, strings[0] + context);

        // Events are bound last, so the map is already full before any event handler on this
        // registry can run.
        bindEvents();
    }


    public void applyMonitors(MonitorSource monitorSource) {
        // The source gets an array copy from getMonitors, never the live map.
        monitorSource.setMonitors(getMonitors());
    }
    
    
    public synchronized void handleMonitorUpdate(StoreMonitorOperation event) {
        DirectoryMonitor monitor = event.getMonitor();
        
        // The old monitor with the same name is removed and destroyed before the new one is added,
        // so two monitors with one name never run together.
        DirectoryMonitor existingMonitor = (DirectoryMonitor) monitors.remove(monitor.getName());
        if (existingMonitor != null) {
            existingMonitor.destroy();
        }
        
        addMonitor(monitor);
        
        // The event fires after addMonitor, so listeners see the new monitor already in the map,
        // and already started if the domain is running.
        new DirectoryMonitorUpdatedEvent(context, monitor).fire();
        event.setHandled();
    }
    
    public synchronized void handleMonitorDelete(DeleteMonitorOperation event) {
        // For an unknown name nothing is destroyed and no event fires, but the operation is still
        // marked handled.
        DirectoryMonitor monitor = (DirectoryMonitor) monitors.remove(event.getMonitorName());
        
        if (monitor != null) {
            monitor.destroy();
            new DirectoryMonitorDeletedEvent(context, monitor).fire();
        }
        event.setHandled();
    }

    /**
     * Not synchronized itself, but getMonitors is, so the copy is taken under the registry lock.
     */
    public void provideMonitors(ListMonitorsOperation event) {
        event.setMonitors(getMonitors());
    }
        

    public synchronized void handle(DomainStartedEvent event) {
        // Loops over an array copy; each monitor is stopped and then started again with the
        // context.
        DirectoryMonitor[] monitors = getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            restartMonitor(monitors[i]);
        }
    }
    
    public synchronized void handle(DomainStoppedEvent event) {
        DirectoryMonitor[] monitors = getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            // Monitors are only stopped and stay in the map, so a later DomainStartedEvent can
            // restart them.
            monitors[i].stop();
        }
    }
    
    
    public String toString() {
        return strings[6];
    }

    /**
     * After the superclass teardown, every monitor still in the map is destroyed; the map itself
     * is not cleared.
     */
    public void destroy() {
        super.destroy();

        DestroyableTools.destroy(monitors.values());
    }
    
    
    protected synchronized void bindEvents() {
        super.bindEvents();

        // Each event class is loaded on first use and then cached in a static field that all
        // instances share. The binding order uses string indexes 5, 4, 1, 3, 2.
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(strings[5]))
                : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(strings[4]))
                : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[1]))
                : thirdEventClass, this);
        context.bind(fourthEventClass == null ? (fourthEventClass = loadClass(strings[3]))
                : fourthEventClass, this);
        context.bind(fifthEventClass == null ? (fifthEventClass = loadClass(strings[2]))
                : fifthEventClass, this);
    }
    
    protected synchronized void unbindEvents() {
        // Unbinds the same five classes in the same order, then calls the superclass last;
        // bindEvents does the reverse and calls the superclass first.
        context.unbind(firstEventClass == null ? (firstEventClass = loadClass(strings[5]))
                : firstEventClass, this);
        context.unbind(secondEventClass == null ? (secondEventClass = loadClass(strings[4]))
                : secondEventClass, this);
        context.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[1]))
                : thirdEventClass, this);
        context.unbind(fourthEventClass == null ? (fourthEventClass = loadClass(strings[3]))
                : fourthEventClass, this);
        context.unbind(fifthEventClass == null ? (fifthEventClass = loadClass(strings[2]))
                : fifthEventClass, this);

        super.unbindEvents();
    }
    
    
    /**
     * Copies the values into a new array of exactly the map's size, so callers can loop over it
     * while the map changes.
     */
    private synchronized DirectoryMonitor[] getMonitors() {
        Collection monitors = this.monitors.values();

        return (DirectoryMonitor[]) monitors
               .toArray(new DirectoryMonitor[monitors.size()]);
    }
    
    /**
     * Has no lock of its own; it is reached from the constructor and from the synchronized
     * handleMonitorUpdate. A monitor is started only when the context is a Domain that is already
     * started; otherwise it waits for a DomainStartedEvent.
     */
    private void addMonitor(DirectoryMonitor monitor) {
        monitors.put(monitor.getName(), monitor);
        if (context instanceof Domain) {
            if (((Domain) context).isStarted()) {
                restartMonitor(monitor);
            }
        }
    }
    
    private void restartMonitor(DirectoryMonitor monitor) {
        // Stopping first means a monitor that is already running is not started a second time.
        monitor.stop();
        monitor.start(context);
    }
    
    
    /**
     * Each field stays null until the first bindEvents or unbindEvents call loads its class.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class fourthEventClass;
    static Class fifthEventClass;
    
    /**
     * Decoded once, when the class loads. Index 0 is the log prefix, index 6 is the toString text,
     * and indexes 1 to 5 name the bound event classes.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    // Loads a class by name, reporting a missing class as NoClassDefFoundError.
    static Class loadClass(String className) {
        // The inner catch turns a missing class into an Error with the original cause kept, and
        // the outer catch rethrows whatever comes out, unchecked.
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException exception) {
                throw new NoClassDefFoundError().initCause(exception);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        } 
    }
    
    /**
     * Only a one-character string is changed here: its char is XORed with 0x68 before decode
     * applies its own key. Longer strings pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }
    
    // Decodes an encoded string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position; for example, index 7 gives 7 % 5 =
            // 2, so key 53.
            switch (i % 5) {
            case 0:
                key = 41;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 53;
                break;
            case 3:
                key = 14;
                break;
            default:
                key = 104;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
    

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        // Because of erasure, the cast to T does nothing at run time. Callers write throw
        // sneakyThrow(...) so the compiler sees the method ends.
        throw (T) exception;
    }
    
}
