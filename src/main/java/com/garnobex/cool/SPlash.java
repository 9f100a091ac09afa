/*
 * Runs the splash screen that prepares the shared AdManager state, then moves on to MainActivity.
 * onCreate records the screen size and starts three interstitial loads. It sizes views against a
 * 720 by 1280 reference, decrypts an asset into the fbPlacementIds table that ResultActivity
 * reads, and starts a progress timer. The timer reaching 100 calls continueToMain, and so does
 * this activity's own interstitial when it finishes loading first. continueToMain opens
 * MainActivity when a network is connected; otherwise it shows a dialog whose only button finishes
 * the splash.
 */
package com.garnobex.cool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import crypto.StringCrypt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SPlash extends AppCompatActivity {

    ImageView logoView;
    TextView nameView, levisView;
    ProgressBar progressBar;
    Timer timer;
    /**
     * Percent shown on the bar, raised by one on each timer tick; reaching 100 triggers
     * continueToMain.
     */
    int progress = 0;
    Dialog exitDialog;
    /**
     * The singleton that other screens read; onCreate writes designWidth, designHeight, firstAdId,
     * secondAdId and fbPlacementIds on it.
     */
    AdManager appConfig = AdManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored on AdManager so that this and later screens scale from the real pixel size. Each
        // size below is width*n/720 or height*n/1280.
        appConfig.designHeight = metrics.heightPixels;
        appConfig.designWidth = metrics.widthPixels;

        appConfig.startCooldown();
        appConfig.loadGoogleInterstitial(getApplicationContext());
        appConfig.loadFbInterstitial(getApplicationContext());
        loadInterstitialAd(getApplicationContext());

        logoView = (ImageView) findViewById(R.id.logo);
        nameView = (TextView) findViewById(R.id.name);
        levisView = (TextView) findViewById(R.id.levis);
        progressBar = (ProgressBar) findViewById(R.id.customProgress);

        // Multiplying before dividing matters with ints: 300/720 alone would be 0. On a 1080-wide
        // screen the logo is 1080*300/720 = 450 px square. On a 1920-high screen the margin
        // 1920*15/1280 = 22.5 truncates to 22.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(appConfig.designWidth * 300 / 720, appConfig.designWidth * 300 / 720);
        lparam.bottomMargin = appConfig.designHeight * 15 / 1280;
        logoView.setLayoutParams(lparam);

        // Holds the banner resource string only for the first decrypt call below; it is reassigned
        // before the split loop.
        appConfig.secondAdId = getResources().getString(R.string.google_banner);

        FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(appConfig.designWidth * 650 / 720, appConfig.designHeight * 20 / 1280, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ff.bottomMargin = appConfig.designHeight * 25 / 1280;
        progressBar.setLayoutParams(ff);

        try {
            // Passes secondAdId as the first argument and the asset text as the second. On failure
            // the trace is printed and firstAdId keeps whatever value it had.
            appConfig.firstAdId = StringCrypt.decrypt(appConfig.secondAdId, readAssetText(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here secondAdId holds the interstitial resource string, the first argument for
        // every piece below, and it keeps that value after onCreate.
        appConfig.secondAdId = getResources().getString(R.string.google_interstitial);

        try {
            // split treats the s8 resource as a regex, and each piece is decrypted into the same
            // index of a fresh fbPlacementIds. A null firstAdId throws before the array is
            // replaced. A failing piece stops the loop and leaves that slot and the later ones
            // null.
            String[] ids = appConfig.firstAdId.split(getResources().getString(R.string.s8));
            appConfig.fbPlacementIds = new String[ids.length];

            for (int in = 0; in < ids.length; in++) {
                String s = ids[in];
                String s2 = StringCrypt.decrypt(appConfig.secondAdId, s);
                appConfig.fbPlacementIds[in] = s2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 35 / 720);
        levisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 30 / 720);

        progressBar.setMax(100);
        progressBar.setProgress(progress);
        timer = new Timer();
        // Ticks every 60 ms after a 60 ms delay on the Timer's own thread and posts each step to
        // the UI thread, which owns the views. There are 100 increments plus the tick that sees
        // 100, so about 101*60 = 6060 ms pass before continueToMain.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress >= 100) {
                            // Cancelled before moving on so no further ticks reach continueToMain
                            // from this path.
                            timer.cancel();
                            continueToMain();
                        } else {
                            progress++;
                            progressBar.setProgress(progress);
                        }
                    }
                });
            }
        }, 60, 60);
    }

    /**
     * Called from the timer and from the interstitial's onAdLoaded; whichever comes first usually
     * finishes the splash.
     */
    private void continueToMain() {
        if (appConfig.isNetworkConnected(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            SPlash.this.finish();
        }
        else showNoInternetDialog();
    }

    /**
     * Empty body swallows Back, so the splash ends only through continueToMain or the dialog's OK.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads an interstitial owned by this activity, separate from the two AdManager loads started
     * beside it; errors in creating or loading it are ignored.
     */
    public void loadInterstitialAd(final Context context) {

        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context, getResources().getString(R.string.fb_interstitial));
            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    // Show the ad
                    try {
                        // If the timer has already moved on, finish() makes isFinishing true and
                        // the ad is not shown. Otherwise the timer stops, MainActivity is started
                        // and the splash finished, and then the ad is shown.
                        if (!isFinishing()) {
                            if (timer != null)
                                timer.cancel();
                            continueToMain();
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            interstitialAd.loadAd();

        } catch (Exception ignored) {
        }
    }

    /**
     * Sizes the buffer from available() and does one read, so it relies on that call returning the
     * whole asset at once. The bytes are decoded as UTF-8. On IOException the trace is printed and
     * the initial text is returned.
     */
    public String readAssetText(Context context) {
        String text = "";
        try {
            InputStream is = context.getAssets().open("files/mxpro");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // byte buffer into a string
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Built once and kept in exitDialog, so later calls only show it again.
     */
    private void showNoInternetDialog() {
        if (exitDialog == null) {
            exitDialog = new Dialog(SPlash.this, R.style.Theme_Transparent);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exit);
            // Back and a touch outside leave it showing: the timer has stopped and the splash
            // ignores Back, so OK is the way out.
            exitDialog.setCancelable(false);

            LinearLayout mainLayout = (LinearLayout) exitDialog.findViewById(R.id.main_linear);
            TextView title = (TextView) exitDialog.findViewById(R.id.title);
            TextView desc = (TextView) exitDialog.findViewById(R.id.desc);
            LinearLayout buttonLayout = (LinearLayout) exitDialog.findViewById(R.id.button_linear);
            final TextView exit = (TextView) exitDialog.findViewById(R.id.exit);
            TextView rate = (TextView) exitDialog.findViewById(R.id.rate);
            final TextView later = (TextView) exitDialog.findViewById(R.id.later);

            // Reuses the exit layout, with text sizes and margins scaled from the stored screen
            // size like the splash views.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 45 / 720);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 35 / 720);
            exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);
            rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);
            later.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth * 33 / 720);

            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, appConfig.designHeight * 100 / 1280);
            lparam.bottomMargin = appConfig.designHeight * 15 / 1280;
            title.setLayoutParams(lparam);

            LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams(appConfig.designWidth * 670 / 720, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparam2.bottomMargin = appConfig.designHeight * 15 / 1280;
            lparam2.topMargin = appConfig.designHeight * 55 / 1280;
            buttonLayout.setLayoutParams(lparam2);

            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            exit.setLayoutParams(lllp);
            later.setLayoutParams(lllp);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            llp.rightMargin = appConfig.designWidth * 20 / 720;
            llp.leftMargin = appConfig.designWidth * 20 / 720;
            rate.setLayoutParams(llp);

            FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ff.leftMargin = appConfig.designWidth * 10 / 720;
            ff.rightMargin = appConfig.designWidth * 10 / 720;
            mainLayout.setLayoutParams(ff);

            desc.setPadding(appConfig.designWidth * 7 / 720, 0, appConfig.designWidth * 7 / 720, 0);

            title.setText("No Internet Connection");
            desc.setText("It looks like your internet connection is off. Please turn it on and try again");
            later.setText("OK");
            // INVISIBLE rather than GONE keeps all three weighted slots, so OK stays in its own
            // third of the row instead of stretching across it.
            exit.setVisibility(View.INVISIBLE);
            rate.setVisibility(View.INVISIBLE);

            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null && exitDialog.isShowing())
                        exitDialog.dismiss();
                    // Dismissed before finish so the dialog window is not left attached to a
                    // finished activity.
                    finish();
                }
            });
        }

        try {
            // Shows only while the activity is alive and the dialog is not already up; a failure
            // to show is swallowed.
            if (!isFinishing() && exitDialog != null && !exitDialog.isShowing())
                exitDialog.show();
        } catch (Exception e) {
        }
    }
}
