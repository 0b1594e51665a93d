package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides logging facilities.
 */
 public class Logger {
  private final Logger.Handler handler;
  private Logger.Level level;
  private boolean showLevel = true;
  private boolean showTimestamp = true;

  private static final String[] texts = {unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars(""))};

  /**
   * Creates a <CODE>Logger</CODE> with the specified
   * level of logging and PrintStream to use for output.
   */
  public Logger(Logger.Level level, PrintStream stream) {
    Assert.notNull(level);
    Assert.notNull(stream);

    this.level = level;
    handler = Logger.Handler.getInstanceFor(stream);
  }

  /**
   * Creates a <CODE>Logger</CODE> with the a
   * PrintStream to use for output.
   */
  public Logger(PrintStream stream) {
    this(Logger.Level.OFF, stream);
  }

  /**
   * Closes the <CODE>Logger</CODE> so that there is no
   * further logging.
   */
  public synchronized void close() {
    handler.close();
  }

  public synchronized boolean isClosed() {
    return handler.isClosed();
  }

  /**
   * @return the minimum level of messages to be logged.
   */
  public synchronized Logger.Level getLevel() {
    return level;
  }

  /**
   * Sets the minimum level of logging to be handled by this
   * <CODE>Logger</CODE>.
   */
  public synchronized void setLevel(Logger.Level level) {
    Assert.notNull(level);
    this.level = level;
  }

  /**
   * Logs a message to the PrintStream of level messageLevel.
   */
  public synchronized void log(Logger.Level messageLevel, String message) {
    Assert.notNull(messageLevel);

    if (isClosed()) {
      return;
    }

    if (messageLevel.equals(Logger.Level.OFF)) {
      return;
    }

    if (level.compareTo(messageLevel) > 0) {
      return;
    }

    String preamble = "";
    if (showTimestamp) {
      Date now = new Date(System.currentTimeMillis());
      DateFormat dateFormat = new SimpleDateFormat(texts[4]);
      preamble += dateFormat.format(now) + " ";
    }
    if (showLevel) {
      preamble += messageLevel + " ";
    }
    message = preamble + message;
    handler.print(message);
  }

  /**
   * Prints a message to the PrintStream at level Logger.Level.FINE.
   */
  public synchronized void fine(String msg) {
    log(Logger.Level.FINE, msg);
  }

  /**
   * Prints a message to the PrintStream at level Logger.Level.INFO.
   */
  public synchronized void info(String msg) {
    log(Logger.Level.INFO, msg);
  }

  /**
   * Prints a message to the PrintStream at level Logger.Level.ERROR.
   */
  public synchronized void error(String msg) {
    log(Logger.Level.ERROR, msg);
  }

  /**
   * Logs the class name and message of the exception at error level.
   */
  public synchronized void error(Exception e) {
    if (e != null) {
      error(texts[1] + e.getClass().getName() + texts[0] + e.getMessage());
    }
  }

  /**
   * @return the current PrintStream used by the handler.
   */
  public PrintStream getStream() {
    return handler.getStream();
  }

  public synchronized String toString() {
    return texts[3] + level + texts[2];
  }

  /**
   * @return the showLevel attribute
   */
  public boolean isShowLevel() {
    return showLevel;
  }

  /**
   * @return the showTimestamp attribute
   */
  public boolean isShowTimestamp() {
    return showTimestamp;
  }

  /**
   * Controls whether the Logger will log the level of the message being logged.
   */
  public void setShowLevel(boolean value) {
    this.showLevel = value;
  }

  /**
   * Controls whether the Logger will log the timestamp of the message being logged.
   */
  public void setShowTimestamp(boolean value) {
    this.showTimestamp = value;
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x4;
    }
    return result;
  }

  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x14 : ((i % 5) == 1 ? 0x36 : ((i % 5) == 2 ? 0x36 : ((i % 5) == 3 ? 0x2a : 0x4))));
    }
    return new String(maskedChars).intern();
  }

    /**
     * Writes the messages of the {@link Logger}s that log to one stream. Loggers on the same
     * stream share one handler, so that their lines do not interleave; closing it ends the
     * logging of all of them (the standard output and error streams themselves stay open).
     */
    public final static class Handler {

        private static final Map handlers = new HashMap();

        private final PrintStream stream;
        private boolean closed;

        private Handler(PrintStream stream) {
            this.stream = stream;
        }

        public static Logger.Handler getInstanceFor(PrintStream stream) {
            Assert.notNull(stream);
            synchronized (handlers) {
                Logger.Handler handler = (Logger.Handler) handlers.get(stream);
                if (handler == null) {
                    handler = new Logger.Handler(stream);
                    handlers.put(stream, handler);
                }
                return handler;
            }
        }

        public PrintStream getStream() {
            return stream;
        }

        public synchronized void print(String message) {
            if (closed) {
                return;
            }
            stream.println(message);
            stream.flush();
        }

        public synchronized boolean isClosed() {
            return closed;
        }

        public void close() {
            synchronized (handlers) {
                handlers.remove(stream);
            }
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                if (stream != System.out && stream != System.err) {
                    stream.close();
                } else {
                    stream.flush();
                }
            }
        }
    }

    public final static class Level implements Comparable {

      /**
       * Indicates the highest level of logging.
       */
      public static final Logger.Level FINE = new Logger.Level(unmaskString(unmaskChars("")), 1);

      /**
       * Indicates the level of important informational messages.
       */
      public static final Logger.Level INFO = new Logger.Level(unmaskString(unmaskChars("")), 2);

      /**
       * Indicates the level of ERROR messages.
       */
      public static final Logger.Level ERROR = new Logger.Level(unmaskString(unmaskChars("")), 3);

      /**
       * Indicates that no messages will be logged.
       */
      public static final Logger.Level OFF = new Logger.Level(unmaskString(unmaskChars("")), 4);

      private String name;

      private int value;

      protected Level(String name, int value) {
        Assert.notNull(name);

        this.name = name;
        this.value = value;
      }

      public String getName() {
        return name;
      }

      public int intValue() {
        return value;
      }

      public int hashCode() {
        return value;
      }

      /**
       * Returns the name of the level.
       */
      public String toString() {
        return name;
      }

      public int compareTo(Object obj) {
        Logger.Level level = (Logger.Level)obj;
        return value > level.value ? 1 : value < level.value ? -1 : 0;
      }

      private static char[] unmaskChars(String maskedString) {
        char[] result = maskedString.toCharArray();
        if (result.length == 1) {
          result[0] ^= 0x54;
        }
        return result;
      }

      private static String unmaskString(char[] maskedChars) {
        int l = maskedChars.length;
        for (int i = 0; i < l; i++) {
          maskedChars[i] ^= ((i % 5) == 0 ? 0x59 : ((i % 5) == 1 ? 0xe : ((i % 5) == 2 ? 0x16 : ((i % 5) == 3 ? 0x2f : 0x54))));
        }
        return new String(maskedChars).intern();
      }
    }
}
