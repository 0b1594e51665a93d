/*
 * Wraps a character stream and ends it at the sequence CR LF . CR LF. The terminator's characters
 * are still delivered, and after the final one read returns -1 every time. A doubled dot at the
 * start of a line loses its second dot. The matching and dot state live in fields shared by both
 * read methods.
 */
package com.elrorio.inet.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Reply extends InputStreamReader {
      //~ Static fields/initializers /////////////////////////////////////////////

      private static final byte CARRIAGE_RETURN = 0x0D;		// CR
      private static final byte LINE_FEED = 0x0A;		// LF
      private static final byte DOT = 0x2E;		// '.'

      /**
       * matched counts how many leading characters of this sequence the most recent input has
       * matched.
       */
      private static final byte[] pattern = {CARRIAGE_RETURN, LINE_FEED, DOT, CARRIAGE_RETURN, LINE_FEED};

      //~ Instance fields ////////////////////////////////////////////////////////

      private int matched = 0;
      private int current = -1;
      private int previous = -1;
      private int beforePrevious = -1;

      private boolean dotPending = false;

      //~ Constructors ///////////////////////////////////////////////////////////

      public Reply(InputStream in) {
            super(in);
      }

      //~ Methods ////////////////////////////////////////////////////////////////

      public int read(char[] cbuf, int off, int len) throws IOException {
            int charsRead = 0;

            // Each character goes through read() so that the terminator and dot rules apply. The
            // loop stops early at end of input and returns -1 only when nothing was read.
            for (int i = 0; i < len; i++) {
                  current = read();

                  if (current == -1) {
                        if (charsRead == 0) {
                              return -1;
                        }

                        return charsRead;
                  }

                  charsRead++;

                  cbuf[off++] = (char) current;
            }

            return charsRead;
      }

      public int read() throws IOException {
            // Once the full sequence has matched, the underlying stream is never touched again.
            if (matched == pattern.length) {
                  return -1;
            }

            current = super.read();

            if (pattern[matched] != current) {
                  // A mismatch resets the count, but the same character may begin a new match. For
                  // example, CR CR LF: the second CR resets to 0, then matches pattern[0] and sets
                  // 1.
                  if (matched != 0) {
                        matched = 0;
                  }
                  if (pattern[matched] == current) {
                        matched++;
                  }
            } else {
                  matched++;
            }

            if (current == DOT) {
                  // A dot straight after CR LF is returned and marked as pending.
                  if ((previous == LINE_FEED) && (beforePrevious == CARRIAGE_RETURN)) {
                        dotPending = true;

                        beforePrevious = previous;
                        previous = current;

                        return current;
                  }
                  if (previous == DOT) {
                        // A second dot after a pending one is skipped, and the next character is
                        // read and returned instead, so "\r\n..x" reads as "\r\n.x".
                        if (dotPending) {
                              dotPending = false;

                              current = read();

                              beforePrevious = previous;
                              previous = current;

                              return current;
                        }

                        dotPending = false;

                        beforePrevious = previous;
                        previous = current;

                        return current;
                  }

                  dotPending = false;
            } else {
                  dotPending = false;
            }

            beforePrevious = previous;
            previous = current;

            return current;
      }
}
