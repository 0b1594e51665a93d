/*
 * Checked exception that ImportUsersCommand uses to mark an input line it could not turn into an
 * account.
 */
package com.elrorio.inet.mft.management.client.util;

class ParseException extends Exception {

  public ParseException() {
  }

  public ParseException(String aMessage) {
    super(aMessage);
  }

  public ParseException(Throwable aDowncast) {
    super(aDowncast);
  }

  public ParseException(String aMessage, Throwable aDowncast) {
    super(aMessage, aDowncast);
  }
}
