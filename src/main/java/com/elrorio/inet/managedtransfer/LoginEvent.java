package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event, using the {@link com.elrorio.util.event} package.
 * 
 */

public class LoginEvent extends Event {

  // ------------------------------------------------------------------------
  // V A R I A B L E S
  // ------------------------------------------------------------------------

    private final Account account;
    private final char[] password;
    private EventCounter failure;
    
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

    /**
     * Constructs a new <code>LoginEvent</code> with the specified management
     * domain context and user account.
     * @param context The management domain context.
     * @param account The user account.
     * @param password The password.
     */
    public LoginEvent(EventContext context, Account account, char[] password) {
        super(context);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
    }

  // ------------------------------------------------------------------------
  // A C C E S S O R S
  // ------------------------------------------------------------------------

  /**
   * Gets the user account.
   * @return The user account.
   */
  public Account getAccount() {

    return account;
    
  }

    /**
     * Gets the password.
     * @return The password.
     */
    public char[] getPassword() {

        return password;

    }

  // ------------------------------------------------------------------------
  // E V E N T - S P E C I F I C
  // ------------------------------------------------------------------------

  /**
   * Signals that a login failure has occurred.
   * @param failure Any failure thrown during login.
   */
  public void setFailure(EventCounter failure) {


    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
    
  }

  // ------------------------------------------------------------------------
  // I M P L E M E N T A T I O N
  // ------------------------------------------------------------------------


  /**
   * Dispatches this event to any registered handlers.  Throws a login failure
   * exception thrown within the event if login failed.
   * @throws EventCounter           Login failure results.
   */
  public void dispatch() throws EventCounter {

    iterateHandlers();
   
    if (failure != null) {
      throw failure;
    }
    
  }

  /**
   * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
   */
  protected void accept(EventHandler handler) {

    ((LoginHandler)handler).loginRequested(this);

  }

}
