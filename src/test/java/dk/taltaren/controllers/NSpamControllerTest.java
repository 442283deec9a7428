/*
 * Checks NSpamController's per-key delay against Robolectric's simulated clock. A key is ready
 * until spamControll starts its delay and stays blocked while the delay runs. Other keys are not
 * affected.
 */
package dk.taltaren.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NSpamControllerTest {

    @Test
    public void aKeyIsNotReadyWithinItsDelayOnly() {
        NSpamController spam = new NSpamController();
        assertTrue(spam.isReady("photo"));
        spam.spamControll(1000, "photo");
        assertFalse(spam.isReady("photo"));
        assertTrue("keys are independent", spam.isReady("delete"));
        // At 999 of the 1000 ms the key is still blocked. One more millisecond reaches the delay
        // exactly, and the key is ready again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertFalse(spam.isReady("photo"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(spam.isReady("photo"));
    }
}
