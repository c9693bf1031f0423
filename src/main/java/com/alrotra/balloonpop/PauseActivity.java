package com.alrotra.balloonpop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Opened by back in the game. Resume, or back, returns to MainActivity, whose onResume restarts
 * the music and the drawing; Exit ends the game.
 */
public class PauseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pause_activity);
        FrameLayout adContainer = findViewById(R.id.pause_ad_container);
        if (IntroActivity.adBannerSmart != null) {
            // The shared banner may still sit in an earlier pause screen's container.
            if (IntroActivity.adBannerSmart.getParent() != null) ((ViewGroup) IntroActivity.adBannerSmart.getParent()).removeView(IntroActivity.adBannerSmart);
            adContainer.addView(IntroActivity.adBannerSmart);
        }
        findViewById(R.id.resumeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the save, network and render loops; onPause leaves the music alone once
                // gameRunning is false, so it is stopped here.
                MainActivity.gameRunning = false;
                MainActivity.surfaceView.musicPlayer.stop();
                finishAffinity();
            }
        });
    }
}
