/*
 * An event that asks the handlers in an event context to translate a string code, falling back to
 * the code itself when no handler answers. Unlike the locale request, fire does not check that a
 * handler responded. The result can be formatted with MessageFormat arguments.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.text.MessageFormat;

public class GetStringRequest extends Event {

    private final String code;
    private String value;


    public GetStringRequest(EventContext context, String code) {
        super(context);
        Assert.notNull(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        // With no handler answer the code is returned, so this never yields null.
        return value != null ? value : code;
    }

    public String getValue(Object[] arguments) {
        String pattern = getValue();
        // Example: value "Saved {0} files" with arguments {3} gives "Saved 3 files". With null
        // arguments the pattern is returned unformatted, so its quote escaping stays as written.
        return arguments != null ? new MessageFormat(pattern).format(arguments) : pattern;
    }

    public String getValue(Object argument) {
        // A single argument is wrapped in a one-element array, an Object[] is used as the argument
        // list itself, and null skips formatting.
        return argument == null ? getValue() : argument instanceof Object[] ?
                getValue((Object[]) argument) : getValue(new Object[] { argument });
    }

    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetStringRequest.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetStringRequest e);
    }
}
