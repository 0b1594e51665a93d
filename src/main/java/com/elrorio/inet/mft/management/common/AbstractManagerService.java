/*
 * Serves as the shared base for management sessions: a static block registers XML serializer
 * delegates and builds the default message assemblers, and the constructor builds an SSL context
 * and a logger from the key store and configuration. Before the read and write handlers run, a
 * session needs a MessageChannel stored by initMessageChannel and a Sequence stored under
 * ID_SEQUENCE_KEY, because both handlers fetch these from the session's options. bindSessionEvents
 * registers this instance for the request and message event classes. Written messages are
 * re-dispatched as SessionEvent and read messages as TargetEvent, and the logging handlers print
 * these only when debug is on.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.BlockEventHandler;
import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.FileEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.inet.vfs.PermissionsDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Abstract bootstrap class that initializes required resources.
 *
 */
public abstract class AbstractManagerService implements GetIdRequest.Handler,
                                               FileEventHandler2, CommandEventHandler, 
                                               BlockEventHandler, SessionEventHandler {
    // Session option keys
    protected static final String ID_SEQUENCE_KEY;
    protected static final String MESSAGE_CHANNEL_KEY;
    /**
     * Default assemblers for the hello, password, ok and error messages, built once at class load
     * and shared by every instance.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS;
    protected final EventContext context;
    protected final SSLContext sslContext;
    /**
     * logMessages is copied from the configuration once, in the constructor, so replacing
     * configuration later does not change logging unless logMessages is also set.
     */
    protected ManagerConfiguration configuration;
    protected boolean logMessages;
    protected final Logger logger;

    /**
     * Eleven strings decoded at class load: indices 0 and 1 are prefixes for the FINE logs, 2 and
     * 3 are the WARNING texts, 4 is passed to SSLContextTools, 5 is the logger name, and 6 to 10
     * are the class names resolved by bindSessionEvents.
     */
    private static final String encodedStrings[];
    
    static {
        PortRange.Delegate delegate = new PortRange.Delegate();
        ASSEMBLERS = new ManagerMsgAssembler[] {
            new HelloMsgAssembler(), new PasswordMsgAssembler(), 
            new OkMsgAssembler(), new ErrorMsgAssembler()};
        // XMLSerializer registration is static, so these delegates apply process-wide from the
        // first time this class loads.
        XMLSerializer.registerDelegate(delegate);
        XMLSerializer.registerDelegate(new PermissionsDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the original as its cause, so callers need not handle a checked exception.
     */
    static Class class$(String s) {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
        return class1;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, so the caller's array
     * is modified, then interns the result.
     */
    private static String decode(char ac[]) {
        int j = ac.length;
        for(int i = 0; i < j; i++)
            ac[i] ^= i % 5 == 0 ? '\t' : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\023' : 't' : ',' : '[';

        return (new String(ac)).intern();
    }

    /**
     * A one-char string gets an extra XOR here before decode applies its own key at position 0.
     */
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '\023';
        return ac;
    }

    /**
     * Class objects cached lazily by bindSessionEvents; null means the class has not been resolved
     * yet.
     */
    static Class class$com$elrorio$inet$mft$management$common$GetIdRequest;
    static Class class$com$elrorio$inet$protocol$SendMessageRequest;
    static Class class$com$elrorio$inet$protocol$ReceiveMessageRequest;
    static Class class$com$elrorio$inet$protocol$MessageSentEvent;
    static Class class$com$elrorio$inet$protocol$MessageReceivedEvent;

    static {
        // Option keys for the per-session Sequence and MessageChannel; whatever stores those
        // objects must use these same keys.
        ID_SEQUENCE_KEY = decode(toChars(""));
        MESSAGE_CHANNEL_KEY = decode(toChars(""));
        encodedStrings = new String[11];
        encodedStrings[0] = decode(toChars(""));
        encodedStrings[1] = decode(toChars(""));
        encodedStrings[2] = decode(toChars(""));
        encodedStrings[3] = decode(toChars(""));
        encodedStrings[4] = decode(toChars(""));
        encodedStrings[5] = decode(toChars(""));
        encodedStrings[6] = decode(toChars(""));
        encodedStrings[7] = decode(toChars(""));
        encodedStrings[8] = decode(toChars(""));
        encodedStrings[9] = decode(toChars(""));
        encodedStrings[10] = decode(toChars(""));
    }
    
    /**
     * Creates a new instance.
     * @param context instance of the EventContext
     * @throws java.lang.Exception if an error occured 
     * @param keyStore a key store
     * @param password a password
     * @param configuration a configuration
     */
    public AbstractManagerService(EventContext context, String keyStore, String password, 
                                  ManagerConfiguration configuration) throws Exception {
        // A null password fails at toCharArray before configuration is checked, so a null
        // configuration is only reported after the SSL context has been built.
        Assert.notNull(context);
        this.context = context;
        // Any failure in building the SSL context propagates out of the constructor as its
        // declared Exception.
        this.sslContext = SSLContextTools.create(encodedStrings[4], 
                keyStore, password.toCharArray(), "");
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.logger = Logger.getLogger(encodedStrings[5]);
        this.logMessages = this.configuration.getDebug();
    }

    /**
     * Takes the next value from the session's Sequence; GetIdRequest.setId also marks the request
     * handled, which lets GetIdRequest.fire pass its assertHandled check.
     */
    public void handle(GetIdRequest event) {
        Session session = event.getConnection();
        Sequence sequence = (Sequence) session.getOption(ID_SEQUENCE_KEY);
        event.setId(sequence.nextValue());
    }

    /**
     * Writes the event's target to the session's channel as a ManagerMsg, then dispatches a
     * SessionEvent for it; any Throwable is logged at WARNING and the whole session is closed.
     */
    public void handle(HandledCommand event) {
        Session session = event.getConnection();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg) event.getTarget());
            (new SessionEvent(session, event.getTarget())).dispatch();
            // Marked handled only after the write and the dispatch succeed, so a failure leaves
            // the event unhandled.
            event.setHandled();
        } catch (Throwable thr) {
            logger.log(Level.WARNING, encodedStrings[2], thr);
            session.close();
        }
    }

    /**
     * Reads the next message from the session's channel, dispatches a TargetEvent for it, and only
     * then hands it to the event; on any Throwable the session is closed and no handler is set.
     */
    public void handle(HandlerEvent event) {
        Session session = event.getConnection();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY);
            ManagerMsg msg = channel.readMessage(session);
            (new TargetEvent(session, msg)).dispatch();
            event.setHandler(msg);
        } catch (Throwable thr) {
            logger.log(Level.WARNING, encodedStrings[3], thr);
            session.close();
        }
    }

    public void handle(SessionEvent event) {
        // The check comes before the string concatenation, so nothing is built while logging is
        // off.
        if (logMessages) {
            logger.log(Level.FINE, encodedStrings[0] + event.getOwner());
        }
    }

    public void handle(TargetEvent event) {
        if (logMessages) {
            logger.log(Level.FINE, encodedStrings[1] + event.getTarget());
        }
    }

    /**
     * Each session gets its own channel; this must run before either handle method that reads or
     * writes through it.
     */
    protected void initMessageChannel(Session session) {
        MessageChannel channel = new MessageChannel();
        session.setOption(MESSAGE_CHANNEL_KEY, channel);
    }
    
    /**
     * Initializes primary events for the given session instance.
     */
    protected void bindSessionEvents(Session session) {
        int counter = ManagerMsg.counter;
        // Each class is resolved by name on the first call and cached in its static field, so
        // later sessions skip the lookup.
        session.bind(class$com$elrorio$inet$mft$management$common$GetIdRequest == null ? (class$com$elrorio$inet$mft$management$common$GetIdRequest = class$(encodedStrings[9])) : class$com$elrorio$inet$mft$management$common$GetIdRequest, this);
        session.bind(class$com$elrorio$inet$protocol$SendMessageRequest == null ? (class$com$elrorio$inet$protocol$SendMessageRequest = class$(encodedStrings[7])) : class$com$elrorio$inet$protocol$SendMessageRequest, this);
        session.bind(class$com$elrorio$inet$protocol$ReceiveMessageRequest == null ? (class$com$elrorio$inet$protocol$ReceiveMessageRequest = class$(encodedStrings[10])) : class$com$elrorio$inet$protocol$ReceiveMessageRequest, this);
        session.bind(class$com$elrorio$inet$protocol$MessageSentEvent == null ? (class$com$elrorio$inet$protocol$MessageSentEvent = class$(encodedStrings[8])) : class$com$elrorio$inet$protocol$MessageSentEvent, this);
        session.bind(class$com$elrorio$inet$protocol$MessageReceivedEvent == null ? (class$com$elrorio$inet$protocol$MessageReceivedEvent = class$(encodedStrings[6])) : class$com$elrorio$inet$protocol$MessageReceivedEvent, this);
        if (Event.countingEnabled) {
            counter++;
            ManagerMsg.counter = counter;
        }
    }

    /**
     * Sets an actual management message assemblers for the given session instance.
     * @param assemblers an array of the ManagerMsgAssembler instance  
     */
    protected void bindMessageAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        int counter = ManagerMsg.counter;
        for (int i = 0; i < assemblers.length; i++) {
            ManagerMsgAssembler assembler = assemblers[i];
            // Stores each assembler under two keys, its numeric type boxed as an Integer and its
            // message class, so it can be found by either.
            session.setOption(new Integer(assembler.getMessageType()), assembler);
            session.setOption(assembler.getMessageClass(), assembler);
            if (counter != 0) {
                break;
            }
        }
    }
}
