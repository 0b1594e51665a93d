/*
 * Fetches the groups for one name from the management server. The name, required non-null at
 * construction, goes into the request; execute waits for a GroupsMsg and stores its groups for
 * getGroups.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetGroupsTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new GetGroupsMsg.Assembler(),
        new GroupsMsg.Assembler() };

    private final String name;
    private Group[] groups;

    public GetGroupsTask(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public Group[] getGroups() {
        return groups;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared up front so an exception from connecting, sending or waiting leaves getGroups
        // returning null.
        groups = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        GroupsMsg response = (GroupsMsg) sendAndAwait(
            GetGroupsMsg.createOutgoing(session, name), GroupsMsg.class);

        groups = response.getGroups();
    }
}
