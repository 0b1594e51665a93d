package com.elrorio.inet.managedtransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;
 
/**
 * An event, using the {@link com.elrorio.util.event} package, intended
 * for instances where the authority to perform a file transfer operation
 * must be determined at run time.
 * 
 */

public class PermissionEvent extends PermissionRequest {


  private String permission;
  private boolean granted;


  /**
   * Constructs a permission event
   * @param context The event context.
   */
  public PermissionEvent(EventContext context) {

    super(context);

  }

  /**
   * Returns the permission requested as a
   * <code>String<code>.
   */
  public String getPermission() {

    return permission;

  }

  /**
   * Sets the permission requested.
   */
  public void setPermission(String permission) {

    Assert.notNull(permission);
    this.permission = permission;

  }

  /**
   * Answers whether or not the permission requested is granted.
   */
  public boolean isGranted() {

    return granted;

  }

  /**
   * @param granted should be 'true' if permission has been granted.
   */
  public void setGranted(boolean granted) {

    this.granted = granted;
    setHandled();

  }

  /**
   * @see PermissionHandler
   */
  public PermissionEvent dispatch() {

    iterateHandlers();
    return this;
    
  }

  /*
   * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler);
   */
  protected void accept(EventHandler handler) {

    ((PermissionHandler)handler).permissionRequested(this);

  }
  

}
