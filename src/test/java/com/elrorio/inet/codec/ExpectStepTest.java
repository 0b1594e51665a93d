/*
 * Attaches a listener that records each event kind by name, then runs sendText on a step bound to
 * the chain. The step must report complete, with "match" as the only event, so no start, timeout
 * or error fired.
 */
package com.elrorio.inet.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * A step that reaches its end without a timeout tells the chain's listeners of a match.
 */
public class ExpectStepTest {

    @Test
    public void completedStepFiresMatch() {
        final List events = new ArrayList();
        ExpectChain chain = new ExpectChain(null);
        chain.addListener(new ExpectListener() {
            public void onStart(StepStartEvent event) {
                events.add("start");
            }
            public void onMatch(StepMatchEvent event) {
                events.add("match");
            }
            public void onTimeout(StepTimeoutEvent event) {
                events.add("timeout");
            }
            public void onError(StepErrorEvent event) {
                events.add("error");
            }
        });
        ExpectStep step = new ExpectStep(null, null, "$");
        step.setChain(chain);

        step.sendText();

        Assert.assertTrue(step.isComplete());
        // Comparing the whole list fails on any extra event, including a second match.
        Assert.assertEquals(Arrays.asList("match"), events);
    }
}
