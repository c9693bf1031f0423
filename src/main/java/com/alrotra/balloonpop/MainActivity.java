/*
 * Hosts the game screen. onCreate marks the game as running and runs StartupTask, which restores
 * level, exp and totalPoint from saved files, binds layout views to static fields and moves the
 * intro's banner into the ad container. It then fills in the level display and starts two
 * background loops. One loop saves the three values every 1.5 seconds; the other shows or hides
 * the ad container by network state every minute. Both loops stop once gameRunning is false.
 * onPause and onResume pause and resume the surface view and its music while the game runs.
 */
package com.alrotra.balloonpop;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends Activity {
    FrameLayout adContainer;
    /**
     * Marked volatile so the background loops see changes made on other threads; each loop keeps
     * running while this stays true.
     */
    static volatile boolean gameRunning;
    /**
     * Used when no saved level file exists; the exp goal for a level is level * 10.
     */
    static int level = 1;
    static int exp;
    static int totalPoint;
    static LinearLayout loadingLayout;
    static TextView levelTextView;
    static TextView goalTextView;
    static ProgressBar goalProgressBar;
    static MainSurfaceView surfaceView;

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the pause screen instead of leaving, and this activity stays in place
        // underneath it.
        startActivity(new Intent(this, PauseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameRunning = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new StartupTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // surfaceView is static and assigned in StartupTask, so the check skips pausing when no
        // view has been bound.
        if (gameRunning && surfaceView != null) {
            surfaceView.isPaused = true;
            if (surfaceView.musicPlayer.isPlaying()) surfaceView.musicPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameRunning && surfaceView != null) {
            surfaceView.isPaused = false;
            if (!surfaceView.musicPlayer.isPlaying()) surfaceView.musicPlayer.start();
        }
    }

    /**
     * All real work runs in onPreExecute and onPostExecute on the UI thread, and doInBackground
     * does nothing, so restore, view binding and display update run in that order.
     */
    public class StartupTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            // Each value is read only if its file exists; otherwise the static default stays
            // (level 1, exp 0, totalPoint 0).
            if (ObjectStorage.fileExists(getBaseContext(), "level.dat")) level = (Integer)ObjectStorage.readObject(getBaseContext(), "level.dat");
            if (ObjectStorage.fileExists(getBaseContext(), "exp.dat")) exp = (Integer)ObjectStorage.readObject(getBaseContext(), "exp.dat");
            if (ObjectStorage.fileExists(getBaseContext(), "totalPoint.dat")) totalPoint = (Integer)ObjectStorage.readObject(getBaseContext(), "totalPoint.dat");
            setContentView(R.layout.main_activity);
            surfaceView = findViewById(R.id.mainSurfaceView);
            loadingLayout = findViewById(R.id.loading);
            levelTextView = findViewById(R.id.levelTextView); levelTextView.setTypeface(IntroActivity.font);
            goalTextView = findViewById(R.id.goalTextView); goalTextView.setTypeface(IntroActivity.font);
            goalProgressBar = findViewById(R.id.goalProgressbar);
            goalProgressBar.setProgressDrawable(getBaseContext().getResources().getDrawable(R.drawable.my_progress_bar));
            adContainer = findViewById(R.id.ad_view_container);
            // The banner may still be attached to a container from an earlier MainActivity
            // instance. A view that already has a parent cannot be added again, so it is detached
            // first.
            if (IntroActivity.adBanner != null) {
                if (IntroActivity.adBanner.getParent() != null) ((ViewGroup) IntroActivity.adBanner.getParent()).removeView(IntroActivity.adBanner);
                adContainer.addView(IntroActivity.adBanner);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            levelTextView.setText(String.format("Lv.%d", level));
            // Shows exp as a percentage of the goal level * 10; for example, level 3 with exp 12
            // gives 1200 / 30 = 40.0 %.
            goalTextView.setText(String.format("%.1f %%", (exp * 100f / (level * 10f))));
            // The maximum matches the goal, so with level 3 and exp 12 the bar shows 12 of 30.
            goalProgressBar.setMax(level * 10);
            goalProgressBar.setProgress(exp);
            goalProgressBar.setScaleY(3f);
            // 1.5초마다 파일 저장하기
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Writes all three values on every pass, changed or not. After gameRunning
                    // turns false, the loop ends only once the current sleep finishes, up to 1.5 s
                    // later.
                    while(gameRunning) {
                        ObjectStorage.writeObject(getBaseContext(), "level.dat", level);
                        ObjectStorage.writeObject(getBaseContext(), "exp.dat", exp);
                        ObjectStorage.writeObject(getBaseContext(), "totalPoint.dat", totalPoint);
                        try {
                            Thread.sleep(1500);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // 네트워크 연결 확인 후 광고 영역 표시 여부 제어
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(gameRunning) {
                        // View visibility must be changed on the UI thread, so the check is posted
                        // there from this background loop.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isNetworkConnected()) adContainer.setVisibility(View.VISIBLE);
                                else adContainer.setVisibility(View.GONE);
                            }
                        });
                        try {
                            // The network is rechecked once a minute, so a change in connectivity
                            // can take up to 60 s to show or hide the ads.
                            Thread.sleep(60000);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
}
