/*
 * Holds HTTP and HTTPS listener settings for a web interface, together with a key alias, an
 * excluded-cipher list and two feature flags. Every constructor funnels through the ten-argument
 * one, which calls each setter. As a result, the address null checks and port range checks apply
 * to defaults and copies alike. equals and hashCode cover the same ten fields and compare the
 * cipher array by content, so two configurations built separately from equal values compare equal
 * and hash alike.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.Arrays;

public class WebConfiguration {


  public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled, String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers, boolean lostPasswordEnabled, boolean redirectHttp) {
    setHttpEnabled(httpEnabled);
    setHttpAddress(httpAddress);
    setHttpPort(httpPort);
    setHttpsEnabled(httpsEnabled);
    setHttpsAddress(httpsAddress);
    setHttpsPort(httpsPort);
    setKeyAlias(keyAlias);
    setExcludedCiphers(excludedCiphers);
    setLostPasswordEnabled(lostPasswordEnabled);
    setRedirectHttp(redirectHttp);
  }

  public WebConfiguration(WebConfiguration configuration) {
    // Copies values through the getters, so the new object shares the source's excludedCiphers
    // array instance. Changing an element of that array affects both objects.
    this(configuration.getHttpEnabled(), configuration.getHttpAddress(), configuration.getHttpPort(), configuration.getHttpsEnabled(), configuration.getHttpsAddress(), configuration.getHttpsPort(), configuration.getKeyAlias(), configuration.getExcludedCiphers(), configuration.getLostPasswordEnabled(), configuration.getRedirectHttp());
  }

  public WebConfiguration() {
    // Defaults: both listeners are disabled, the addresses and key alias are empty, the ports are
    // 80 and 443, no ciphers are excluded (null), the lost-password flag is on and redirect is
    // off.
    this(false, "", 80, false, "", 443, "", null, true, false);
  }

  public boolean getHttpEnabled() {
    return httpEnabled;
  }

  public void setHttpEnabled(boolean httpEnabled) {
    this.httpEnabled = httpEnabled;
  }

  public String getHttpAddress() {
    return httpAddress;
  }

  public void setHttpAddress(String httpAddress) {
    Assert.notNull(httpAddress);
    this.httpAddress = httpAddress;
  }

  public int getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(int httpPort) {
    // Accepts 1 through 65535 inclusive. The default 80 passes, while 0 and 65536 both fail the
    // assertion.
    Assert.inRangeInclusive(httpPort, 1L, 65535L, encodedString);
    this.httpPort = httpPort;
  }

  public boolean getHttpsEnabled() {
    return httpsEnabled;
  }

  public void setHttpsEnabled(boolean httpsEnabled) {
    this.httpsEnabled = httpsEnabled;
  }

  public String getHttpsAddress() {
    return httpsAddress;
  }

  public void setHttpsAddress(String httpsAddress) {
    Assert.notNull(httpsAddress);
    this.httpsAddress = httpsAddress;
  }

  public int getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(int httpsPort) {
    // Same 1 to 65535 range as the HTTP port, reported with the same message.
    Assert.inRangeInclusive(httpsPort, 1L, 65535L, encodedString);
    this.httpsPort = httpsPort;
  }

  public String getKeyAlias() {
    return keyAlias;
  }

  public void setKeyAlias(String keyAlias) {
    // No check here: a null alias is allowed, and equals and hashCode handle it explicitly.
    this.keyAlias = keyAlias;
  }

  public String[] getExcludedCiphers() {
    return excludedCiphers;
  }

  public void setExcludedCiphers(String[] excludedCiphers) {
    // Stores the caller's array reference without copying. Null is allowed, and Arrays.equals
    // treats two null arrays as equal.
    this.excludedCiphers = excludedCiphers;
  }

  public boolean getLostPasswordEnabled() {
    return lostPasswordEnabled;
  }

  public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
    this.lostPasswordEnabled = lostPasswordEnabled;
  }

  public boolean getRedirectHttp() {
    return redirectHttp;
  }

  public void setRedirectHttp(boolean redirectHttp) {
    this.redirectHttp = redirectHttp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WebConfiguration that = (WebConfiguration) o;

    if (httpEnabled != that.httpEnabled) return false;
    if (httpPort != that.httpPort) return false;
    if (httpsEnabled != that.httpsEnabled) return false;
    if (httpsPort != that.httpsPort) return false;
    // Content comparison: two distinct arrays holding the same names in the same order are equal,
    // while the same names in another order are not.
    if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
    // Null-safe comparison: both sides null counts as equal, and exactly one null counts as
    // unequal.
    if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null) return false;
    if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null) return false;
    if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;
    if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
    if (redirectHttp != that.redirectHttp) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int flowState = ManagerMsg.flowState;
    // Folds the same ten fields that equals compares. Each step multiplies the running value by 31
    // and adds the field's hash, with booleans as 1 or 0 and nulls as 0, so equal configurations
    // yield equal hashes. For example, httpEnabled true gives a starting value of 1, which the
    // next step turns into 31 plus the address hash.
    int __result = (httpEnabled ? 1 : 0);
    __result = 31 * __result + (httpAddress != null ? httpAddress.hashCode() : 0);
    __result = 31 * __result + httpPort;
    __result = 31 * __result + (httpsEnabled ? 1 : 0);
    __result = 31 * __result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
    __result = 31 * __result + httpsPort;
    __result = 31 * __result + (keyAlias != null ? keyAlias.hashCode() : 0);
    __result = 31 * __result + Arrays.hashCode(excludedCiphers);
    __result = 31 * __result + (lostPasswordEnabled ? 1 : 0);
    __result = 31 * __result + (redirectHttp ? 1 : 0);
    if (flowState != 0) {
      Event.flowFlag = !Event.flowFlag;
    }
    return __result;
  }

  private boolean httpEnabled;

  private String httpAddress;

  private int httpPort;

  private boolean httpsEnabled;

  private String httpsAddress;

  private int httpsPort;

  private String keyAlias;

  private String[] excludedCiphers;

  private boolean lostPasswordEnabled;

  private boolean redirectHttp;

  private static final String encodedString = 
    decodeString(toCharBuffer(""));
  private static char [] toCharBuffer(String s) {
      char [] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0x2b;
      }
      return chars;
  }
  // Reverses the XOR masking of the string table with a repeating five-value key.
  private static String decodeString(char [] array) {
      for (int i = 0, l = array.length; i < l; i++) {
          array[i] ^= ((char) ((i % 5) == 0 ? 66 : ((i % 5) == 1 ? 89 : ((i % 5) == 2 ? 27 : ((i % 5) == 3 ? 24 : 43)))));
      }
      return new String(array).intern();
  }
}
