/*
 * Base type for manager protocol messages. Each message is a HandledEvent bound to a session and
 * carries a numeric id fixed at construction. send dispatches the message as a HandledCommand on
 * its session and swallows any HandleException, so a failed handling does not reach the caller.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.event.HandleException;

public abstract class ManagerMsg extends HandledEvent {
  // limit on how many leading raw data bytes are shown in a message's
  // parameter string.
  protected static final int MAX_RAW_DATA_SIZE = 100;

  protected final long id;

  public static long getId(Session session) {
    // Fires a new GetIdRequest on the session on each call.
    return new GetIdRequest(session).fire().getId();
  }

  protected static int adjustSize(int srcSize) {
    // Caps a length at MAX_RAW_DATA_SIZE: 250 gives 100, while 40 stays 40.
    return srcSize < MAX_RAW_DATA_SIZE ? srcSize : MAX_RAW_DATA_SIZE;
  }

  protected ManagerMsg(Session session, long id) {
    super(session);
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public void send() {
    try {
      new HandledCommand(getSession(), this).iterateAndAssert();
    } catch (HandleException ignore)  {
    }
  }

  public static int counter;
  public static int flowState;
}
