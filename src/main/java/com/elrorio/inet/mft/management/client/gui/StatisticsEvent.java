/*
 * Carries a non-null name and Statistics object to registered handlers. fire walks the handlers,
 * and accept casts each one to ItemHandler, so a handler of any other type fails with
 * ClassCastException when the event is fired.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends Event {
  private final String name;
  private final Statistics statistics;

  public StatisticsEvent(EventContext parent, String name, Statistics statistics) {
    super(parent);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(statistics);
    this.statistics = statistics;
  }

  public String getName() {
    return name;
  }

  public Statistics getStatistics() {
    return statistics;
  }

  public void fire() {
    iterateHandlers();
  }

  protected void accept(EventHandler handler) {
    ((ItemHandler)handler).handleEvent(this);
  }
}
