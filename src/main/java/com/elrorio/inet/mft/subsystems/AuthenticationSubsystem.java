/*
 * Acts as an audit logger that sends transfer records and error notices over UDP. The constructor
 * takes the host, port, name and executor from a ServiceAccessor, starts the executor and binds
 * this object to event types on its context and on any enclosed context. Each TransferRecord
 * passed to writeEntry becomes a LogUpdateTask on the executor, and that task reaches the sender,
 * context and logger through the static accessors. When the owning domain is destroyed, the
 * executor is stopped before the superclass tears down; fillStatus copies the same settings back
 * out to a configurer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.audit.logging.AbstractAuditLogger;
import com.elrorio.inet.mft.audit.logging.ErrorEvent2;
import com.elrorio.inet.mft.audit.logging.ExportEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationSubsystem extends AbstractAuditLogger implements DomainHandler, ExportEventListener {

    /**
     * Started in the constructor and stopped in destroy; it is handed out unchanged by fillStatus.
     */
    private final TaskExecutor taskExecutor;
    /**
     * Built once from the accessor's host and port; onEvent sends through it directly and queued
     * tasks reach it through senderOf.
     */
    private final UdpSender config;
    private final String accountTemplate;
    /**
     * Lazily loaded and shared by all instances, so bindEvents and unbindEvents always pass the
     * same Class object and an unbind removes exactly what was bound.
     */
    static Class eventClass;
    static Class enclosedEventClass;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * super(domain, true) runs first because context and logger are used below; the executor is
     * started before bindEvents so a handler called right after binding finds it running.
     */
    public AuthenticationSubsystem(Domain domain, ServiceAccessor accessor) throws Exception {
		super(domain, true);
        this.config = new UdpSender(accessor.getHost(), accessor.getPort());
        this.accountTemplate = accessor.getName();
        this.taskExecutor = accessor.getExecutor();
        taskExecutor.start();

        logger.log(Level.INFO, new StringBuffer().append(strings[3]).append(context).toString());

        bindEvents();
	}

    /**
     * Mirror of the constructor, writing the same four settings back so a configurer can rebuild
     * an equal subsystem.
     */
    public void fillStatus(ServiceConfigurer configurer) {
        configurer.setHost(config.getHost());
        configurer.setPort(config.getPort());
        configurer.setName(accountTemplate);
        configurer.setExecutor(taskExecutor);
    }

    /**
     * The record is not sent on the caller's thread; a task carrying this subsystem, the name and
     * the record is queued on the executor instead.
     */
    protected void writeEntry(TransferRecord record) {
        taskExecutor.addTask(new LogUpdateTask(this, accountTemplate, record));
    }

    /**
     * The event always leaves with an outcome: marked handled when the send succeeds, or carrying
     * the exception when it fails.
     */
    public void onEvent(ErrorEvent2 event) {
        try {
            config.sendMessage(MessageSeverity.SEVERITY_7, strings[4]);
            event.setHandled();
        } catch (Exception e) {
            event.setError(e);
        }
    }

    /**
     * Compares by reference, so only the destruction of this logger's own domain triggers
     * teardown.
     */
    public void handle(DomainDestroyedEvent event) {
        if (context == event.getDomain()) {
            destroy();
        }
    }

    public void destroy() {
        if (taskExecutor != null) {
            taskExecutor.stop();
        }
        super.destroy();
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Synchronized with unbindEvents so the lazy class caching and bind/unbind calls do not
     * interleave; superclass bindings come first, then this object's own.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(eventClass == null ? (eventClass = loadClass(strings[1])) : eventClass, this);

        EventContext enclosed = context.getEnclosedContext();
        if (enclosed != null) {
            enclosed.bind(enclosedEventClass == null ? (enclosedEventClass = loadClass(strings[2])) : enclosedEventClass, this);
        }
    }

    /**
     * Undoes bindEvents in reverse order: own bindings on the context and enclosed context first,
     * then the superclass's.
     */
    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = loadClass(strings[1])) : eventClass, this);

        EventContext enclosed = context.getEnclosedContext();
        if (enclosed != null) {
            enclosed.unbind(enclosedEventClass == null ? (enclosedEventClass = loadClass(strings[2])) : enclosedEventClass, this);
        }

        super.unbindEvents();
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, keeping it as the cause,
     * so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Accessors used by LogUpdateTask.
    static UdpSender senderOf(AuthenticationSubsystem subsystem) {
        return subsystem.config;
    }

    static EventContext contextOf(AuthenticationSubsystem subsystem) {
        return subsystem.context;
    }

    static Logger loggerOf(AuthenticationSubsystem subsystem) {
        return subsystem.logger;
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * Mutates the array in place, XORing each char with a key from a five-key cycle picked by
     * index mod 5 (index 7 gives 7 % 5 = 2, the third key), then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
