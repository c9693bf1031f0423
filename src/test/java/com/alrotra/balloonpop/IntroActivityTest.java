/*
 * Checks under Robolectric that the intro screen goes fullscreen, sets up the shared font and both
 * ad banners, asks for ads, and after one second of main-looper time starts MainActivity and
 * finishes itself. Back within that second must close it without starting the game. Each test
 * launches through Play.launchIntro, and tearDown stops game threads and resets the statics that
 * outlive a test.
 */
package com.alrotra.balloonpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @After
    public void tearDown() throws InterruptedException {
        Play.endGame();
    }

    @Test
    public void launchShowsIntroAsksForAdsAndOpensGameAfterOneSecond() {
        IntroActivity intro = Play.launchIntro();
        assertTrue((intro.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(IntroActivity.font);
        assertNotNull(IntroActivity.adBanner);
        assertNotNull(IntroActivity.adBannerSmart);
        // 900 ms is just short of the one-second delay: the stub banners have answered their
        // loads, but no activity has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(2, IntroActivity.adLoadCount);
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void backWithinTheSecondClosesIntroWithoutOpeningGame() {
        IntroActivity intro = Play.launchIntro();
        intro.onBackPressed();
        // Two seconds is well past the one-second mark, so a start that survived back would be
        // recorded by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
