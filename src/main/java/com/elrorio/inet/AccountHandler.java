package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>AccountHandler</code> processes server commands related to the
 * account of the current user.
 *
 * @see CommandEventHandler2
 */
public class AccountHandler extends CommandHandlerBase 
    implements CommandEventHandler2, ResponseEventHandler3, DataEventListener {
    
   /**
    * Message codec.
    */
   protected static final Codec2[] handlers = {
       new PingCodec(),
       new PairLineProtocol()
    };
   
    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };
    static Class contextClass;
    static Class accountClass;

    /**
     * Handles the start protocol event.
     *
     * @param protocolEvent
     *            the ProtocolEvent object
     */
    public void handle(SourceEvent protocolEvent) {
        Session session = protocolEvent.getSession();
        runHandlers(session);
        bindClasses(session);
    }

    /**
     * Responds to the command with code 215 and the current date.
     * 
     * @param commandEvent
     *        the <code>SimpleCommand</code> to respond to
     */
    public void onResponse(SimpleCommand commandEvent) {
        sendMessage(commandEvent.getSession(), 215, new SimpleDateFormat(
                "").format(new Date()));
        commandEvent.setHandled();
    }

    /**
     * Handles a path command: fires a request for the current account and
     * reports success or the reason of the failure.
     * 
     * @param commandEvent
     *        the <code>PathCommand</code> to handle
     */
    public void onData(PathCommand commandEvent) {
        Session session = commandEvent.getSession();
        try {
            EventContext context = (EventContext)session;
            Account account = getAccount(context);
            new RequestEvent(session, account.getLogin(), commandEvent.getPath(),
                    commandEvent.getTarget()).throwIfFailed();
            reportMessage(session, 200);
        } catch (CommandException e) {
            reportMessage(session, 530);
            return;
        } catch (InvalidOldPasswordFailure e) {
            sendMessage(session, 452,
                    getLocalizedString(session, strings[7]));
            return;
        } catch (PasswordChangeNotAllowedFailure e) {
            sendMessage(session, 452,
                    getLocalizedString(session, strings[8]));
            return;
        } catch (PasswordPolicyFailure e) {
            String errorMessage = buildErrorMessage(session, e);
            sendMessage(session, 452, errorMessage);
            return;
        } catch (PasswordValidationFailure e) {
            String messageKey = getLocalizedString(session, strings[6]);
            Object[] arguments = new Object[] { new Integer(e.getReason()) };
            String message = new MessageFormat(messageKey).format(
                    arguments);
            sendMessage(session, 452, message);
            return;
        }catch (RequestException e) {
            sendMessage(session, 452,
                    getLocalizedString(session, strings[4]));
            return;
        }
        finally {
            commandEvent.setHandled();
        }
    }

    /**
     * Registers message codecs.
     *
     * @param session
     *        the session owner of the handlers.
     */
    protected void runHandlers(Session session) {
        addListeners(session, handlers);
    }

    /**
     * Binds session event classes with handlers.
     *
     * @param session
     *        the session to bind handlers with.
     */
    protected void bindClasses(Session session) {
        session.bind(contextClass == null ? (contextClass = AccountHandler.loadClass
                (strings[0])) : contextClass, this);
        session.bind(accountClass == null ? (accountClass = AccountHandler.loadClass
                (strings[1])) : accountClass, this);
    }

    /**
     * Composes error message from provided exception.
     * 
     * @param throwEvent
     *        the exception with the denial info
     * @return the localized message based on the exception
     */
    private String buildErrorMessage(Session session, PasswordPolicyFailure throwEvent) {
        String message;
        String flags;
        if (throwEvent.getMinPasswordLength() != null && throwEvent.hasRequiredFlags()) {
            String messageKey = getLocalizedString(session, strings[3]);
            flags = describeFlags(session, throwEvent);
            Object[] arguments = new Object[] { throwEvent.getMinPasswordLength(), flags };
            message = new MessageFormat(messageKey).format(arguments);
        }
        else if (throwEvent.getMinPasswordLength() != null) {
            String messageKey = getLocalizedString(session, strings[2]);
            message = new MessageFormat(messageKey).format(
                    new Object[] { throwEvent.getMinPasswordLength() });
        }
        else if (throwEvent.hasRequiredFlags()) {
            String messageKey = getLocalizedString(session, strings[5]);
            flags = describeFlags(session, throwEvent);
            message = new MessageFormat(messageKey).format(
                    new Object[] { flags });
        }
        else {
            message = strings[4];
        }
        return message;
    }

    /**
     * Describes the access flags of the exception.
     * 
     * @param throwEvent
     *        the exception with the denial info
     * @return the localized string representing access flags
     */
    private String describeFlags(Session session, PasswordPolicyFailure throwEvent) {
        StringBuffer flags = new StringBuffer();
        if (throwEvent.isUppercaseRequired()) {
            flags.append(getLocalizedString(session, strings[9]));
        }
        if (throwEvent.isLowercaseRequired()) {
            flags.append(flags.length() > 0 ? strings[13] : "")
                    .append(
                            getLocalizedString(session, strings[12]));
        }
        if (throwEvent.isNumericRequired()) {
            flags.append(flags.length() > 0 ? strings[13] : "")
                    .append(
                            getLocalizedString(session, strings[10]));
        }
        if (throwEvent.isNonAlphaNumericRequired()) {
            flags.append(flags.length() > 0 ? strings[13] : "")
                    .append(
                            getLocalizedString(session, strings[11]));
        }
        return flags.toString();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }

    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  102);
        }
        return chars;
    }
    
    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  86);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  32);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  52);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  118);
        break;
    default: chars[i] = (char)((int)chars[i] ^  102);
        break;
            }
        }
        return new String(chars).intern();
    }

}
