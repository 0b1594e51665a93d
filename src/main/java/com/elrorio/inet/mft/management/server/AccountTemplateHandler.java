/*
 * Serves account-template requests for the management server. A supported service request is
 * checked for permission and wrapped in a TemplateManager, and describing an authenticated service
 * builds a fresh AccountTemplateServiceDescriptor from that manager. Store and delete messages
 * from a session are dispatched against the named domain as a TemplateEvent or
 * TemplateRemoveRequest, then answered with an ok or an empty error. Template added and removed
 * notifications save the domain's descriptor. Bindings are made in the constructor through
 * initBindings, per domain in handle(BindingRequest) and per session in handle(SourceEvent), using
 * classes looked up lazily by name from the static strings table.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.managedtransfer.TemplateAddedEvent;
import com.elrorio.inet.managedtransfer.TemplateAddedListener;
import com.elrorio.inet.managedtransfer.TemplateEvent;
import com.elrorio.inet.managedtransfer.TemplateManager;
import com.elrorio.inet.managedtransfer.TemplateRemoveRequest;
import com.elrorio.inet.managedtransfer.TemplateRemovedEvent;
import com.elrorio.inet.managedtransfer.TemplateRemovedListener;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountTemplateHandler extends ServerHandlerBase implements
        ConnectionRequestHandler2, CommandEventHandler2,
        StoreAccountTemplateMsg.Handler, DeleteAccountTemplateMsg.Handler,
        TemplateAddedListener, TemplateRemovedListener {


    /**
     * Shared by all instances and registered with every session in handle(SourceEvent), so
     * sessions can assemble the store and delete messages handled below.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    static {
        assemblers = new ManagerMsgAssembler[]{
                new StoreAccountTemplateMsg.Assembler(),
                new DeleteAccountTemplateMsg.Assembler()};
    }

    public AccountTemplateHandler(EventContext eventContext, String datafilePath, DataFileFactory dataFileFactory) {
        super(eventContext, datafilePath, dataFileFactory);
        // Runs after super so that base fields such as eventContext are set before the extra
        // bindings are added.
        initBindings();
    }


    @Override
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        // Descriptors of any other class are ignored, which leaves the event free for another
        // handler to answer.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            // Throws PermissionException when the request is denied, so no TemplateManager is
            // created for a refused caller.
            checkPermission(event, descriptorClass());

            // The cast follows isSupported, which compares the descriptor's exact runtime class.
            AccountTemplateServiceDescriptor delegate = (AccountTemplateServiceDescriptor) event.getServiceDescriptor();
            TemplateManager service = new TemplateManager(event.getRequest(), delegate);
            event.setResult(service);
        } catch (PermissionException e) {
            event.setFailure(new ServerOptions());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, strings[2], t);
            event.setFailure(new ServerException(t));
        }
    }

    @Override
    public synchronized void describeService(AuthenticationResultEvent event) {
        // Uses an exact-class match on the service object, as isSupported does on descriptors.
        if (!isSupportedRequest(event.getService())) {
            return;
        }

        TemplateManager delegate = (TemplateManager) event.getService();

        AccountTemplateServiceDescriptor sd = new AccountTemplateServiceDescriptor();
        // The manager writes its current state into the new descriptor, so each call describes the
        // service as it is at that moment.
        delegate.applyTemplates(sd);
        event.setDescriptor(sd);
    }

    @Override
    public synchronized void checkPermission(DescriptorBindEvent event) {
        denyIfMatched(event, accountTemplateClass(), requestClass());
    }

    @Override
    public synchronized void handle(BindingRequest event) {
        Domain domain = event.getDomain();
        domain.bind(storeMsgClass(), this);
        domain.bind(deleteMsgClass(), this);
    }

    public void templateAdded(TemplateAddedEvent event) {
        try {
            // The context is cast to Domain, and a context of another type throws
            // ClassCastException. The catch logs that and any save failure instead of passing it
            // back to whoever raised the event.
            saveDescriptor((Domain) event.getContext(), requestClass());
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[6], e);
        }
    }

    public void templateRemoved(TemplateRemovedEvent event) {
        try {
            // The same save follows a removal, so the stored descriptor tracks both additions and
            // deletions.
            saveDescriptor((Domain) event.getContext(), requestClass());
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[6], e);
        }
    }


    @Override
    public synchronized void handle(SourceEvent event) {
        Session session = event.getSource();
        session.bind(storeAssemblerClass(), this);
        session.bind(deleteAssemblerClass(), this);
        // Registers the shared static assemblers after both bindings.
        registerAssemblers(session, assemblers);
    }


    // StoreAccountTemplateMsg.Handler

    @Override
    public void handle(StoreAccountTemplateMsg msg) {
        try {
            // Resolves the domain by name and throws DomainNotFoundException if none matches.
            Domain domain = getService(msg.getDomainName());
            TemplateEvent templateEvent = new TemplateEvent(domain, msg.getTemplate());
            // sendOk is reached only if dispatch returns normally.
            templateEvent.dispatch();
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            // An unknown domain gets an empty error reply keyed by the message id. Other
            // exceptions propagate past this catch.
            sendEmptyError(msg.getConnection(), msg.getId());
        } finally {
            // Runs on every path, so the message counts as handled even when an unexpected
            // exception escapes.
            msg.setHandled();
        }
    }


    // DeleteAccountTemplateMsg.Handler

    @Override
    public void handle(DeleteAccountTemplateMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            // Removal needs only the template name, not the full template that storing sends.
            TemplateRemoveRequest templateEvent = new TemplateRemoveRequest(domain, msg.getTemplateName());
            templateEvent.dispatch();
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }


    protected void initBindings() {
        super.initBindings();

        // Adds domain stop and start listening to the base bindings.
        eventContext.bind(domainStoppedClass(), this);
        eventContext.bind(domainStartedClass(), this);
    }

    protected boolean isSupported(ServiceDescriptor event) {
        // Uses exact class equality, so a subclass of the expected descriptor is not supported.
        return accountTemplateClass().equals(event.getClass());
    }

    private boolean isSupportedRequest(BindableEventHandler event) {
        return requestClass().equals(event.getClass());
    }


    /**
     * On the first call, loads the class named by strings[3] and caches it in the static field.
     * Later calls reuse it. The check is unsynchronized, so two threads may both perform the
     * lookup and store its result.
     */
    private Class descriptorClass() {
        Class _class = descriptorClass;
        if (_class == null) {
            _class = descriptorClass = loadClass(strings[3]);
        }

        return _class;
    }

    private Class accountTemplateClass() {
        Class _class = accountTemplateClass;
        if (_class == null) {
            _class = accountTemplateClass = loadClass(strings[4]);
        }

        return _class;
    }

    private Class requestClass() {
        Class _class = requestClass;
        if (_class == null) {
            _class = requestClass = loadClass(strings[5]);
        }

        return _class;
    }

    private Class storeAssemblerClass() {
        Class _class = storeAssemblerClass;
        if (_class == null) {
            _class = storeAssemblerClass = loadClass(strings[7]);
        }

        return _class;
    }

    private Class deleteAssemblerClass() {
        Class _class = deleteAssemblerClass;
        if (_class == null) {
            _class = deleteAssemblerClass = loadClass(strings[8]);
        }

        return _class;
    }

    private Class storeMsgClass() {
        Class _class = storeMsgClass;
        if (_class == null) {
            _class = storeMsgClass = loadClass(strings[1]);
        }

        return _class;
    }

    private Class deleteMsgClass() {
        Class _class = deleteMsgClass;
        if (_class == null) {
            _class = deleteMsgClass = loadClass(strings[0]);
        }

        return _class;
    }

    private Class domainStartedClass() {
        Class _class = domainStartedClass;
        if (_class == null) {
            _class = domainStartedClass = loadClass(strings[9]);
        }

        return _class;
    }

    private Class domainStoppedClass() {
        Class _class = domainStoppedClass;
        if (_class == null) {
            _class = domainStoppedClass = loadClass(strings[10]);
        }

        return _class;
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause, so
     * callers need not handle a checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Returns a mutable char array that xorDecode overwrites in place. A one-character input gets
     * one extra XOR first.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x50;
        return ac;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, so the key pattern repeats every
     * five characters. The result is interned, so equal names share one String.
     */
    private static String xorDecode(char[] string) {
        for (int i0 = 0, l0 = string.length; l0 > i0; i0++)
            string[i0] = (char) (string[i0] ^ (switch (i0 % 5) {
                case 0:
                    yield 35;
                case 1:
                    yield 57;
                case 2:
                    yield 72;
                case 3:
                    yield 59;
                default:
                    yield 80;
            }));
        return new String(string).intern();
    }

    static {
        // Fills the table that the lazy lookups and log calls read. It runs during class
        // initialization, after the assemblers block above.
        String as[] = new String[11];
        as[0] = xorDecode(toXorChars(""));
        as[1] = xorDecode(toXorChars(""));
        as[2] = xorDecode(toXorChars(""));
        as[3] = xorDecode(toXorChars(""));
        as[4] = xorDecode(toXorChars(""));
        as[5] = xorDecode(toXorChars(""));
        as[6] = xorDecode(toXorChars(""));
        as[7] = xorDecode(toXorChars(""));
        as[8] = xorDecode(toXorChars(""));
        as[9] = xorDecode(toXorChars(""));
        as[10] = xorDecode(toXorChars(""));
        strings = as;
    }

    /**
     * Lookup caches; each stays null until its accessor is first called.
     */
    static Class descriptorClass;
    static Class accountTemplateClass;
    static Class requestClass;
    static Class storeMsgClass;
    static Class domainStartedClass;
    static Class domainStoppedClass;
    static Class storeAssemblerClass;
    static Class deleteMsgClass;
    static Class deleteAssemblerClass;
    private static final String strings[];
}
