/*
 * Sends a named directory monitor to the manager as a one-way store message. The constructor
 * checks and keeps the name and the monitor. execute opens a session, registers the store-monitor
 * assembler on it, builds the outgoing message from both values and sends it without awaiting a
 * reply. Unlike the group task, it offers no invoke shortcut, so callers use the inherited entry
 * point.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreMonitorTask extends ManagerTask
{

   private static final ManagerMsgAssembler[] ASSEMBLERS = {
      new StoreMonitorMsg.Assembler()
   };


   private final String monitorName;
   private final DirectoryMonitor monitor;

   public StoreMonitorTask(EventContext eventContext, String monitorName, DirectoryMonitor dirMonitor)
   {
      super(eventContext);
      // Both arguments must be non-null; each assert runs before its field is set.
      Assert.notNull(monitorName);
      this.monitorName = monitorName;
      Assert.notNull(dirMonitor);
      monitor = dirMonitor;
   }


   protected void execute() throws Exception
   {
      Session connection = openConnection();
      registerAssemblers(connection, ASSEMBLERS);
      sendMessage(StoreMonitorMsg.createOutgoing(connection, monitorName, monitor));
   }
}
