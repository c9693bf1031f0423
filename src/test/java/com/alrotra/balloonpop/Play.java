package com.alrotra.balloonpop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the game with Robolectric as its host, doing only the part of a phone that Robolectric
 * leaves undone: media info for MediaPlayer, opening the started activity, and a display for the
 * game surface. Run with {@code mvn -q test -Dtest=Play [-Dtaps="x,y x,y"]}. The tests use the same
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    static ActivityController<IntroActivity> intro;
    static ActivityController<MainActivity> game;
    static Display display;

    /** A display for the game surface: its canvas draws on a Bitmap, handed out about 60 times a second. */
    static class Display implements SurfaceHolder {
        final Bitmap frame;
        final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        long nextFrame;
        volatile int frames;

        Display(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            long wait = nextFrame - System.currentTimeMillis();
            try {
                if (wait > 0) Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            nextFrame = System.currentTimeMillis() + 16;
            return new Canvas(frame);
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }

        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
    }

    /** Runs the main thread's due work, in steps of a frame, until the condition holds. */
    static void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
    }

    /** Launches the intro screen as the launcher does: media info in place, the intro shown. */
    static IntroActivity launchIntro() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        intro = Robolectric.buildActivity(IntroActivity.class).setup();
        return intro.get();
    }

    /** Lets the intro's second pass, opens the game from the intent it sent and gives it a display. */
    static MainActivity openGame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game = Robolectric.buildActivity(MainActivity.class, shadowOf(intro.get()).getNextStartedActivity()).setup();
        MainSurfaceView view = MainActivity.surfaceView;
        runUntil(() -> view.getWidth() > 0, 5000);
        display = new Display(view.getWidth(), view.getHeight());
        try {
            java.lang.reflect.Field holder = MainSurfaceView.class.getDeclaredField("holder");
            holder.setAccessible(true);
            holder.set(view, display);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.surfaceCreated(display);
        view.surfaceChanged(display, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return game.get();
    }

    /** Launches the game and runs it until the loading overlay is gone and balloons are drawn. */
    static MainActivity startGame() throws InterruptedException {
        launchIntro();
        MainActivity activity = openGame();
        runUntil(() -> MainActivity.loadingLayout.getVisibility() != View.VISIBLE && display.frames > 0, 20000);
        return activity;
    }

    static void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MainActivity.surfaceView.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        MainActivity.surfaceView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The game's own threads (save, network, render, image loading). */
    static List<Thread> gameThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(Play.class.getPackage().getName())) {
                    threads.add(thread.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    /** Ends the game's loops, waits for its threads and resets the values that outlive a test. */
    static void endGame() throws InterruptedException {
        MainActivity.gameRunning = false;
        for (List<Thread> threads; !(threads = gameThreads()).isEmpty(); Thread.sleep(50)) {
            for (Thread thread : threads) thread.interrupt();
        }
        MainActivity.level = 1;
        MainActivity.exp = 0;
        MainActivity.totalPoint = 0;
        IntroActivity.adLoadCount = 0;
    }

    @Test
    public void play() throws Exception {
        startGame();
        runUntil(() -> display.frames > 180, 20000);
        String taps = System.getProperty("taps", "").trim();
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            String[] xy = tap.split(",");
            tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            runUntil(() -> true, 0);
            int frame = display.frames;
            runUntil(() -> display.frames > frame + 10, 5000);
        }
        MainActivity.gameRunning = false;
        Thread.sleep(100);
        System.out.println("level: " + MainActivity.levelTextView.getText());
        System.out.println("goal: " + MainActivity.goalTextView.getText());
        System.out.println("score: " + MainActivity.totalPoint);
        Bitmap shot = display.frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shot);
        View bar = (View) MainActivity.levelTextView.getParent();
        canvas.translate(bar.getLeft(), bar.getTop());
        bar.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/play.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/play.png");
        endGame();
    }
}
