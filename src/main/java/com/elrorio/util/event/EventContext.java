package com.elrorio.util.event;

import java.util.List;
import java.util.Map;

/**
 * Scope that events are fired in: it holds the handlers bound per event class and key,
 * and named options. Contexts nest through their enclosed context.
 */
public interface EventContext {

    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext context);

    /**
     * Handlers are found again by the event class and key they were bound under.
     */
    void bind(Class eventClass, Object key, EventHandler handler);

    void bind(Class eventClass, EventHandler handler);

    void unbind(Class eventClass, Object key, EventHandler handler);

    void unbind(Class eventClass, EventHandler handler);

    List getHandlers(Class eventClass, Object key);

    List getHandlers(Class eventClass);

    /**
     * Options are stored by key next to the handlers; removeOption drops one.
     */
    Object getOption(Object key);

    void setOption(Object key, Object value);

    void removeOption(Object key);

    Map getOptions();
}
