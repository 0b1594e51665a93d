/*
 * Connection task that turns each accepted connection into a session context, announces it with a
 * SourceEvent, and queues a ServiceTask for it on the executor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

public class ConnectionTaskRunner extends ConnectionTask
{

	private final EventContext context;
	private final TaskExecutor executor;

	public ConnectionTaskRunner(Connector connector, EventContext context, TaskExecutor executor) 
	{
		super(connector);
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(executor);
		this.executor = executor;
	}

	public void cancel()
	{
		// Also stops the executor that runs the per-connection service tasks.
		super.cancel();
		executor.stop();
	}

	protected void onConnection(Connection connection)
	{
		SessionContext sessionContext = new SessionContext(context, connection, true);
		// Dispatched before the service task is queued on the executor.
		new SourceEvent(context, sessionContext).dispatch();
		executor.addTask(new ServiceTask(sessionContext));
	}
}
