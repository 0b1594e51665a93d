/*
 * Keeps a session alive by sending a heartbeat message once a minute from a daemon Timer. The
 * constructor binds the task to the session for an event class named by a string constant. It then
 * schedules the task with HEART_BEAT_PERIOD as both the first delay and the delay between runs.
 * When that bound event arrives, handle cancels the task and its timer, which stops further
 * heartbeats. run sends while holding the session's monitor.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandleEvent;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.Assert;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTask extends TimerTask implements SessionEventHandler4 {

    /**
     * 60000 ms, that is 60 s, used both as the initial delay and as the repeat interval.
     */
    private static final long HEART_BEAT_PERIOD = 60000;          // milliseconds

    static Class eventClass;
    /**
     * Resolved lazily and cached in eventClass when the first instance is constructed.
     */
    private static final String EVENT_CLASS_NAME = decode(prepare(""));

    private final Session session;
    private final Timer timer;


    public static HeartbeatTask create(Session session) {
        return new HeartbeatTask(session);
    }

    public HeartbeatTask(Session session) {
        Assert.notNull(session);
        this.session = session;
        // The class is resolved once and cached; this instance is registered on the session for
        // that event before the timer exists.
        this.session.bind(eventClass == null ? (eventClass = classForName(EVENT_CLASS_NAME)) : eventClass, this);

        // true makes the timer thread a daemon, so it does not keep the JVM running by itself.
        timer = new Timer(true);
        // With Timer.schedule, each run is timed from the end of the previous one, so a slow send
        // pushes later heartbeats back instead of bunching them.
        timer.schedule(this, HEART_BEAT_PERIOD, HEART_BEAT_PERIOD);
    }

    public void handle(HandleEvent handleEvent) {
        // Cancelling the task and then the timer ends the timer thread too; calling either cancel
        // again has no effect.
        cancel();
        timer.cancel();
    }

    public void run() {
        // Locking the session keeps each heartbeat send from interleaving with other code that
        // synchronizes on the same session object.
        synchronized(session) {
            HeartBeatMsg.createOutgoing(session).send();
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
