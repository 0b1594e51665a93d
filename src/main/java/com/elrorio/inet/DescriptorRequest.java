package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleEventB} events.
 */
public interface DescriptorRequest extends EventHandler {

    /**
     * Handles one SimpleEventB event delivered to this handler.
     */
    void handle(SimpleEventB event);
}
