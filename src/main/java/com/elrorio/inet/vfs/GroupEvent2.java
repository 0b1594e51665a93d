/*
 * Event about a group, delivered to handlers as GroupEventHandler.onSetGroup calls. fire requires
 * that some handler marked it through setHandled and otherwise ends in HandleException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class GroupEvent2 extends Event {

    private final Group group;

    public GroupEvent2(EventContext eventContext, Group group) {
        super(eventContext);
        // No null check is made here, so getGroup may return null.
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public void setHandled() {
        super.setHandled();
    }

    public GroupEvent2 fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        GroupEventHandler handler = (GroupEventHandler) eventHandler;
        handler.onSetGroup(this);
    }

}
