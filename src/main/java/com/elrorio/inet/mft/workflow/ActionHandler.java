package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ActionBuilder}: makes the action an {@link ActionContext} describes.
 */
public interface ActionHandler extends EventHandler {

    /**
     * An implementation that makes the action hands it to setAction.
     */
    void executeAction(ActionBuilder actionBuilder);
}
