package com.elrorio.util.event;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventDispatchTest {

    interface PingHandler extends EventHandler {
        void handle(Ping ping);
    }

    static class Ping extends Request {
        String answer;

        Ping(EventContext context) {
            super(context);
        }

        protected void accept(EventHandler handler) {
            ((PingHandler) handler).handle(this);
        }

        Ping dispatch(Object key) throws RequestException {
            iterateHandlers(key);
            assertNoErrors();
            assertHandled();
            return this;
        }
    }

    @Test
    public void boundHandlerAnswersUntilOneHandlesIt() throws Exception {
        CommonEventContext context = new CommonEventContext();
        final int[] calls = new int[1];
        context.bind(Ping.class, "a", new PingHandler() {
            public void handle(Ping ping) {
                calls[0]++;
                ping.answer = "first";
                ping.setHandled();
            }
        });
        context.bind(Ping.class, "a", new PingHandler() {
            public void handle(Ping ping) {
                calls[0]++;
                ping.answer = "second";
            }
        });
        assertEquals("first", new Ping(context).dispatch("a").answer);
        assertEquals(1, calls[0]);
    }

    @Test
    public void unhandledEventAndHandlerErrorAreReported() {
        CommonEventContext context = new CommonEventContext();
        try {
            new Ping(context).dispatch("nobody");
            fail("an event without handler passed");
        } catch (HandleException expected) {
        } catch (Request.RequestException e) {
            fail("no handler ran, yet an error was reported");
        }

        PingHandler failing = new PingHandler() {
            public void handle(Ping ping) {
                ping.setError(new IllegalStateException("refused"));
            }
        };
        context.bind(Ping.class, failing);
        try {
            new Ping(context).dispatch(null);
            fail("the handler's error was lost");
        } catch (Request.RequestException e) {
            assertEquals("refused", e.getCause().getMessage());
        }

        context.unbind(Ping.class, failing);
        assertTrue(context.getHandlers(Ping.class).isEmpty());
    }
}
