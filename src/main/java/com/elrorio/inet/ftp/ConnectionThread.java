/*
 * Runs one control-channel command on its own thread. It sends the stored command, with a fixed
 * prefix in front, over the given connection and then reads the reply. Any exception from either
 * call is not thrown out of run; it is passed to the TransferEngine's failure callback along with
 * both configs and the command.
 */
package com.elrorio.inet.ftp;

public class ConnectionThread extends Thread {

  private TransferEngine errorHandler;
  private ClientConfig session;
  private ClientConfig connection;
  private String command;

  private final static String prefix = unmask(mask(""));

  public ConnectionThread(TransferEngine errorHandler, ClientConfig session, ClientConfig connection, String command) {
    this.errorHandler = errorHandler;
    this.session = session;
    this.connection = connection;
    this.command = command;
  }

  public void run() {
    try {
      connection.sendCommand(prefix + command);
      // Called right after sendCommand, so the reply to this command is consumed on this thread.
      connection.readResponse();
    } catch (Exception ex) {
      // The command is reported without the prefix, not as the string that was sent.
      errorHandler.fireTransferFailed(session, connection, command, ex);
    }
  }

    private static char[] mask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes an embedded string constant
    private static String unmask(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so index 0 and index 5 share
        // a key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
