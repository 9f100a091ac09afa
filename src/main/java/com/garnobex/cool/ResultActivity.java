/*
 * Shows one result image whose URL is taken from a JSON string passed in the launching intent, and
 * lets the user save that image to the public Pictures folder and share it. onCreate wires the
 * views and ad banners, then calls loadResult. loadResult picks the URL and sends it either to a
 * WebView, when the URL ends with a configured suffix, or to an ImageView through Glide; it also
 * sets fileExtension for a later save. The save button runs DownloadTask, which writes the file
 * off the UI thread and records its path in savedFilePath. On success it swaps the save button for
 * the share button and opens a share chooser. Every JSON key and the suffix come from
 * fbPlacementIds in the shared AdManager singleton, which SPlash fills from decrypted asset text.
 */
package com.garnobex.cool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.garnobex.helper.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Set by loadResult from the intent JSON and read again by DownloadTask as the download
     * source; it stays null if none of the three candidate keys is present.
     */
    String imageUrl;
    ImageView imageView, saveButton, shareButton;
    WebView webView;
    /**
     * fileExtension is chosen by loadResult to match the display path and becomes the suffix of
     * the saved name. savedFilePath is written by downloadImage and read by both share intents and
     * the media scan.
     */
    String fileExtension = "jpg", savedFilePath;
    LoadingDialog progressHelper;
    AdManager appConfig = AdManager.getInstance();
    /**
     * Flags the gif WebViewClient uses to tell a page that finished on its own from one being
     * replaced by a redirect, so the progress bar hides only after the last page.
     */
    boolean firstPageLoad = true, redirected = false;
    ProgressBar progressBar;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.result);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Entry passes true; both ways back out of this screen pass false.
        appConfig.showInterstitial(getApplicationContext(), true);

        progressHelper = new LoadingDialog(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.imageView);
        webView = (WebView) findViewById(R.id.webview);
        saveButton = (ImageView) findViewById(R.id.save);
        shareButton = (ImageView) findViewById(R.id.share);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        adContainer = (FrameLayout) findViewById(R.id.adbar);

        com.b.a.a.a.c.a_2 loadingDrawable = new com.b.a.a.a.c.a_2();
        progressBar.setIndeterminateDrawable(loadingDrawable);

        FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.ad_bar_facebook);
        // A failure to create or load this banner is printed and ignored, so the screen still
        // opens without it.
        try {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            bannerContainer.addView(adView);
            adView.loadAd();
        }
        catch (Exception e)
        {e.printStackTrace();}

        appConfig.loadBanner(getApplicationContext(), adContainer, new Handler());

        // Runs only after every view is found, since it toggles progressBar, webView and
        // imageView.
        loadResult();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is not passed in; downloadImage reads it from the imageUrl field that
                // loadResult set.
                new DownloadTask().execute(new String[0]);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the store link as text and the last saved file as the stream.
                // savedFilePath is set only by downloadImage, and onDownloadFinished is what makes
                // this button visible.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/text");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                String urlToShare = "file:///"+savedFilePath;
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(urlToShare));
                startActivity(Intent.createChooser(shareIntent, "Share Image by..."));
            }
        });
    }

    /**
     * Any missing key, bad JSON, missing extra or unfilled fbPlacementIds throws and lands in the
     * catch at the end, which prints the trace and leaves the views as the layout set them.
     */
    private void loadResult() {
        try
        {
            // Parses the extra named by fbPlacementIds[3], then walks two nested objects, under
            // keys [25] and then [26].
            JSONObject json = new JSONObject(getIntent().getExtras().getString(appConfig.fbPlacementIds[3]));
            JSONObject object = json.getJSONObject(appConfig.fbPlacementIds[25]).getJSONObject(appConfig.fbPlacementIds[26]);
            // Keys [27], [28] and [29] are tried in that order and the first present wins; the
            // string under [23] inside it is the URL. If none is present, imageUrl stays null,
            // endsWith throws and nothing loads.
            if (object.has(appConfig.fbPlacementIds[27]))
                imageUrl = object.getJSONObject(appConfig.fbPlacementIds[27]).getString(appConfig.fbPlacementIds[23]);
            else if (object.has(appConfig.fbPlacementIds[28]))
                imageUrl = object.getJSONObject(appConfig.fbPlacementIds[28]).getString(appConfig.fbPlacementIds[23]);
            else if (object.has(appConfig.fbPlacementIds[29]))
                imageUrl = object.getJSONObject(appConfig.fbPlacementIds[29]).getString(appConfig.fbPlacementIds[23]);

            // The suffix test decides both the display path and the saved extension: a match goes
            // to the WebView and later saves as .gif, anything else goes to Glide and saves as
            // .jpg.
            if (imageUrl.endsWith(appConfig.fbPlacementIds[16])) {
                fileExtension = "gif";
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                WebSettings settings = webView.getSettings();
                // Wide viewport plus overview mode zoom the page out so it fits the view width.
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // A request that comes after the first page has started counts as a
                        // redirect, so onPageFinished for the page being left will not hide the
                        // spinner.
                        if (!firstPageLoad)
                            redirected = true;
                        firstPageLoad = false;
                        try {
                            // Every navigation is loaded in this same WebView; returning true
                            // tells the WebView the request was handled here.
                            webView.loadUrl(request.getUrl().toString());
                        }
                        catch (Exception e)
                        {e.printStackTrace();}

                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        firstPageLoad = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Trace without a redirect: onPageStarted clears firstPageLoad;
                        // onPageFinished sees redirected false, sets firstPageLoad and hides the
                        // bar. With one redirect: the override sets redirected, and the first
                        // onPageFinished takes the else branch and clears it. The redirected
                        // page's own finish then hides the bar.
                        if (!redirected)
                            firstPageLoad = true;

                        if (firstPageLoad && !redirected)
                            progressBar.setVisibility(View.GONE);
                        else
                            redirected = false;
                    }
                });
                webView.loadUrl(imageUrl);
            }
            else {
                // Set again here so a non-matching URL saves with .jpg.
                fileExtension = "jpg";
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Loads the URL as a bitmap into imageView; the listener only hides the progress
                // bar, on success or failure.
                Glide
                        .with(getApplicationContext())
                        .load(imageUrl)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                // Returning false in both callbacks lets Glide carry on with its
                                // default handling, so the bitmap is still set into imageView.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
        catch (Exception e)
        {e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This calls super.onBackPressed directly and skips this class's override, so the
                // interstitial call is repeated here to match the Back key path.
                super.onBackPressed();
                appConfig.showInterstitial(getApplicationContext(), false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appConfig.showInterstitial(getApplicationContext(), false);
    }

    /**
     * Downloads imageUrl off the UI thread. execute passes an empty String[], so the cast in
     * doInBackground holds. The result is the saved path, or null when the download failed.
     */
    private class DownloadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden again in both branches of onDownloadFinished.
            progressHelper.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the UI thread, which is why onDownloadFinished can touch views
            // and start the chooser.
            onDownloadFinished((String) o);
        }

        protected String downloadImage(String... url) {
            // Files go to a subfolder of the public Pictures directory named by appConfig.appName.
            // The mkdirs result is not checked, so a folder that could not be made shows up as the
            // FileNotFoundException below.
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appConfig.appName);
            if (!root.exists())
                root.mkdirs();
            // The name is whole seconds since the epoch: 1234567 ms gives 1234, and with a gif URL
            // the file is "1234.gif". Two saves in the same second get the same name, and the
            // second overwrites the first because FileOutputStream truncates.
            String filename = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            filename += ("." + fileExtension);
            // The path is set before any network work; a download that throws removes what it
            // wrote and returns null, so nothing is scanned or shared.
            savedFilePath = root.getPath() + File.separator + filename;
            try {
                URL url_ = new URL(imageUrl);
                URLConnection conection = url_.openConnection();
                conection.connect();
                conection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(url_.openStream());
                     OutputStream output = new FileOutputStream(new File(savedFilePath))) {

                    // The bytes come from url_.openStream, and try-with-resources closes both
                    // streams even when a read or write throws. The loop copies 1 KB at a time
                    // until read returns -1, writing only the count bytes each read filled.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                return savedFilePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(savedFilePath).delete();
            return null;
        }

        protected void onDownloadFinished(String result) {
            super.onPostExecute(result);
            // null means downloadImage caught an IOException and deleted what it had written.
            if (result == null) {
                progressHelper.hide();
                Toast.makeText(ResultActivity.this, "Sorry! The image could not be saved. Please try again!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // API 19 and later broadcast a scan of the single file; older versions broadcast
                // ACTION_MEDIA_MOUNTED for the whole Pictures directory.
                // MediaScannerConnection.scanFile then asks for the file to be scanned in either
                // case, with a callback that does nothing.
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(savedFilePath));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                }
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savedFilePath},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
            catch (Exception e)
            {e.printStackTrace();}
            // After a save the share button replaces the save button, and the chooser opens at
            // once with the same intent the share button builds.
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            // A failure to hide the dialog is printed and does not stop the share chooser below.
            try
            {progressHelper.hide();}
            catch (Exception e)
            {e.printStackTrace();}
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/text");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            String urlToShare = "file:///"+savedFilePath;
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(urlToShare));
            startActivity(Intent.createChooser(shareIntent, "Share Image by..."));
        }
    }
}
