/*
 * Drives the game screen under Robolectric through Play's helpers. It covers restoring saved
 * level, exp and points, the ad area following the network, balloons rising and respawning on the
 * drawn frame, taps that pop balloons and level up, periodic saving, pausing and resuming, and the
 * back-button pause screen. The game runs its own threads, so tests poll with runUntil and touch
 * balloons only while holding the Play.display monitor. popBalloon and tapClear arrange that
 * exactly one balloon, or none, lies under a tap, and tearDown stops the threads and resets shared
 * statics.
 */
package com.alrotra.balloonpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws InterruptedException {
        Play.endGame();
    }

    /**
     * Hit test on the balloon's bitmap rectangle, edges included: a balloon at (100, 200) with a
     * 60x80 image covers x 100..160 and y 200..280.
     */
    private static boolean contains(MainSurfaceView view, Balloon balloon, float x, float y) {
        return x >= balloon.x && x <= balloon.x + view.balloonBitmaps[balloon.imageIndex].getWidth()
                && y >= balloon.y && y <= balloon.y + view.balloonBitmaps[balloon.imageIndex].getHeight();
    }

    /** Taps (x, y) with every balloon there but the kept one moved below the screen. */
    private static void tapClear(Balloon kept, float x, float y) {
        MainSurfaceView view = MainActivity.surfaceView;
        synchronized (Play.display) {
            // Moving a balloon to y = view.height puts it just below the visible area, so only
            // kept, or nothing when kept is null, stays under the tap; the moves and the tap run
            // in one block on the display's monitor.
            for (Balloon balloon : view.balloons) if (balloon != kept && contains(view, balloon, x, y)) balloon.y = view.height;
            Play.tap(x, y);
        }
    }

    /** Taps the centre of an intact balloon fully on screen that no other balloon covers. */
    private static Balloon popBalloon() throws InterruptedException {
        MainSurfaceView view = MainActivity.surfaceView;
        Balloon[] popped = new Balloon[1];
        // Steps the game for up to 20 s until some balloon qualifies; the one-element array
        // carries the chosen balloon out of the lambda.
        Play.runUntil(() -> {
            synchronized (Play.display) {
                for (Balloon balloon : view.balloons) {
                    Bitmap image = view.balloonBitmaps[balloon.imageIndex];
                    float x = balloon.x + image.getWidth() / 2f;
                    float y = balloon.y + image.getHeight() / 2f;
                    // Skips popped or gone balloons and any reaching past the left, top or bottom
                    // edge, so the centre tap lands on a visible balloon.
                    if (balloon.popped || balloon.gone || balloon.x < 0 || balloon.y < 0 || balloon.y + image.getHeight() > view.height) continue;
                    int covering = 0;
                    // The count includes the candidate itself, so covering == 1 means no other
                    // live balloon's rectangle holds the centre point.
                    for (Balloon other : view.balloons) if (!other.gone && contains(view, other, x, y)) covering++;
                    if (covering == 1) {
                        Play.tap(x, y);
                        popped[0] = balloon;
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
        return popped[0];
    }

    @Test
    public void gameScreenRestoresSavedProgress() throws InterruptedException {
        // Seeds all three save files before launch, so the game starts from them.
        ObjectStorage.writeObject(context, "level.dat", 3);
        ObjectStorage.writeObject(context, "exp.dat", 12);
        ObjectStorage.writeObject(context, "totalPoint.dat", 50);
        Play.launchIntro();
        Play.openGame();
        assertEquals(View.VISIBLE, MainActivity.loadingLayout.getVisibility());
        // A touch that reaches the surface while it loads finds no balloons yet.
        Play.tap(1, 1);
        // The goal text stays empty until loading has applied the saved values.
        Play.runUntil(() -> MainActivity.goalTextView.length() > 0, 5000);
        assertEquals("Lv.3", MainActivity.levelTextView.getText().toString());
        // Level 3 gives a goal of 3 × 10 = 30 exp, and 12 of 30 is 40.0 %, which the progress bar
        // mirrors as 12 of 30.
        assertEquals("40.0 %", MainActivity.goalTextView.getText().toString());
        assertEquals(30, MainActivity.goalProgressBar.getMax());
        assertEquals(12, MainActivity.goalProgressBar.getProgress());
        assertEquals(50, MainActivity.totalPoint);
        // The large banner is placed in the game's own ad container.
        assertSame(Play.game.get().adContainer, IntroActivity.adBanner.getParent());
    }

    @Test
    public void missingFilesStartAtLevelOne() throws InterruptedException {
        Play.launchIntro();
        Play.openGame();
        Play.runUntil(() -> MainActivity.goalTextView.length() > 0, 5000);
        // With no save files the game starts at level 1, exp 0, so the goal is 10 and 0 of 10
        // shows 0.0 %.
        assertEquals("Lv.1", MainActivity.levelTextView.getText().toString());
        assertEquals("0.0 %", MainActivity.goalTextView.getText().toString());
        assertEquals(10, MainActivity.goalProgressBar.getMax());
    }

    @Test
    public void adAreaFollowsTheNetwork() throws InterruptedException {
        Play.startGame();
        View adContainer = Play.game.get().adContainer;
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        // With no active network in the shadow ConnectivityManager, the network loop's next check
        // should hide the ad area.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The next check comes after the loop's 60 s sleep, cut short here.
        for (Thread thread : Play.gameThreads()) thread.interrupt();
        Play.runUntil(() -> adContainer.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void playFieldRisesAndRespawnsBalloonsOnTheSky() throws InterruptedException {
        Play.startGame();
        MainSurfaceView view = MainActivity.surfaceView;
        assertEquals(View.INVISIBLE, MainActivity.loadingLayout.getVisibility());
        // The game keeps a fixed array of 20 balloons.
        assertEquals(20, view.balloons.length);
        Balloon first = view.balloons[0];
        float startY = first.y;
        // Balloons rise, so a smaller y shows the field is moving.
        Play.runUntil(() -> first.y < startY, 5000);
        // Marks the first balloon gone and far above the screen, under the display monitor, to
        // force it to respawn.
        synchronized (Play.display) {
            first.popped = false;
            first.gone = true;
            first.y = -1000;
        }
        // A respawned balloon is live again and placed in the lower half of the screen.
        Play.runUntil(() -> !first.gone && first.y > view.height / 2, 5000);
        int skyPixels = 0;
        int scorePixels = 0;
        // Top-row pixels with blue above 0xE0 and red below 0xA0 count as sky, and pure white
        // pixels in the top 40 rows count as score text.
        for (int x = 0; x < view.width; x++) {
            int top = Play.display.frame.getPixel(x, 0);
            if (Color.blue(top) > 0xE0 && Color.red(top) < 0xA0) skyPixels++;
            for (int y = 0; y < 40; y++) if (Play.display.frame.getPixel(x, y) == Color.WHITE) scorePixels++;
        }
        assertTrue(skyPixels > view.width / 2);
        assertTrue(scorePixels > 0);
        Balloon last = view.balloons[19];
        // Waits until the last balloon lies wholly between the 40-pixel score band and the bottom
        // edge, so its centre is drawn unclipped.
        Play.runUntil(() -> last.y > 40 && last.y + view.balloonBitmaps[last.imageIndex].getHeight() < view.height, 20000);
        synchronized (Play.display) {
            Bitmap image = view.balloonBitmaps[last.imageIndex];
            int centre = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            // The frame pixel at the balloon's centre must equal the bitmap's own centre pixel, so
            // the image is drawn at (x, y) unscaled.
            assertEquals(centre, Play.display.frame.getPixel((int) last.x + image.getWidth() / 2, (int) last.y + image.getHeight() / 2));
        }
    }

    @Test
    public void tapPopsBalloonForLevelPointsAndLevelsUpAtLevelTimesTen() throws InterruptedException {
        // Level 2 needs 2 × 10 = 20 exp, and exp 18 leaves two pops to the next level.
        ObjectStorage.writeObject(context, "level.dat", 2);
        ObjectStorage.writeObject(context, "exp.dat", 18);
        ObjectStorage.writeObject(context, "totalPoint.dat", 7);
        Play.startGame();
        MainSurfaceView view = MainActivity.surfaceView;
        Balloon balloon = popBalloon();
        // A popped balloon pops only once.
        tapClear(balloon, balloon.x + view.balloonBitmaps[balloon.imageIndex].getWidth() / 2f, balloon.y + view.balloonBitmaps[balloon.imageIndex].getHeight() / 2f);
        assertTrue(balloon.popped);
        assertTrue(balloon.popLabelTimer > 90);
        // A pop pays the level in points, 7 + 2 = 9, and one exp, 18 + 1 = 19, which shows as 19
        // of 20, 95.0 %.
        assertEquals(9, MainActivity.totalPoint);
        assertEquals(19, MainActivity.exp);
        assertEquals("95.0 %", MainActivity.goalTextView.getText().toString());
        assertEquals(19, MainActivity.goalProgressBar.getProgress());
        assertTrue(shadowOf(view.soundPool).wasResourcePlayed(R.raw.pop_0) || shadowOf(view.soundPool).wasResourcePlayed(R.raw.pop_1)
                || shadowOf(view.soundPool).wasResourcePlayed(R.raw.pop_2));
        float poppedY = balloon.y;
        // The pop label's timer counts down from above 90 while the popped balloon keeps moving
        // down the screen.
        Play.runUntil(() -> balloon.y > poppedY + 5 && balloon.popLabelTimer < 100, 5000);

        // The second pop adds 2 more points, 9 → 11, and exp 20 meets the goal of 20, so the level
        // becomes 3, exp restarts at 0 and the goal becomes 30.
        popBalloon();
        assertEquals(11, MainActivity.totalPoint);
        assertEquals(3, MainActivity.level);
        assertEquals(0, MainActivity.exp);
        assertEquals("Lv.3", MainActivity.levelTextView.getText().toString());
        assertEquals("0.0 %", MainActivity.goalTextView.getText().toString());
        assertEquals(30, MainActivity.goalProgressBar.getMax());
    }

    @Test
    public void tapOutsideEveryBalloonChangesNothing() throws InterruptedException {
        Play.startGame();
        // With no kept balloon, every balloon at (1, 1) is first moved off screen, so the tap hits
        // nothing.
        tapClear(null, 1, 1);
        assertEquals(0, MainActivity.totalPoint);
        assertEquals(0, MainActivity.exp);
    }

    @Test
    public void progressIsSavedEveryFewSeconds() throws InterruptedException {
        Play.startGame();
        // Sets the statics directly; the save loop writes whatever they hold at its next pass.
        MainActivity.level = 4;
        MainActivity.exp = 6;
        MainActivity.totalPoint = 90;
        // Waits for the total to reach its file, then expects the level and exp files to hold the
        // values set alongside it.
        Play.runUntil(() -> Integer.valueOf(90).equals(ObjectStorage.readObject(context, "totalPoint.dat")), 5000);
        assertEquals(4, ObjectStorage.readObject(context, "level.dat"));
        assertEquals(6, ObjectStorage.readObject(context, "exp.dat"));
    }

    @Test
    public void leavingTheGamePausesMusicAndDrawingAndComingBackResumes() throws InterruptedException {
        Play.startGame();
        MainSurfaceView view = MainActivity.surfaceView;
        int track = shadowOf(view.musicPlayer).getSourceResId();
        assertTrue(track == R.raw.bgm_0 || track == R.raw.bgm_1);
        assertTrue(view.musicPlayer.isLooping() && view.musicPlayer.isPlaying());
        // Pausing the activity and destroying the surface is what leaving the app does on a
        // device.
        Play.game.pause();
        view.surfaceDestroyed(Play.display);
        assertFalse(view.musicPlayer.isPlaying());
        Thread.sleep(100);
        // After 100 ms for drawing to stop, the frame count must not move during a further 200 ms.
        int frames = Play.display.frames;
        Thread.sleep(200);
        assertEquals(frames, Play.display.frames);
        // Resuming the activity and recreating the surface must restart both the music and
        // drawing.
        Play.game.resume();
        view.surfaceCreated(Play.display);
        assertTrue(view.musicPlayer.isPlaying());
        // The new surface gets one render thread; the old one has ended.
        Play.runUntil(() -> Play.display.frames > frames + 5 && Play.gameThreads().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(MainSurfaceView.class.getName()) && f.getMethodName().equals("run"))).count() == 1, 5000);
    }

    /** Back in the game; the host pauses the game and opens the pause screen from the recorded intent. */
    private static PauseActivity openPause() {
        Play.game.get().onBackPressed();
        Play.game.pause();
        // Builds the pause screen from the intent the game recorded when back was pressed.
        return Robolectric.buildActivity(PauseActivity.class, shadowOf(Play.game.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void backOpensPauseScreenThatResumesOrExits() throws InterruptedException {
        Play.startGame();
        MainSurfaceView view = MainActivity.surfaceView;
        PauseActivity pause = openPause();
        // The small banner now sits in the pause screen's container.
        assertSame(pause.findViewById(R.id.pause_ad_container), IntroActivity.adBannerSmart.getParent());
        pause.findViewById(R.id.resumeButton).performClick();
        assertTrue(pause.isFinishing());
        // Robolectric does not bring the host back on its own after the pause screen finishes, so
        // the test resumes it.
        Play.game.resume();
        assertTrue(view.musicPlayer.isPlaying() && !view.isPaused);

        // A second pause screen checks that the banner is taken out of the first screen's
        // container and placed in the new one.
        pause = openPause();
        assertSame(pause.findViewById(R.id.pause_ad_container), IntroActivity.adBannerSmart.getParent());
        pause.findViewById(R.id.exitButton).performClick();
        assertFalse(MainActivity.gameRunning);
        assertFalse(view.musicPlayer.isPlaying());
        assertTrue(pause.isFinishing());
        // After Exit, no game thread may still be running within 5 s.
        Play.runUntil(() -> Play.gameThreads().stream().noneMatch(t -> t.getState() == Thread.State.RUNNABLE), 5000);
    }
}
