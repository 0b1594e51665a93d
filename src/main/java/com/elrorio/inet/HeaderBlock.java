/*
 * Reads and writes a header made of free text lines followed by a marker line that starts with
 * startMarker. read collects lines up to the marker, keeping them as the body, each followed by
 * lineEnd. It then parses the marker line into version, kind and options. toString rebuilds the
 * marker line and caches it, and write emits the body and then that line. Versions compare
 * numerically, and isCompatibleWith accepts equal versions, or versionA with versionB in either
 * order.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeaderBlock
  implements Comparable {
  private static final String EMPTY = "";
  private static final String startMarker = decode(toChars(""));
  private static final String SPACE = " ";
  private static final String versionA = decode(toChars(""));
  private static final String versionB = decode(toChars(""));
  private static final String lineEnd = decode(toChars(""));
  private final String body;
  private final String version;
  private final String kind;
  private final String options;
  /**
   * Null until toString builds it, unless the parsing constructor stores the line it parsed. The
   * other fields are final, so the cache cannot go stale.
   */
  private String cachedText = null;

  public static HeaderBlock read(InputStream stream)
    throws IOException {
    Assert.notNull(stream);
    StringBuffer body = new StringBuffer();
    String text;
    // Stops at end of stream or at the first line that starts with the marker; every earlier line
    // becomes part of the body.
    while ((text = ByteStreamReader.readLine(stream)) != null && !text.startsWith(startMarker)) {
      body.append(text).append(lineEnd);
    }
    // Reaching end of stream without a marker line is an error, even when body lines were read.
    if (text == null) {
      throw new IOException(strings[0]);
    }
    return new HeaderBlock(body.toString(), text);
  }
  
  public HeaderBlock(String body, String version, String kind, String options) {
    Assert.notNull(body);
    Assert.notNull(version);
    Assert.notNull(kind);
    Assert.notNull(options);
    this.body = body;
    this.version = version;
    this.kind = kind;
    this.options = options;
  }
  
  /**
   * Fills in versionA as the version.
   */
  public HeaderBlock(String body, String kind, String options) {
    this(body, versionA, kind, options);
  }
  
  public HeaderBlock(String body, String text) {
    Assert.notNull(body);
    Assert.notNull(text);
    Assert.isTrue(text.startsWith(startMarker), strings[5]);
    this.body = body;
    // version lies between the two delimiter positions found below. kind runs to the first space
    // after the second delimiter, or to the end of the line. Anything after that space becomes
    // options; with no space, options is empty.
    int openParenLabel = text.indexOf(EMPTY);
    Assert.greater(openParenLabel, 0L, strings[4]);
    int dotLabel = text.indexOf(EMPTY, openParenLabel + 1);
    Assert.greater(dotLabel, 0L, strings[3]);
    int spaceLabel = text.indexOf(SPACE, dotLabel + 1);
    version = text.substring(openParenLabel + 1, dotLabel);
    kind = text.substring(dotLabel + 1, spaceLabel > -1 ? spaceLabel : text.length());
    options = (spaceLabel > -1 ? text.substring(spaceLabel + 1) : "");
    // Keeps the parsed line so that toString returns it exactly as read rather than rebuilding it.
    cachedText = text;
  }
  
  public String getBody() {
    return body;
  }
  
  public String getVersion() {
    return version;
  }
  
  public String getKind() {
    return kind;
  }
  
  public String getOptions() {
    return options;
  }
  
  public String toString() {
    if (cachedText == null) {
      StringBuffer buf = new StringBuffer();
      buf.append(startMarker);
      buf.append(version);
      buf.append(EMPTY);
      buf.append(kind);
      // Leaves out the space and options when options is empty, which mirrors the parser giving
      // empty options when no space follows kind.
      if (options.length() > 0) {
        buf.append(SPACE);
        buf.append(options);
      } 
      cachedText = buf.toString();
    } 
    return cachedText;
  }
  
  public boolean isCompatibleWith(HeaderBlock other) {
    if (version.equals(other.version))
      return true; 
    if (version.equals(versionA) && other.version.equals(versionB))
      return true; 
    if (version.equals(versionB) && other.version.equals(versionA))
      return true; 
    return false;
  }
  
  /**
   * Hashes only the version, matching compareTo, which also looks only at versions.
   */
  public int hashCode() {
    return version.hashCode();
  }
  
  public int compareTo(Object o) {
    HeaderBlock other = (HeaderBlock)o;
    // Parses both versions as doubles, so "1.99" sorts before "2.0". A non-numeric version throws
    // NumberFormatException, and a non-HeaderBlock argument throws ClassCastException.
    return Double.valueOf(version).compareTo(Double.valueOf(other.version));
  }
  
  public void write(OutputStream stream)
    throws IOException {
    Assert.notNull(stream);
    // An empty body writes nothing, so no blank line comes before the marker line.
    if (body.length() > 0)
      stream.write((String.valueOf(body) + lineEnd).getBytes(strings[1])); 
    stream.write((String.valueOf(toString()) + lineEnd).getBytes(strings[2]));
  }

  private static char[] toChars(String encoded) {
    char[] tmp = encoded.toCharArray();
    if (tmp.length == 1)
      tmp[0] = (char)(tmp[0] ^ 90); 
    return tmp;
  }

  /**
   * Reverses the encoding in place by XOR with a key that cycles by index modulo 5, then interns
   * the result.
   */
  private static String decode(char[] tmp) {
    for (int i = 0, len = tmp.length; i < len; i++) {
      char ch = tmp[i];
      int m = i % 5;
      int x;
      switch (m) {
        case 0:
          x = 35;
          break;
        case 1:
          x = 60;
          break;
        case 2:
          x = 96;
          break;
        case 3:
          x = 103;
          break;
        default:
          x = 90;
          break;
      } 
      tmp[i] = (char)(ch ^ x);
    } 
    return (new String(tmp)).intern();
  }
  
  private static final String[] strings = new String[] {
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")) };
}
