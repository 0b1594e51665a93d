package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a name and a value that must be handled by a listener.
 */
public class SessionErrorEvent extends Event {

    private final String name;
    private final String value;
    private final boolean flag;
    private ProtocolException2 error;

    private static final String failureMessage = decrypt(decodeChars(""));

    /**
     * Creates SessionErrorEvent instance.
     *
     * @param source source of event
     * @param name   property name
     * @param value  property value
     * @param flag   flag to indicate property value
     */
    public SessionErrorEvent(EventContext source, String name, String value, boolean flag) {
        super(source);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
        this.flag = flag;
    }

    /**
     * Creates SessionErrorEvent instance.
     *
     * @param source source of event
     * @param name   property name
     * @param value  property value
     */
    public SessionErrorEvent(EventContext source, String name, String value) {
        this(source, name, value, true);
    }

    /**
     * Returns property name.
     *
     * @return property name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns property value.
     *
     * @return property value
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns flag to indicate property value.
     *
     * @return property flag
     */
    public boolean isFlag() {
        return flag;
    }

    /**
     * Sets exceptional error.
     *
     * @param error exceptional error
     */
    public void setError(ProtocolException2 error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches event and throws exception if event was not handled
     * or exception was occurred.
     *
     * @return SessionErrorEvent instance
     * @throws ProtocolException2 if event was not handled or exception was occurred
     */
    public SessionErrorEvent dispatch() throws ProtocolException2 {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        if (!isHandled()) {
            throw new ProtocolException2(failureMessage);
        }
        return this;
    }

    /**
     * Executes this {@link Event} against handler.
     *
     * @param eventHandler the handler to receive this event.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ContextRequestListener) eventHandler).onSessionError(this);
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x14;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x64 : i % 5 == 1 ? 0x1c : i % 5 == 2 ? 0x71 : i % 5 == 3 ? 0x47 : 0x14));
        }
        return new String(encodedChars).intern();
    }

}
