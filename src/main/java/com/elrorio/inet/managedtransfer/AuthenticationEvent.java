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

public class AuthenticationEvent extends Event {

  // ------------------------------------------------------------------------
  // V A R I A B L E S
  // ------------------------------------------------------------------------

    private final Account account;
    private final char[] password;
    private boolean hasAccount;
    private AuthenticationException failure;

  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

    /**
     * Constructs a new <code>AuthenticationEvent</code> with the specified context and
     * password.
     * @param context The management domain context.
     * @param password The password.
     */
    public AuthenticationEvent(EventContext context, char[] password) {
        super(context);
        Assert.notNull(password);
        this.password = password;
        this.account = null;
        this.hasAccount = false;
    }

    /**
     * Constructs a new <code>AuthenticationEvent</code> with the specified context, account,
     * and password.
     * @param context The management domain context.
     * @param account The user account.
     * @param password The password.
     */
    public AuthenticationEvent(EventContext context, Account account, char[] password) {
        super(context);
        Assert.notNull(account);
        this.account = account;
        this.hasAccount = true;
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

  public boolean hasAccount() {
      return this.hasAccount;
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
   * Signals that an authentication failure has occurred.
   * @param failure The authentication failure.
   */
  public void setFailure(AuthenticationException failure) {


    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
    
  }

  // ------------------------------------------------------------------------
  // I M P L E M E N T A T I O N
  // ------------------------------------------------------------------------


  /**
   * Dispatches this event to any registered handlers.  Throws an authentication failure
   * exception thrown within the event if authentication failed.
   * @throws AuthenticationException           Authentication failure results.
   */
  public void dispatch() throws AuthenticationException {

    iterateHandlers();
   
    if (failure != null) {
      throw failure;
    }
    
  }

  /**
   * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
   */
  protected void accept(EventHandler handler) {

    ((AuthenticationHandler)handler).authenticationRequested(this);

  }

}
