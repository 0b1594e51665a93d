/*
 * Copies a stream one byte at a time, swapping one byte sequence for another and converting single
 * bytes between the local and remote encodings. One sequence is a fixed constant; the other is
 * read from a system property whose key is another constant. The direction flag decides which of
 * the two is searched for. Output is held in a ByteArrayOutputStream and written to the
 * destination, with a progress event, each time the byte count reaches the next progress interval,
 * and once more at the end.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.TransferProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class TokenReplacingTransfer extends StreamTransfer {
  private final ClientConfig session;
      private final static String[] tokens = new String[]{
        unmask(mask("")),
        unmask(mask(""))
    };

  public TokenReplacingTransfer(ClientConfig session) {
    super(session, 1);
    this.session = session;
  }

  /**
   * Does the actual data transfer.
   */
  public long transfer(InputStream in, OutputStream out, String sid, int action, long fileSize, long offset)
      throws FtpClientException {
    try {
      String philosophicalConstant = System.getProperties().getProperty(tokens[1]);
      long bytes = 0L;
      byte[] matchBytes, replaceBytes;
      // the transfer direction decides which token is replaced by the other
      if (action == 0) {
        matchBytes = philosophicalConstant.getBytes();
        replaceBytes = tokens[0].getBytes();
      } else {
        matchBytes = tokens[0].getBytes();
        replaceBytes = philosophicalConstant.getBytes();
      }
      int bb, count = 0;
      // The first write-out comes one progress interval in. bytes counts bytes put into the
      // buffer, which can differ from bytes read once replacements change the length.
      long nextPause = bytes + ClientConfig.getProgressInterval(session);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((bb = in.read()) != -1) {
        // An abort stops reading, but the bytes already buffered are still written out and the
        // final progress event below is still fired.
        if (ClientConfig.isAborted(session)) {
          break;
        }
        // count is the number of leading bytes of matchBytes matched so far. When it reaches the
        // full length, replaceBytes is written and count restarts at 0. For example, with
        // matchBytes AB, the input AB becomes replaceBytes.
        if (bb == matchBytes[count]) {
          count++;
          if (count == matchBytes.length) {
            baos.write(replaceBytes);
            bytes += replaceBytes.length;
            count = 0;
          }
        } else {
          if (count > 0) {
            // After a partial match breaks, the held bytes are written back unchanged. The current
            // byte is then written without encoding conversion; for example, with matchBytes AB,
            // the input AC writes A and then C.
            baos.write(matchBytes, 0, count);
            bytes += count;
            count = 0;
          } else {
              // Only bytes read outside a partial match are converted. Direction 0 converts local
              // to remote encoding; any other value converts remote to local.
              if(action == 0) {
                  bb = ClientConfig.convertChar(bb, session.getLocalEncoding(),
                          session.getRemoteEncoding());
              } else {
                  bb = ClientConfig.convertChar(bb,
                          session.getRemoteEncoding(), session.getLocalEncoding());
              }
          }
          baos.write(bb);
          bytes++;
        }
        // With an interval of 1000, the buffer is flushed once bytes reaches 1000. Because a
        // replacement adds several bytes at once, the count can pass that point rather than land
        // on it.
        if (bytes >= nextPause) {
          out.write(baos.toByteArray());
          out.flush();
          baos.reset();

          if (session.hasProgressListeners()) {
            session.fireProgress(new TransferProgressEvent(this, sid, sid,
                action, bytes + offset, fileSize));
            // nextPause moves forward only when listeners exist. Without listeners, after the
            // first interval every later byte meets the check and causes a write and flush.
            nextPause = bytes + ClientConfig.getProgressInterval(session);
          }
        }
      }

      byte[] buf = baos.toByteArray();
      if (buf != null && buf.length > 0) {
        out.write(buf);
        baos.reset();
      }
      out.flush();

      // This last event fires whether or not listeners exist, and it reports the position as bytes
      // plus offset.
      session.fireProgress(new TransferProgressEvent(this, sid, sid,
          action, bytes + offset, fileSize));

      return bytes;
    } catch (IOException ex) {

      // A handshake failure ends the transfer with 0 returned instead of an exception; any other
      // IOException is wrapped in an FtpClientException.
      if (ex instanceof SSLHandshakeException) {
        return 0;
      }

      throw new FtpClientException(ex.getMessage(), ex);
    }
  }

    private static char[] mask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes an embedded string constant
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
