/*
 * Shows a fullscreen intro screen, loads a custom font from assets and starts two banner ad loads,
 * keeping the font and both banners in static fields. After one second a posted task opens
 * MainActivity and finishes this activity. MainActivity later reads the static font and moves
 * adBanner into its own container, so this screen is expected to run first. Pressing back cancels
 * the pending launch.
 */
package com.alrotra.balloonpop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class IntroActivity extends Activity  {
    /**
     * Both banners increment this on failure and in onAdLoaded, so it counts callbacks from either
     * banner, not successful loads.
     */
    static int adLoadCount = 0;
    static AdView adBanner;
    static AdView adBannerSmart;
    static Typeface font;
    Handler handler = new Handler();
    /**
     * Calling finish after startActivity removes the intro from the back stack, so backing out of
     * the game does not return here.
     */
    Runnable launchMainTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Converts the screen width from pixels to dp for adaptive banner sizing; for example, 1080 px
     * at density 3.0 gives 360 dp, sized for the current orientation.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the delayed launch so leaving during the one-second wait does not open
        // MainActivity anyway.
        handler.removeCallbacks(launchMainTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intro_activity);
        font = Typeface.createFromAsset(getAssets(), "BMJUA_ttf.ttf");

        adBanner = new AdView(this);
        adBanner.setAdUnitId(getString(R.string.banner_id));
        adBanner.setAdSize(createAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Runs on failure as well as success, so the count reaches 2 after one callback
                // from each banner whatever the outcome.
                adLoadCount++;
            }
            @Override
            public void onAdLoaded() {
                adLoadCount++;
            }
        });
        adBannerSmart = new AdView(this);
        adBannerSmart.setAdUnitId(getString(R.string.banner_id));
        adBannerSmart.setAdSize(AdSize.SMART_BANNER);
        adRequest = new AdRequest.Builder().build();
        adBannerSmart.loadAd(adRequest);
        adBannerSmart.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adLoadCount++;
            }
            @Override
            public void onAdLoaded() {
                adLoadCount++;
            }
        });

        // Replaces the field's initial handler; onBackPressed reads the same field, so it cancels
        // the task posted on this instance.
        handler = new Handler();
        // 1000 ms is how long the intro stays on screen before the game opens.
        handler.postDelayed(launchMainTask, 1000);
    }
}
