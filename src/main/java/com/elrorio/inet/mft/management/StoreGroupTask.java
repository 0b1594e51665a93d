/*
 * Sends a named group to the manager as a one-way store message. The constructor checks and keeps
 * the name and the group. execute opens a session, registers the store-group assembler on it,
 * builds the outgoing message from the name and group, and sends it without waiting for a reply.
 * invoke calls the inherited run and returns this instance so calls can be chained.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreGroupTask extends ManagerTask {

    /**
     * Shared by all instances and registered on each newly opened session before the message is
     * built on it.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = {
        new StoreGroupMsg.Assembler(),
    };


    private final String groupName;
    private final Group group;

    public StoreGroupTask(EventContext eventContext, String name, Group group) {
        super(eventContext);
        // A null name or group fails its assert before the matching field is assigned.
        Assert.notNull(name);
        groupName = name;
        Assert.notNull(group);
        this.group = group;
    }

    public StoreGroupTask invoke() {
        run();
        return this;
    }

    protected void execute() throws Exception {
        Session connection = openConnection();
        registerAssemblers(connection, ASSEMBLERS);
        sendMessage(StoreGroupMsg.createOutgoing(connection, groupName, group));
    }
}
