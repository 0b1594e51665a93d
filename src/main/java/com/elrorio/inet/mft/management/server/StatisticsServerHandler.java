/*
 * Serves domain statistics to management sessions. The constructor binds the handler into the
 * event context. Each new session gets it bound and the two statistics message assemblers
 * registered. A GetStatisticsMsg is answered by looking up the domain, dispatching a
 * StatisticsEvent and replying with a StatisticsMsg, or with an error. Service, describe and
 * bind-permission events are handled only when the descriptor or handler class matches a class key
 * resolved from the string table.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.audit.StatisticsAuditor;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class StatisticsServerHandler extends ServerHandlerBase implements CommandEventHandler2, GetStatisticsMsg.Handler {
    /**
     * One shared array, registered on every session in handle(SourceEvent).
     */
    protected static final ManagerMsgAssembler[] messageAssemblers = new ManagerMsgAssembler[]{new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler()};
    /**
     * Class keys resolved on first use through truncateMessage and cached for later calls.
     */
    static Class requestClass;
    static Class descriptorClass;
    static Class routerBindKey;
    static Class handlerBindKey;

    /**
     * Entries by use: 0 request class name, 1 warning log text, 2 statistics error text, 3 context
     * bind key name, 4 descriptor class name, 5 session bind key name.
     */
    private static final String[] encodedStrings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public StatisticsServerHandler(EventContext eventContext, String logPrefix, DataFileFactory dataFileFactory) {
        super(eventContext, logPrefix, dataFileFactory);
        // Runs after the base constructor, so the base fields used by initBindings are already
        // set.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        // Requests for other descriptor classes are left untouched, so other handlers can answer
        // them.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, requestClass == null ? (requestClass = truncateMessage(encodedStrings[0])) : requestClass);
            event.setResult(new StatisticsAuditor(event.getRequest()));
        }
        catch (PermissionException e) {
            event.setFailure(new ServerOptions());
        }
        catch (Throwable e) {
            logger2.log(Level.WARNING, encodedStrings[1], e);
            event.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        // Only a handler whose exact class equals the request class gets a statistics descriptor;
        // the event is otherwise left unchanged.
        if (isStatisticsRequest(event.getService())) {
            event.setDescriptor(new StatisticsServiceDescriptor());
        }
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        // Arguments are evaluated left to right, so the descriptor class is resolved before the
        // request class.
        denyIfMatched(event, descriptorClass == null ? (descriptorClass = truncateMessage(encodedStrings[4])) : descriptorClass, requestClass == null ? (requestClass = truncateMessage(encodedStrings[0])) : requestClass);
    }

    /**
     * Not synchronized, unlike the other handlers; it binds this handler on the session and then
     * registers the assemblers.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();
        session.bind(routerBindKey == null ? (routerBindKey = truncateMessage(encodedStrings[5])) : routerBindKey, this);
        registerAssemblers(session, messageAssemblers);
    }

    public synchronized void handle(GetStatisticsMsg msg) {
        try {
            // An unknown domain name surfaces as DomainNotFoundException and is answered with an
            // empty error.
            Domain domain = getService(msg.getDomainName());
            // dispatch returns the event, and the statistics are read from it once dispatch
            // returns.
            StatisticsEvent statisticsEvent = new StatisticsEvent(domain).dispatch();
            new StatisticsMsg(msg.getConnection(), msg.getId(), statisticsEvent.getStatistics()).send();
        }
        catch (DomainNotFoundException notFound) {
            sendEmptyError(msg.getConnection(), msg.getId());
        }
        catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), encodedStrings[2], e);
        }
        finally {
            // The message is marked handled on every path, including a failed send.
            msg.setHandled();
        }
    }

    protected void initBindings() {
        // Base bindings are made first, then this handler is bound under its own key.
        super.initBindings();
        eventContext.bind(handlerBindKey == null ? (handlerBindKey = truncateMessage(encodedStrings[3])) : handlerBindKey, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Exact class equality, so subclasses of the descriptor class are not supported.
        return (descriptorClass == null ? (descriptorClass = truncateMessage(encodedStrings[4])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isStatisticsRequest(BindableEventHandler bindableEventHandler) {
        return (requestClass == null ? (requestClass = truncateMessage(encodedStrings[0])) : requestClass).equals(bindableEventHandler.getClass());
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause.
     */
    static Class truncateMessage(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
    }

    /**
     * Only a one-character string is altered, by XOR with 72; longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char c0 = chars[0];
            byte b0 = 72;
            chars[0] = (char) (c0 ^ b0);
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String xorDecode(char[] chars) {
        // Keys by position are 3, 56, 121, 42 and 72; for example index 6 uses key 56 because 6 %
        // 5 is 1. Works in place and interns the result.
        int remaining = chars.length;

        char[] result;
        for (result = chars; remaining > 0; --remaining) {
            int index = result.length - remaining;
            int value = result[index];
            switch (index % 5) {
                case 0:
                    value ^= 3;
                    break;
                case 1:
                    value ^= 56;
                    break;
                case 2:
                    value ^= 121;
                    break;
                case 3:
                    value ^= 42;
                    break;
                default:
                    value ^= 72;
            }

            result[index] = (char) value;
        }

        return (new String(result)).intern();
    }
}
