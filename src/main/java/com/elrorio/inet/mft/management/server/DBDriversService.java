/*
 * Keeps a list of JDBC driver class names, stored one per line in a DataSource, and serves and
 * replaces it for management sessions. The constructor loads the list and checks it leniently,
 * falling back to an empty list if anything throws, then binds itself to two event classes in the
 * event context. For each SourceEvent it binds the session to two message classes and registers
 * ASSEMBLERS. A get request is answered with the current array. A set request is checked strictly,
 * saved, swapped in, written out by DriverConfigWriter, then answered with ok or error.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * {@link DriverListSource} implementation which manages list of JDBC drivers
 * backed up by an arbitrary {@link DataSource data source}.
 * The {@link DataSource data source} must be writeable, for the drivers list
 * to be persistent.
 *
 * @see DataSource
 */
public class DBDriversService extends AbstractManagerHandler
    implements CommandEventHandler2, DriverListSource, GetDBDriversMsg.Handler, SetDBDriversMsg.Handler {

    /**
     * One shared set of assemblers, registered on every session in handle(SourceEvent), covering
     * the get request, its reply and the set request.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = {new GetDBDriversMsg.Assembler(), new DBDriversMsg.Assembler(), new SetDBDriversMsg.Assembler()};

	/**
	 * The same charset is used by saveDrivers and loadDrivers, so a saved list reads back
	 * unchanged.
	 */
	private static final String charsetName;
	private static final String[] strings;
	private final DataSource dataSource;
	/**
	 * This class replaces the reference as a whole and never modifies the array's contents.
	 */
	private String[] drivers;


	/**
	 * Creates DB drivers service.
	 *
	 * @param eventContext event context to be used
	 * @param dataSource data source to obtain list of drivers from
	 */
    public DBDriversService(EventContext eventContext, DataSource dataSource) {
        super(eventContext);
		Assert.notNull(dataSource);
		this.dataSource = dataSource;
        try {
            this.drivers = loadDrivers();
            // Lenient mode only logs classes that cannot be loaded, so a stored list that names an
            // absent driver still becomes the active list.
            checkDriverClasses(drivers, true);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[4], ex);
            // Any failure here, such as an unreadable source or a bad charset, leaves the service
            // running with zero drivers rather than failing construction.
            this.drivers = new String[0];
        }
        logger.log(Level.INFO, strings[3]);
        // The first construction resolves the class with forName and caches it in the static
        // field; later constructions reuse the cached Class.
        this.eventContext.bind(firstContextEventClass == null ? (firstContextEventClass = forName(strings[2])) : firstContextEventClass, this);
        this.eventContext.bind(secondContextEventClass == null ? (secondContextEventClass = forName(strings[1])) : secondContextEventClass, this);
    }

    /**
     * Called for each session event: it binds the session so that the two message handlers below
     * receive that session's requests.
     */
    public void handle(SourceEvent sourceEvent) {
		Session session = sourceEvent.getSource();
        session.bind(firstSessionMessageClass == null ? (firstSessionMessageClass = forName(strings[5])) : firstSessionMessageClass, this);
        session.bind(secondSessionMessageClass == null ? (secondSessionMessageClass = forName(strings[6])) : secondSessionMessageClass, this);
		registerAssemblers(session, ASSEMBLERS);
	}

    public void sendDrivers(DriverListSink sink) {
        sink.setDrivers(drivers);
	}

    public void handle(GetDBDriversMsg message) {
		// The reply reuses the request id so the requester can match it.
		new DBDriversMsg(message.getSession(), message.getId(), drivers).send();
		message.setHandled();
	}

	/**
	 * Synchronized so concurrent set requests cannot interleave their check, save and swap. The
	 * strict check runs first, so a bad class name aborts before anything is written. If the check
	 * or the save throws, the old list stays in effect. If DriverConfigWriter throws, the new list
	 * is already active, yet an error is sent.
	 */
	public synchronized void handle(SetDBDriversMsg setDBDriversMsg) {
		String[] drivers = setDBDriversMsg.getDrivers();
		try {
			checkDriverClasses(drivers, false);
			saveDrivers(drivers);
			this.drivers = drivers;
			new DriverConfigWriter(eventContext, this.drivers).write();
            sendOk(setDBDriversMsg.getSession(), setDBDriversMsg.getId());
        } catch (Throwable e) {
            sendError(setDBDriversMsg.getSession(), setDBDriversMsg.getId(), strings[0], e);
		} finally {
			// Runs on both the ok path and the error path.
			setDBDriversMsg.setHandled();
		}
	}

	/**
	 * A separator goes only between entries, so ["a","b"] writes "a", a line separator, then "b",
	 * with no trailing newline; an empty array writes an empty source, which loads back as zero
	 * drivers.
	 */
	private void saveDrivers(String[] drivers) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataSource.getOutputStream(), charsetName));
		try {
			for (int i = 0; i < drivers.length; i++) {
				if (i > 0) {
					writer.newLine();
				}
				writer.write(drivers[i]);
			}
		} finally {
			IOTools.close(writer);
		}
	}

	/**
	 * Each line becomes one entry as read, with no trimming; blank lines are kept.
	 */
	private String[] loadDrivers() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.getInputStream(), charsetName));
		List lines = new ArrayList();
		try {
			String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
			return (String[]) lines.toArray(new String[lines.size()]);
		} finally {
			IOTools.close(reader);
		}
	}

	/**
	 * Checks that every driver class can be loaded.
	 *
	 * @param lenient if {@code true}, missing classes are only logged, otherwise the first one is rethrown
	 */
	private void checkDriverClasses(String[] drivers, boolean lenient) throws ClassNotFoundException {
		for (int i = 0; i < drivers.length; i++) {
			try {
				// Class.forName also initializes the class, so the driver's static initializer
				// runs here.
				Class.forName(drivers[i]);
			} catch (ClassNotFoundException e) {
                logger.log(Level.WARNING, strings[7], e);
				if (!lenient) {
					throw e;
				}
			}
		}
	}

    static {
		// Runs once at class initialization, before any constructor can read charsetName or
		// strings; each literal goes through toXorChars and then xorDecode.
		charsetName = xorDecode(toXorChars(""));
        strings = new String[] {
                /* 0 */ xorDecode(toXorChars("")),
                /* 1 */ xorDecode(toXorChars("")),
                /* 2 */ xorDecode(toXorChars("")),
                /* 3 */ xorDecode(toXorChars("")),
                /* 4 */ xorDecode(toXorChars("")),
                /* 5 */ xorDecode(toXorChars("")),
                /* 6 */ xorDecode(toXorChars("")),
                /* 7 */ xorDecode(toXorChars(""))};
    }

    static Class firstContextEventClass;
    static Class secondContextEventClass;
    static Class firstSessionMessageClass;
    static Class secondSessionMessageClass;


    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError that carries the original as its
     * cause; rethrow lets any throwable escape without a throws clause.
     */
    static Class forName(String class_name) {
        try {
            try {
                return Class.forName(class_name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Only a one-character input gets an extra XOR here; longer inputs pass through unchanged to
     * xorDecode.
     */
    private static char[] toXorChars(String str) {
        char chars[] = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] = (char) (chars[0] ^ 0x51);
        }
        return chars;
    }


    /**
     * XORs each char in place with one of five keys chosen by i % 5; for example, index 7 gives 7
     * % 5 = 2 and uses 0x2f. The result is interned.
     */
    private static String xorDecode(char chars[]) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; ++i) {
            result[i] = (char) (result[i] ^ ((i % 5 == 0) ? 0x3b :
                    (i % 5 == 1) ? 0x49 :
                            (i % 5 == 2) ? 0x2f :
                                    (i % 5 == 3) ? 0x0d : 0x51));
        }
        return new java.lang.String(result).intern();
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T means the compiler demands no declaration; the method never
        // returns, so callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
