package com.elrorio.util.event;

/**
 * Marker of the objects bound to an {@link EventContext}. Each event defines the handler
 * interface it calls from {@link Event#accept(EventHandler)}.
 */
public interface EventHandler {
}
