/*
 * Provides shared plumbing for manager message handlers: looking up domains through the event
 * context, and replying to a manager message with an OK or error message over its session. Error
 * replies pass their details through describeThrowable and truncateMessage, so detail text sent
 * back is at most 128 characters plus a suffix. registerAssemblers records each assembler on the
 * session under both its numeric message type and its message class, so either key finds it. The
 * lookupStrings entries are built once at class load by toXorChars then xorDecode, and supply the
 * logger name, the empty-error text and the truncation suffix.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainProvider;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractManagerHandler {

    /**
     * Threshold for truncateMessage: a 127-character string passes unchanged, while one of 128 or
     * more keeps its first 128 characters and gains the suffix.
     */
    private static final int maxMessageLength = 128;

    protected final EventContext eventContext;
    protected final Logger logger;

    /**
     * Public, static and writable by any code; read once per registerAssemblers call, where any
     * nonzero value limits registration to the first assembler.
     */
    public static int abortFlag;

    private static final String[] lookupStrings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * A null eventContext is rejected by Assert.notNull before any field is assigned.
     */
    protected AbstractManagerHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(lookupStrings[0]);
    }

    /**
     * Builds a new DomainProvider on every call, so the result reflects the context at call time
     * rather than a cached list.
     */
    protected Domain[] getServices() {
        return new DomainProvider(eventContext).execute().getDomains();
    }

    /**
     * Turns a null lookup result into DomainNotFoundException, so callers get a Domain or an
     * exception, not null.
     */
    protected Domain getService(String serviceName) throws DomainNotFoundException {
        Domain service = new DomainFinder(eventContext, serviceName).execute().getDomain();
        if (service == null) {
            throw new DomainNotFoundException(serviceName);
        }
        return service;
    }

    // Message sending helpers

    protected void sendOk(Session session, long messageId) {
        new OkMsg(session, messageId).send();
    }

    protected void sendOk(ManagerMsg msg) {
        new OkMsg(msg.getSession(), msg.getId()).send();
    }

    /**
     * Null details become an empty string instead of reaching truncateMessage, which calls length
     * on its argument.
     */
    protected void sendError(Session session, long messageId, String errorMessage, String details) {
        new ErrorMsg(session, messageId, errorMessage,
                details != null ? truncateMessage(details) : "").send();
    }

    protected void sendError(Session session, long messageId, String errorMessage,
                              Throwable throwable) {
        new ErrorMsg(session, messageId, errorMessage, describeThrowable(throwable)).send();
    }

    protected void sendError(ManagerMsg msg, String errorMessage, String details) {
        new ErrorMsg(msg.getSession(), msg.getId(), errorMessage,
                details != null ? truncateMessage(details) : "").send();
    }

    protected void sendError(ManagerMsg msg, String errorMessage, Throwable throwable) {
        new ErrorMsg(msg.getSession(), msg.getId(), errorMessage,
                describeThrowable(throwable)).send();
    }

    /**
     * Sends the fixed text from lookupStrings[1] as the error message, with empty details.
     */
    protected void sendEmptyError(Session session, long messageId) {
        sendError(session, messageId, lookupStrings[1], "");
    }

    protected String describeThrowable(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // Falls back to toString when the throwable has no message, so a non-null throwable never
        // yields a null detail.
        String message = throwable.getMessage() != null
                ? throwable.getMessage() : throwable.toString();
        return truncateMessage(message);
    }

    // Cuts a message down to the max message length and appends a suffix
    // if it is not shorter than that length.
    private String truncateMessage(String message) {
        return message.length() < maxMessageLength
                ? message
                : message.substring(0, maxMessageLength) + lookupStrings[2];
    }

    /**
     * Each assembler sets two session options, one keyed by its boxed message type and one by its
     * message class; with three assemblers and abortFlag 0 this sets six options, with abortFlag
     * nonzero only two.
     */
    protected void registerAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        // Copied once into a local, so a change to abortFlag while the loop runs does not affect
        // this call.
        int flag = abortFlag;
        int i;
        for (i = 0; i < assemblers.length; i++) {
            ManagerMsgAssembler assembler = assemblers[i];
            session.setOption(new Integer(assembler.getMessageType()), assembler);
            session.setOption(assembler.getMessageClass(), assembler);
            // stops after the first assembler when the flag is set
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed mask; empty or longer input comes
     * back as its plain char array.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(0x53 ^ chars[0]);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index mod 5, so indices 0 and 5
     * share a key, as do 2 and 7; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] buf = chars;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            char ch = buf[i];
            switch(i % 5) {
                case 0: ch = (char) (ch ^ 95);
                    break;
                case 1: ch = (char) (ch ^ 62);
                    break;
                case 2: ch = (char) (ch ^ 52);
                    break;
                case 3: ch = (char) (ch ^ 40);
                    break;
                default: ch = (char) (ch ^ 83);
                    break;
            }
            buf[i] = ch;
        }
        String str = new String(buf);
        return str.intern();
    }
}
