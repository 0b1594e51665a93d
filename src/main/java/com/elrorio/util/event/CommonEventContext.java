package com.elrorio.util.event;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonEventContext implements EventContext {

    protected EventContext enclosedContext;
    protected final String name;
    protected final Map handlers;
    protected final Map options;

    public CommonEventContext(EventContext context, String name) {
        setEnclosedContext(context);
        Assert.notNull(name);
        this.name = name;
        handlers = new HashMap();
        options = Collections.synchronizedMap(new HashMap());
    }

    public CommonEventContext(EventContext context) {
        this(context, "");
    }

    public CommonEventContext() {
        this(null, "");
    }

    public String getName() {
        return name;
    }

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public void setEnclosedContext(EventContext context) {
        enclosedContext = context;
    }

    public void bind(Class eventClass, Object key, EventHandler handler) {
        Assert.notNull(eventClass);
        Assert.notNull(handler);

        // We're ensuring that in any given time iteration of handlers returns a frozen copy of coupled chain
        // that was tied up with event class at this moment.
        synchronized (handlers) {
            Map eventHandlers = (Map)handlers.get(eventClass);
            if (eventHandlers == null) {
                eventHandlers = new HashMap();
                handlers.put(eventClass, eventHandlers);
            }

            // At this point it doesn't make any difference how and what we've got in the given handlers chain.
            // We just have to clone the chain. Once there are no more operations on it, updated chain
            // takes its place. The chain is always ordered.
            List handlerChain = (List)eventHandlers.remove(key);
            if (handlerChain == null) {
                handlerChain = new ArrayList();
            } else {
                handlerChain = new ArrayList(handlerChain);
            }

            if (!handlerChain.contains(handler)) {
                handlerChain.add(handler);
            }

            eventHandlers.put(key, handlerChain);
        }
    }

    public void bind(Class eventClass, EventHandler handler) {
        bind(eventClass, null, handler);
    }

    public void unbind(Class eventClass, Object key, EventHandler handler) {
        // We're ensuring that in any given time iteration of handlers returns a frozen copy of coupled chain
        // that was tied up with event class at this moment.
        synchronized (handlers) {
            Map eventHandlers = (Map)handlers.get(eventClass);
            if (eventHandlers == null) {
                return;
            }

            List handlerChain = (List)eventHandlers.remove(key);
            if (handlerChain != null) {
                handlerChain = new ArrayList(handlerChain);
                handlerChain.remove(handler);
                if (!handlerChain.isEmpty()) {
                    eventHandlers.put(key, handlerChain);
                }
            }

            if (eventHandlers.isEmpty()) {
                handlers.remove(eventClass);
            }
        }
    }

    public void unbind(Class eventClass, EventHandler handler) {
        unbind(eventClass, null, handler);
    }

    public List getHandlers(Class eventClass, Object key) {
        List interestedHandlers = null;
        synchronized (handlers) {
            Map eventHandlers = (Map)handlers.get(eventClass);
            if (eventHandlers == null) {
                return new ArrayList();
            }

            List handlerChain = (List)eventHandlers.get(key);
            interestedHandlers = handlerChain != null ? handlerChain : new ArrayList();
        }

        return interestedHandlers;
    }

    public List getHandlers(Class eventClass) {
        return getHandlers(eventClass, null);
    }

    public Object getOption(Object key) {
        return options.get(key);
    }

    public void setOption(Object key, Object value) {
        Assert.notNull(key);
        options.put(key, value);
    }

    public void removeOption(Object key) {
        options.remove(key);
    }

    public Map getOptions() {
        synchronized (options) {
            return new HashMap(options);
        }
    }
}
