package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain's data store for the group of a name. The group stays
 * null when the store has none of that name.
 */
public class GetGroupEvent extends Event {

    private final String name;
    private Group group;

    public GetGroupEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Null is rejected, so a store with no such name answers by not calling this.
     */
    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }

    /**
     * No handled check, so when no store answers, the group just stays null.
     */
    public GetGroupEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetGroupHandler) handler).onGetGroup(this);
    }
}
