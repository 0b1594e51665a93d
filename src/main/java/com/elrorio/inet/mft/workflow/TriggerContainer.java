/*
 * Holds the triggers for one domain and runs them when an event arrives. Subclasses register
 * themselves with the domain and call fireEvent from their handlers. Every method that touches the
 * trigger list synchronizes on the container, so adding, removing, copying and firing do not
 * overlap.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class TriggerContainer implements Destroyable
{
  protected final Domain domain;
  /**
   * A raw list guarded by this object's lock. It allows duplicates, so adding the same trigger
   * twice makes it run twice.
   */
  protected final List triggers;

  static public int instanceCount;
  static public int controlFlag;
  static public int singleStep;

  /**
   * A null domain fails the assertion before any field is set.
   */
  protected TriggerContainer(Domain domain) {
	Assert.notNull(domain);

	this.domain = domain;
	triggers = new ArrayList();
  }

  public Domain getDomain()
  {
	return domain;
  }

  public synchronized Trigger[] getTriggers()
  {
	// Returns a new array each call, so changes to the result do not touch the container's list.
	// An empty container gives a zero-length array.
	return (Trigger[])triggers.toArray(new Trigger[triggers.size()]);
  }

  public synchronized void addTrigger(Trigger trigger)
  {
	// The trigger is tied to this container's domain before it becomes visible in the list.
	trigger.setDomain(domain);
	triggers.add(trigger);
  }

  public synchronized void removeTrigger(Trigger trigger)
  {
	// Removes only the first equal entry. If the trigger is absent, nothing changes.
	triggers.remove(trigger);
  }

  // runs a snapshot of the current triggers on a new thread
  protected synchronized void fireEvent(Event event)
  {
    // The copy is taken under the lock, so triggers added or removed afterwards do not affect this
    // event.
    Trigger[] matchedTriggers = (Trigger[])triggers.toArray(new Trigger[triggers.size()]);
    // Starts one new thread per event, even when the snapshot is empty, and returns without
    // waiting for it.
    new Thread(new TriggerExecutor(matchedTriggers, event)).start();
  }
}
