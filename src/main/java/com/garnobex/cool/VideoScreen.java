/*
 * Asks the user to watch a rewarded video and returns the outcome to its caller as the activity
 * result. onCreate starts loading the video at once and lays out the exit layout as a two-button
 * prompt, scaled from the screen size SPlash stores in AdManager. Watch shows the video if it is
 * ready, or starts loadRewardAd, which checks once a second and gives up after nine checks. Close
 * returns RESULT_CANCELED, while the rewarded callback returns RESULT_OK.
 */
package com.garnobex.cool;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.helper.LoadingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class VideoScreen extends Activity {
    /**
     * Instance from MobileAds; its listener is attached before the first load.
     */
    RewardedVideoAd rewardAd;
    LoadingDialog progressHelper;
    /**
     * The one pending check, kept so it can be cancelled before a new one starts.
     */
    CountDownTimer retryTimer;
    AdManager appConfig = AdManager.getInstance();
    /**
     * Counts finished one-second checks since the last Watch tap; loadRewardAd gives up once it
     * passes 8.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        // rewardListener is a field set when the object is built, so it already exists when
        // onCreate runs.
        rewardAd.setRewardedVideoAdListener(rewardListener);

        // Starting the load here gives the video time to become ready before the first Watch tap.
        rewardAd.loadAd(getResources().getString(R.string.google_video), new AdRequest.Builder().build());

        progressHelper = new LoadingDialog(this);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_linear);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_linear);
        final TextView exit = (TextView) findViewById(R.id.exit);
        TextView rate = (TextView) findViewById(R.id.rate);
        final TextView later = (TextView) findViewById(R.id.later);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 45 / 720);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 35 / 720);
        exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);
        rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);
        later.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, appConfig.designHeight * 100 / 1280);
        lparam.bottomMargin = appConfig.designHeight * 15 / 1280;
        title.setLayoutParams(lparam);

        // Unlike the splash dialog, the button row here has a fixed height of 100/1280 of the
        // screen height.
        LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams(appConfig.designWidth * 670 / 720, appConfig.designHeight * 100 / 1280);
        lparam2.bottomMargin = appConfig.designHeight * 15 / 1280;
        lparam2.topMargin = appConfig.designHeight * 55 / 1280;
        buttonLayout.setLayoutParams(lparam2);

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        exit.setLayoutParams(lllp);
        later.setLayoutParams(lllp);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        llp.rightMargin = appConfig.designWidth * 20 / 720;
        rate.setLayoutParams(llp);

        FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ff.leftMargin = appConfig.designWidth * 10 / 720;
        ff.rightMargin = appConfig.designWidth * 10 / 720;
        mainLayout.setLayoutParams(ff);

        // GONE drops its slot, so Watch and Close share the row; its empty listener below cannot
        // fire while it is hidden.
        exit.setVisibility(View.GONE);
        title.setText("Unlock Effect!");
        desc.setText("Watch video to unlock this Awesome effect.");
        rate.setText("Watch");
        later.setText("Close");

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, Watch only shows a toast. If the video is loaded, it is shown
                // at once. Otherwise a new load is asked for, the loading dialog shows and
                // polling restarts from zero tries.
                if (appConfig.isNetworkConnected(getApplicationContext())) {
                    if (rewardAd.isLoaded())
                        rewardAd.show();
                    else {
                        rewardAd.loadAd(getResources().getString(R.string.google_video), new AdRequest.Builder().build());
                        progressHelper.show();
                        retryCount = 0;
                        loadRewardAd();
                    }
                } else
                    Toast.makeText(VideoScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

        }

        // The only callback with a body: the reward ends the screen with RESULT_OK. A failed load
        // is noticed only when loadRewardAd's checks run out.
        @Override
        public void onRewarded(RewardItem rewardItem) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    // Polls once a second until the reward video is ready, giving up after a few tries
    void loadRewardAd() {
        cancelRetryTimer();
        // A single 1000 ms run with a 1000 ms interval, so onFinish fires once after about a
        // second and onTick does nothing.
        retryTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Trace: from 0, checks 1 to 8 find no video and start a new timer. Check 9 makes
                // retryCount 9, which is over 8, so the dialog is hidden and the toast shown about
                // nine seconds after the tap.
                retryCount++;
                if (rewardAd.isLoaded()) {
                    cancelRetryTimer();
                    try {
                        // A failure to hide is swallowed so the video is still shown.
                        progressHelper.hide();
                    } catch (Exception e) {
                    }
                    rewardAd.show();
                } else {
                    if (retryCount > 8) {
                        try {
                            progressHelper.hide();
                        } catch (Exception e) {
                        }
                        Toast.makeText(VideoScreen.this, "Sorry! No video available. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                    else
                        loadRewardAd();
                }
            }
        }.start();
    }

    /**
     * Cancelling and nulling the old timer first means repeated Watch taps leave at most one timer
     * counting.
     */
    private void cancelRetryTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }
}
