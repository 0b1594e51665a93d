package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class used as a base for tasks that run a queue of other client tasks.
 */
public abstract class AbstractTaskQueue extends AbstractTransferTask {
  private static final long serialVersionUID = 0L;

  protected final List tasks;
  protected long delay;

  /**
   * Constructs an <code>AbstractTaskQueue</code>.
   */
  public AbstractTaskQueue() {
    tasks = new ArrayList();
    delay = 0;
  }

  /**
   * Constructs an <code>AbstractTaskQueue</code> with a specified abstract task queue.
   * 
   * @param other the abstract task queue.
   */
  protected AbstractTaskQueue(AbstractTaskQueue other) {
    super(other);
    tasks = new ArrayList(other.tasks);
    delay = other.delay;
  }

  /**
   * Adds a task to this abstract task queue.
   * 
   * @param task the task to be added to the queue.
   */
  public void addTask(ClientTask task) {
    Assert.notNull(task);
    tasks.add(task);
  }

  /**
   * Replaces a task at the specified position.
   * 
   * @param task the new task.
   * @param index the index at which the specified task is to be replaced.
   */
  public void setTask(ClientTask task, int index) {
    Assert.notNull(task);
    tasks.set(index, task);
  }

  /**
   * Removes a task from this task queue, if it is present.
   * 
   * @param task the task to be removed from queue.
   */
  public void removeTask(ClientTask task) {
    tasks.remove(task);
  }

  /**
   * Removes the task at the specified position.
   * 
   * @param index the index of the task to be removed.
   */
  public void removeTaskAt(int index) {
    tasks.remove(index);
  }

  /**
   * Clears all tasks from queue.
   */
  public void clearTasks() {
    tasks.clear();
  }

  public long getDelay() {
    return delay;
  }

  /**
   * Sets the delay (in milliseconds) between tasks.
   */
  public void setDelay(long delay) {
    Assert.greaterOrEqual(delay, 0L, strings);

    this.delay = delay;
  }

  protected void runTask(ClientTask task) {
    prepareTask(task);
    task.run();
    if (task.getMessage() != null && task.getMessage().length() > 0)
      message = task.getMessage();
    error = task.getError();
  }

  protected void prepareTask(ClientTask task) {
    task.setConnection(connection);
    task.setHost(host);
    task.setDestination(destination);
  }

  protected void sleepForDelay() {
    if (delay == 0)
      return;

    try {
      Thread.sleep(delay);
    } catch (InterruptedException e) {
      // Wake up!
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x35;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 99;
        break;
      case 1:
        key = 80;
        break;
      case 2:
        key = 90;
        break;
      case 3:
        key = 15;
        break;
      default:
        key = 53;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String strings = xorDecode(toXorChars(""));
}
