/*
 * Holds the IP access rules, timeouts and attempt limit for a security service, checking each
 * value in its setter. Null timeouts and a null attempt limit are accepted as unset, and any set
 * value must be positive. The restoring timeout is the exception: it may be zero and reads as zero
 * when unset. The full constructor routes every argument through the setters, while the empty one
 * leaves all fields null, including rules, which setRules would otherwise refuse.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {

  private Long authenticationTimeout;

  private Integer maxAuthenticationAttempts;

  private Long maxAuthenticationTimeout;

  private Long restoringTimeout;

  private IPAccessRule [] rules;

  public SecurityServiceConfiguration(
    IPAccessRule[] aRules,
    Long aSessionTimeoutInMilis,
    Integer aMaxAuthenticationAttempts,
    Long aMaxAuthenticationTimeout,
    Long aRestoringTimeout
  ) {
    this.setRules(aRules);
    // The session-timeout argument is stored as the authentication timeout.
    this.setAuthenticationTimeout(aSessionTimeoutInMilis);
    this.setMaxAuthenticationAttempts(aMaxAuthenticationAttempts);
    this.setMaxAuthenticationTimeout(aMaxAuthenticationTimeout);
    this.setRestoringTimeout(aRestoringTimeout);
  }

  public SecurityServiceConfiguration() { }

  public IPAccessRule [] getRules() {
    return rules;
  }

  public void setRules(IPAccessRule[] rules) {
    Assert.notNull(rules);
    this.rules = rules;
  }

  public Long getAuthenticationTimeout() {
    return authenticationTimeout;
  }

  public void setAuthenticationTimeout(Long aSessionTimeout) {
    // Null passes as unset; zero or a negative value fails the assertion. For example, 30000
    // passes and 0 fails.
    com.elrorio.util.Assert.isTrue(
      aSessionTimeout == null || aSessionTimeout > 0,
      encodedStrings[1]
    );
    this.authenticationTimeout = aSessionTimeout;
  }

  public Integer getMaxAuthenticationAttempts() {
    return maxAuthenticationAttempts;
  }

  public void setMaxAuthenticationAttempts(
    Integer aMaxLoginAttempts
  ) {
    com.elrorio.util.Assert.isTrue(
      aMaxLoginAttempts == null || aMaxLoginAttempts > 0,
      encodedStrings[0]
    );
    this.maxAuthenticationAttempts = aMaxLoginAttempts;
  }

  public Long getMaxAuthenticationTimeout() {
    return maxAuthenticationTimeout;
  }

  public void setMaxAuthenticationTimeout(Long aMaxLoginTimeout) {
    // This check uses the same message entry as the authentication-timeout check, so a failure
    // reads the same from either setter.
    com.elrorio.util.Assert.isTrue(
      aMaxLoginTimeout == null || aMaxLoginTimeout > 0,
      encodedStrings[1]
    );
    this.maxAuthenticationTimeout = aMaxLoginTimeout;
  }

  public Long getRestoringTimeout() {
    // An unset value reads as 0, so callers of this getter never receive null, unlike the other
    // getters.
    return restoringTimeout != null ? restoringTimeout : new Long(0);
  }

  public void setRestoringTimeout(Long restoringTimeout) {
    // Zero is allowed here, unlike the other limits. Only the low 32 bits are tested through
    // intValue(): 2147483648L yields -2147483648 and fails the check.
    Assert.isTrue(
      restoringTimeout == null || restoringTimeout.intValue() >= 0,
      encodedStrings[2]
    );
    this.restoringTimeout = restoringTimeout;
  }

  private static final String [] encodedStrings = {
    decodeString(toCharBuffer("")),
    decodeString(toCharBuffer("")),
    decodeString(toCharBuffer(""))
  };

  private static char [] toCharBuffer(String s) {
      char [] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0x7e;
      }
      return chars;
  }

  // Reverses the XOR masking of the string table with a repeating five-value key.
  private static String decodeString(char [] array) {
      for (int i = 0, l = array.length; i < l; i++) {
          array[i] ^= ((char) ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 38 : ((i % 5) == 2 ? 97 : ((i % 5) == 3 ? 77 : 126)))));
      }
      return new String(array).intern();
  }

}
