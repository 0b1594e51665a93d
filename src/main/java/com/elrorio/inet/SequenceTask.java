package com.elrorio.inet;

/**
 * Instances of this class execute all their subtasks sequentially.
 */
public class SequenceTask extends AbstractTaskQueue
{
    /**
     * Creates a new task.
     */
    public SequenceTask()
    {
        super();
    }

    public SequenceTask(SequenceTask queue)
    {
        super(queue);
    }

    /**
     * Returns a copy of this task.
     * @return a copy of this task.
     */
    public Object clone()
    {
        return new SequenceTask(this);
    }

    /**
     * Executes all of the task's subtasks, one after another.
     * @exception Exception If an error occurs.
     */
    protected void execute() throws Exception
    {
        int count=tasks.size();

        for(int i=0;i<count;i++)
        {
            if(i>0)
            {
                sleepForDelay();
            }

            runTask( (ClientTask)tasks.get(i) );
        }
    }
}
