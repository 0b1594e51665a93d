package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DescriptorConverter extends EventHandler {

    void handleNamedParameterCommand(NamedParameterCommand command);
}
