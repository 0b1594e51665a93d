/*
 * Keeps a running Statistics tally for one domain by reacting to session, login, logout, file
 * transfer and email retrieval events, and hands out snapshots on request. The constructor
 * registers the instance through bindEvents, after which each handle method updates the shared
 * statistics field. A domain start replaces that field with a fresh object, and a domain stop
 * calls stop on it. Bound event classes are resolved by name on first use and cached in static
 * fields shared by all instances, so unbindEvents works with the same Class objects.
 */
package com.elrorio.inet.mft.audit;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.StatisticsHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

public final  class StatisticsAuditor extends BindableEventHandler
        implements StatisticsHandler, ServiceListener, ServiceEventHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler,
		UserLoginEvent.Handler, UserLogoutEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler,
		EmailFileRetrievedEvent.Handler {

	/**
	 * Same as calling the constructor, so each call registers another handler through bindEvents.
	 */
	public static StatisticsAuditor create(Domain domain) {
		return new StatisticsAuditor(domain);
	}
	/**
	 * Live tally mutated by the handlers; a DomainStartedEvent swaps in a new object, so holding
	 * on to this reference elsewhere would miss later counts.
	 */
	private Statistics statistics = new Statistics();

	public StatisticsAuditor(Domain domain) {
        super(domain);
		// The first tally starts with no start date; a DomainStartedEvent later replaces the whole
		// object.
		statistics.setStartDate(null);
        // Logs at INFO with the instance context appended.
        logger.log(Level.INFO, strings[0] + context);
		// Registration comes last, after field initialisation, so an event delivered straight away
		// already finds statistics set.
		bindEvents();
	}

    @Override
	public void reportQuota(StatisticsEvent event) {
		// Gives the caller a new Statistics built from the live one rather than the live reference
		// itself.
		event.setStatistics(new Statistics(statistics));
	}

    @Override
	public void handle(DomainStartedEvent event) {
		// Each domain start begins a new tally, and the old object's counts are dropped with it.
		statistics = new Statistics();
	}

    @Override
    public void handle(DomainStoppedEvent event) {
        // Stops the current tally but keeps it, so reportQuota keeps returning its figures until
        // the next start.
        statistics.stop();
    }

    @Override
	public void handle(UserConnectEvent event) {
		// Sessions are counted on connect, whether or not a login follows.
		statistics.sessionStarted();
	}

    @Override
    public void handle(UserDisconnectEvent event) {
        statistics.sessionClosed();
    }

    @Override
    public void handle(UserLoginEvent event) {
        // Only successful logins are counted; failed attempts leave the statistics untouched.
        if (event.isSuccess()) {
            statistics.userLogin(event.getUsername());
        }
    }

    @Override
	public void handle(UserLogoutEvent event) {
		// Logouts are recorded with no success check, unlike logins.
		statistics.userLogout(event.getUsername());
	}

    @Override
	public void handle(FileUploadEvent event) {
		// Failed uploads are ignored; for successful ones the reported byte count is added.
		if (event.isSuccess())
			statistics.fileUploaded(event.getBytes());
	}

    @Override
	public void handle(FileDownloadEvent event) {
		if (event.isSuccess())
			statistics.fileDownloaded(event.getBytes());
	}

    @Override
    public void handle(FileDeleteEvent event) {
		if (event.isSuccess())
			statistics.fileDeleted();
	}

    @Override
	public void handle(EmailFileRetrievedEvent event) {
		if (event.isSuccess()) {
			// Email retrievals go through the same fileDownloaded call, so their bytes count as
			// downloads.
			statistics.fileDownloaded(event.getBytes());
		}
	}

    public String toString() {
        // Returns a fixed entry from the constant table.
        return strings[12];
    }

    /**
     * Adds eleven bindings after the superclass ones; each class is loaded by name the first time
     * and cached, and synchronized keeps that lazy fill from running twice at once.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(firstBoundClass == null ? firstBoundClass = loadClass(strings[9]) : firstBoundClass, this);
        context.bind(secondBoundClass == null ? secondBoundClass = loadClass(strings[6]) : secondBoundClass, this);
        context.bind(thirdBoundClass == null ? thirdBoundClass = loadClass(strings[5]) : thirdBoundClass, this);
        context.bind(fourthBoundClass == null ? fourthBoundClass = loadClass(strings[8]) : fourthBoundClass, this);
        context.bind(fifthBoundClass == null ? fifthBoundClass = loadClass(strings[1]) : fifthBoundClass, this);
        context.bind(sixthBoundClass == null ? sixthBoundClass = loadClass(strings[4]) : sixthBoundClass, this);
        context.bind(seventhBoundClass == null ? seventhBoundClass = loadClass(strings[10]) : seventhBoundClass, this);
        context.bind(eighthBoundClass == null ? eighthBoundClass = loadClass(strings[3]) : eighthBoundClass, this);
        context.bind(ninthBoundClass == null ? ninthBoundClass = loadClass(strings[7]) : ninthBoundClass, this);
        context.bind(tenthBoundClass == null ? tenthBoundClass = loadClass(strings[11]) : tenthBoundClass, this);
        context.bind(eleventhBoundClass == null ? eleventhBoundClass = loadClass(strings[2]) : eleventhBoundClass, this);
        if (Event.eventToggle) {
            int i = bindCount + 1;
            bindCount = i;
        }
    }

    protected synchronized void unbindEvents() {
        // Removes the same eleven bindings in the same order as bindEvents, then the superclass
        // bindings last, mirroring bind's order around super.
        context.unbind(firstBoundClass == null ? firstBoundClass = loadClass(strings[9]) : firstBoundClass, this);
        context.unbind(secondBoundClass == null ? secondBoundClass = loadClass(strings[6]) : secondBoundClass, this);
        context.unbind(thirdBoundClass == null ? thirdBoundClass = loadClass(strings[5]) : thirdBoundClass, this);
        context.unbind(fourthBoundClass == null ? fourthBoundClass = loadClass(strings[8]) : fourthBoundClass, this);
        context.unbind(fifthBoundClass == null ? fifthBoundClass = loadClass(strings[1]) : fifthBoundClass, this);
        context.unbind(sixthBoundClass == null ? sixthBoundClass = loadClass(strings[4]) : sixthBoundClass, this);
        context.unbind(seventhBoundClass == null ? seventhBoundClass = loadClass(strings[10]) : seventhBoundClass, this);
        context.unbind(eighthBoundClass == null ? eighthBoundClass = loadClass(strings[3]) : eighthBoundClass, this);
        context.unbind(ninthBoundClass == null ? ninthBoundClass = loadClass(strings[7]) : ninthBoundClass, this);
        context.unbind(tenthBoundClass == null ? tenthBoundClass = loadClass(strings[11]) : tenthBoundClass, this);
        context.unbind(eleventhBoundClass == null ? eleventhBoundClass = loadClass(strings[2]) : eleventhBoundClass, this);
        super.unbindEvents();
        if (bindCount != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    // Resolves a class by name, turning a missing class into NoClassDefFoundError.
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // The NoClassDefFoundError carries the ClassNotFoundException as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            // rethrow lets the Throwable escape with its own type and no checked-exception
            // declaration.
            throw rethrow(throwable);
        }
    }

    /**
     * Shared by all instances; each stays null until the first bind or unbind resolves it.
     */
    static  Class firstBoundClass;
    static  Class secondBoundClass;
    static  Class thirdBoundClass;
    static  Class fourthBoundClass;
    static  Class fifthBoundClass;
    static  Class sixthBoundClass;
    static  Class seventhBoundClass;
    static  Class eighthBoundClass;
    static  Class ninthBoundClass;
    static  Class tenthBoundClass;
    static  Class eleventhBoundClass;
    public static int bindCount;

    /**
     * Constant table used by the constructor log, toString and the bind methods; each entry is
     * built once, when the class is initialised.
     */
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Only a one-character input has its character XORed here; longer input goes to decodeString
     * unchanged.
     */
    private static char[] prepareChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x49;
        }
        return ac;
    }

    // Decodes a masked string constant by XOR with a repeating five-value key.
    private static String decodeString(char ac[]) {
        // Works in place on the array from prepareChars, which is a fresh copy from toCharArray.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int i1;
            switch (j % 5) {
            case 0:
                i1 = 46;
                break;
            case 1:
                i1 = 39;
                break;
            case 2:
                i1 = 73;
                break;
            case 3:
                i1 = 97;
                break;
            default:
                i1 = 73;
                break;
            }
            ac2[k] = (char)(c ^ i1);
        }

        // Interned, so equal constants share one String instance.
        return (new String(ac1)).intern();
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without declaring it; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
