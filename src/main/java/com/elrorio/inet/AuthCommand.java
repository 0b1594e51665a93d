/*
 * Sends an authentication request through the task's destination and then checks the reply.
 * onStart registers message type 60 against a class that is loaded lazily and cached in a static
 * field. execute builds the request, sends it, reads the response and checks it, in that order. A
 * LanguageRecord reply becomes a PromptException before the inherited check runs. The string
 * constants come from decodeString, which XORs the characters with a key that repeats every five
 * positions.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AuthCommand extends AbstractTransferTask {
  public static final String tag = decodeString(toXorChars(""));
  private static final String charsetName = decodeString(toXorChars(""));

  public AuthCommand() {
  }

  public AuthCommand(final AuthCommand commandCommand) {
    super(commandCommand);
  }

  /**
   * Builds the copy with the copy constructor, so clone returns a fresh AuthCommand and never
   * calls Object.clone.
   */
  public Object clone() {
    return new AuthCommand(this);
  }

  protected void onStart() {
    super.onStart();
    // The class is loaded on the first start and kept in the static commandClass, so later starts
    // reuse it. A missing class surfaces as a NoClassDefFoundError thrown by loadClass98.
    destination.registerMessage(60, commandClass == null ? (commandClass = loadClass98(commandName)) : commandClass);
  }

  protected void execute() throws Exception {
    final AbstractMessage message = buildRequest();
    destination.send(message);

    final AbstractMessage response = readResponse();
    checkResponse(response);
  }

  protected void checkResponse(final AbstractMessage response) throws ProtocolException {
    // A LanguageRecord reply is treated as a prompt and aborts the task with PromptException. Any
    // other reply goes on to the superclass check.
    if (response instanceof LanguageRecord) {
      final String promt = ((LanguageRecord) response).getPromt();
      throw new PromptException(promt);
    }
    super.checkResponse(response);
  }

  private AbstractMessage buildRequest() throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The request body is a false boolean flag followed by the password bytes, encoded with
    // charsetName and written with a length prefix by ByteBlock.
    BooleanValue.FALSE.writeTo(out);
    ByteBlock.writePrefixedBytes(connection.getPassword().getBytes(charsetName), out);

    return new AuthenticationRequest(connection.getUserName(), host, tag, out.toByteArray());
  }

  private static final String commandName = decodeString(toXorChars(""));
  static Class commandClass;


  /**
   * The single character is XORed with 0x4e only when the string has exactly one character.
   * Strings of any other length pass through unchanged.
   */
  private static char[] toXorChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x4e;
    return chars;
  }

  static Class loadClass98(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException cnfExcep) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfExcep);
    }
  }

  private static String decodeString(final char[] chars) {
    for (int index = 0, length = chars.length; length > index; index++) {
      // The key depends on index % 5, so index 7 uses the same key as index 2, which is 49.
      switch (index % 5) {
        case 0:
          chars[index] ^= 84;
          break;
        case 1:
          chars[index] ^= 78;
          break;
        case 2:
          chars[index] ^= 49;
          break;
        case 3:
          chars[index] ^= 8;
          break;
        default:
          chars[index] ^= 78;
          break;
      }
    }

    // The result is interned, so equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
