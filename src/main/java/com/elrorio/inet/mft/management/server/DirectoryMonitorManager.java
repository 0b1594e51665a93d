package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DeleteMonitorOperation;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorRegistry;
import com.elrorio.inet.mft.monitor.ListMonitorsOperation;
import com.elrorio.inet.mft.monitor.StoreMonitorOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DirectoryMonitorManager extends ServerHandlerBase implements CommandEventHandler2, StoreMonitorMsg.Handler, DeleteMonitorMsg.Handler, GetDirectoryMonitorsMsg.Handler {

    protected static final ManagerMsgAssembler[] managerMsgAssemblers =  new ManagerMsgAssembler[]{
        new StoreMonitorMsg.Assembler(),
        new DeleteMonitorMsg.Assembler(),
        new GetDirectoryMonitorsMsg.Assembler(),
        new DirectoryMonitorsMsg.Assembler()
    };
    static Class directoryMonitorClass = null;
    static Class serviceDescriptorClass = null;
    static Class storeMonitorMsgClass = null;
    static Class deleteMonitorMsgClass = null;
    static Class getDirectoryMonitorsMsgClass = null;
    static Class userLogoutEventClass = null;

    private static final String[] lookupStrings= {xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),
                 xorDecode(toXorChars("")),};

       

    public DirectoryMonitorManager(EventContext eventContext, String root, DataFileFactory factory) {
        super(eventContext, root, factory);
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent serviceRequestEvent) {
        if (!isSupported(serviceRequestEvent.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(serviceRequestEvent, directoryMonitorClass == null? (directoryMonitorClass = loadClass(lookupStrings[0])) : directoryMonitorClass);
            DirectoryMonitorServiceDescriptor desc = (DirectoryMonitorServiceDescriptor) serviceRequestEvent.getServiceDescriptor();
            DirectoryMonitorRegistry mon = new DirectoryMonitorRegistry(serviceRequestEvent.getRequest(), desc);
            serviceRequestEvent.setResult(mon);
        } catch (PermissionException e) {
            serviceRequestEvent.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, lookupStrings[4], e);
            serviceRequestEvent.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isDirectoryMonitorMessage(event.getService())) {
            return;
        }

        DirectoryMonitorRegistry mon = (DirectoryMonitorRegistry) event.getService();
        DirectoryMonitorServiceDescriptor desc = new DirectoryMonitorServiceDescriptor();
        mon.applyMonitors(desc);
        event.setDescriptor(desc);
    }

    public synchronized void checkPermission(DescriptorBindEvent evt) {
        denyIfMatched(
                evt,
                serviceDescriptorClass == null? (serviceDescriptorClass = loadClass(lookupStrings[2])) : serviceDescriptorClass,
                directoryMonitorClass == null?(directoryMonitorClass = loadClass(lookupStrings[0]))  :directoryMonitorClass
        );
    }

    public synchronized void handle(SourceEvent ev) {
        Session session = ev.getSource();
        session.bind(storeMonitorMsgClass == null? (storeMonitorMsgClass = loadClass(lookupStrings[8])) : storeMonitorMsgClass, this);
        session.bind(deleteMonitorMsgClass == null? (deleteMonitorMsgClass = loadClass(lookupStrings[9])) : deleteMonitorMsgClass, this);
        session.bind(getDirectoryMonitorsMsgClass == null? (getDirectoryMonitorsMsgClass = loadClass(lookupStrings[7])) : getDirectoryMonitorsMsgClass, this);
        registerAssemblers(session, managerMsgAssemblers);
    }

    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            new StoreMonitorOperation(domain, msg.getMonitor()).execute();
            saveDescriptor(domain, directoryMonitorClass == null? (directoryMonitorClass = loadClass(lookupStrings[0])) : directoryMonitorClass);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch(Exception ex) {
            sendError(msg.getSession(), msg.getId(), lookupStrings[1], ex);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            new DeleteMonitorOperation(domain, msg.getMonitorName()).execute();
            saveDescriptor(domain, directoryMonitorClass == null? (directoryMonitorClass = loadClass(lookupStrings[0])) : directoryMonitorClass);
            sendOk(msg.getSession(), msg.getId());
        }catch (DomainNotFoundException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch(Exception ex) {
            sendError(msg.getSession(), msg.getId(), lookupStrings[5], ex);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            DirectoryMonitor[] monitors = new ListMonitorsOperation(domain).execute().getMonitors();
            new DirectoryMonitorsMsg(msg.getSession(), msg.getId(), monitors).send();
        }catch (DomainNotFoundException e) {
                sendEmptyError(msg.getSession(), msg.getId());
            } catch(Exception ex) {
                sendError(msg.getSession(), msg.getId(), lookupStrings[3], ex);
            } finally {
                msg.setHandled();
            }
    }

    protected void initBindings() {
        super.initBindings();
        eventContext.bind(userLogoutEventClass == null? (userLogoutEventClass = loadClass(lookupStrings[6])) : userLogoutEventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor service_descriptor) {
        return (serviceDescriptorClass == null? (serviceDescriptorClass = loadClass(lookupStrings[2])) : serviceDescriptorClass).equals(service_descriptor.getClass());
    }

    private boolean isDirectoryMonitorMessage(com.elrorio.inet.mft.common.BindableEventHandler e) {
        return (directoryMonitorClass == null? (directoryMonitorClass = loadClass(lookupStrings[0])) : directoryMonitorClass).equals(e.getClass());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            NoClassDefFoundError e2 = new NoClassDefFoundError();
            e2.initCause(e);
            throw e2;
        }
    }

    // First step of the string decoding: single characters get an extra XOR
    private static char[] toXorChars(String aStr) {
        char a[] = aStr.toCharArray();
        if (a.length==1) a[0]^=39;
        return a;
    }

    // XORs every character with a repeating five-value key
    private static String xorDecode(char a[]){
        for (int i=0,len=a.length;i<len;i++){
            a[i] = (char)(a[i] ^ "!\u0016K\u0005'".charAt(i%5));
        }
        return new String(a).intern();
    }



}
