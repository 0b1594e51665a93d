/*
 * Declares a listener with one onEvent overload for each of twelve event types, so an
 * implementation must handle every kind separately. The compiler picks the overload from the
 * argument's declared type, not from its runtime class.
 */
package com.elrorio;

import java.util.EventListener;

public abstract interface EventVisitor extends EventListener
{
  public abstract void onEvent(ConnectedEvent event);

  public abstract void onEvent(DisconnectedEvent event);

  public abstract void onEvent(FileEvent2 event);

  public abstract void onEvent(DownloadEvent event);

  public abstract void onEvent(FileEvent event);

  public abstract void onEvent(TaggedEntry event);

  public abstract void onEvent(TextEvent event);

  public abstract void onEvent(RecursiveDeleteEvent event);

  public abstract void onEvent(DeletedEvent event);

  public abstract void onEvent(StatusEvent2 event);

  public abstract void onEvent(StringPairEvent event);

  public abstract void onEvent(TaggedValue event);
}
