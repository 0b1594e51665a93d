package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TimestampedCommandHandler extends EventHandler {

    void handleTimestampedCommand(TimestampedCommand command);
}
