/*
 * Event through which GroupHandler handlers supply a Group; setGroup stores a non-null group and
 * marks the event handled.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupEvent extends Event {

    private Group group;


    public GroupEvent(EventContext context) {
        super(context);
    }


    public Group getGroup() {
        return group;
    }


    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }


    /**
     * Unlike AccountEvent and SessionEvent, fire does not check the handled state. getGroup can
     * therefore still return null afterwards when no handler called setGroup.
     */
    public GroupEvent fire() {
        iterateHandlers();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((GroupHandler)handler).onGetGroup(this);
    }

}
