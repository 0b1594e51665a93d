/*
 * Carries a list of string tokens plus a partial-success flag as message type 51. readFrom parses
 * the token list and then the boolean from a stream. writeTo emits the inherited header followed
 * by the same two fields in the same order, so the field order in both methods must stay aligned.
 * The token array passed in is kept by reference and handed back unchanged by
 * getAuthenticationList.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthenticationListResponse extends AbstractMessage {

  public static final int TYPE_CODE = 51;

  /**
   * Reads only the two body fields, tokens first and then the flag; nothing written by
   * super.writeTo is read here.
   */
  public static AuthenticationListResponse readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    String authenticationList[] = TokenList.readTokens(in);
    boolean partialSuccess = BooleanValue.readBoolean(in);
    return new AuthenticationListResponse(authenticationList, partialSuccess);
  }

  public AuthenticationListResponse(String tokens[], boolean partialSuccess) {
    super(TYPE_CODE);
    // A null array is rejected here; the contents of the elements are not checked.
    Assert.notNull(tokens);
    authenticationList = tokens;
    partial = partialSuccess;
  }

  public String[] getAuthenticationList() {
    return authenticationList;
  }

  public boolean partialSuccess() {
    return partial;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    TokenList.writeTokens(authenticationList, out);
    BooleanValue.writeBoolean(partial, out);
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    // Joins the fixed text pieces with the tokens, wrapped in a TokenList for its string form, and
    // with the flag.
    result.append(strings[1]);
    result.append(strings[0]).append(new TokenList(authenticationList));
    result.append(strings[2]).append(partial);
    return result.toString();
  }

  private final String authenticationList[];
  private final boolean partial;


  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 82);
    }
    return c;
  }

  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 12;
          break;
        default:
          key = 82;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }

  private static final String strings[] = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
  };

}
