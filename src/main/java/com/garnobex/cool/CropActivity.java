/*
 * Lets the user rotate, mirror and crop an image handed in by URI, then writes the chosen region
 * as a JPEG file in the cache directory and returns its path as the activity result. onCreate
 * decodes the image into the bitmap field, and setupCropView pushes the crop ratio and that bitmap
 * into the CropView. Each rotate or flip button replaces the bitmap with a transformed copy and
 * calls setupCropView again. The crop button cuts the CropView's rectangle out of the current
 * bitmap. Each of the four edit buttons also advances an interstitial counter kept on the
 * AdManager object, and the banner stays hidden until the handler gets its ready message.
 */
package com.garnobex.cool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.crop.CropView;
import com.garnobex.helper.BitmapDecoder;
import com.garnobex.helper.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class CropActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Holds the ad counters, the design width and height used for sizing, and the array whose
     * first two entries serve as the intent extra keys here.
     */
    AdManager appAdManager;
    FrameLayout adBar;
    LinearLayout bottomFrame;
    private Toolbar toolbar;
    ImageView divider1, divider2, divider3;
    LinearLayout leftButton, rightButton, flipHButton, flipVButton;
    ImageView leftIcon, rightIcon, flipHIcon, flipVIcon;
    TextView leftText, rightText, flipHText, flipVText;
    /**
     * The current edited image; every rotate and flip swaps in a new bitmap, and the crop reads
     * whichever one is current.
     */
    Bitmap bitmap;
    CropView cropView;
    Button cropButton;
    FrameLayout imageFrame;
    /**
     * Read once in onCreate and reused after every edit, so a 0 ratio is recomputed per edit: a
     * 1200x800 image gives 1.5, and after one rotation to 800x1200 it gives about 0.667.
     */
    float cropRatio;
    Handler handler;

    public CropActivity() {
        // Fetched in the constructor so the field is set before onCreate first uses it.
        appAdManager = AdManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.crop_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appAdManager.showInterstitial(getApplicationContext(), true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        // If the intent has no extras, getExtras() returns null and the call throws; the catch
        // leaves bitmap null, so the screen finishes. A missing key in a present Bundle makes
        // getFloat return 0.
        try {
            cropRatio = getIntent().getExtras().getFloat(appAdManager.fbPlacementIds[0]);
            Uri imageUri = getIntent().getData();
            int size = 1200;
            bitmap = BitmapDecoder.decodeUri(getContentResolver(), imageUri, size);
            setupCropView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An image that could not be read leaves nothing to rotate, flip or crop, so the screen
        // closes with no result.
        if (bitmap == null)
            finish();
        // finish() does not return early, so this setup still runs; adBar is already bound because
        // bindViews runs before the try. Returning false lets the message go on to the Handler's
        // default handling.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                // 123 is sent once the banner is ready to be shown
                if (message.what == 123) {
                    adBar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        adBar.setVisibility(View.GONE);
        appAdManager.loadBanner(getApplicationContext(), adBar, handler);
    }

    private void setupCropView() {
        float ratio = cropRatio;
        // A ratio of 0 means the crop keeps the image's own aspect ratio
        if (ratio == 0)
            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        cropView.setRatio(ratio);
        cropView.setImage(bitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the parent's onBackPressed rather than this class's override, so the
                // interstitial below is requested once, not twice.
                super.onBackPressed();
                appAdManager.showInterstitial(getApplicationContext(), false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appAdManager.showInterstitial(getApplicationContext(), false);
    }

    /**
     * Must run before setupCropView and applyLayoutSizes, which both use these fields; this
     * activity is the one click listener for all five buttons.
     */
    private void bindViews() {
        cropButton = (Button) findViewById(R.id.crop);
        imageFrame = (FrameLayout) findViewById(R.id.image_frame);
        cropView = (CropView) findViewById(R.id.cropimageview);
        adBar = (FrameLayout) findViewById(R.id.adbar);
        bottomFrame = (LinearLayout) findViewById(R.id.bottom_frame);

        divider1 = (ImageView) findViewById(R.id.line0);
        divider2 = (ImageView) findViewById(R.id.line00);
        divider3 = (ImageView) findViewById(R.id.line000);

        leftButton = (LinearLayout) findViewById(R.id.left_btn);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftText = (TextView) findViewById(R.id.left_text);

        rightButton = (LinearLayout) findViewById(R.id.right_btn);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        rightText = (TextView) findViewById(R.id.right_text);

        flipHButton = (LinearLayout) findViewById(R.id.fliph_btn);
        flipHIcon = (ImageView) findViewById(R.id.fliph_icon);
        flipHText = (TextView) findViewById(R.id.fliph_text);

        flipVButton = (LinearLayout) findViewById(R.id.flipv_btn);
        flipVIcon = (ImageView) findViewById(R.id.flipv_icon);
        flipVText = (TextView) findViewById(R.id.flipv_text);

        cropButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        flipHButton.setOnClickListener(this);
        flipVButton.setOnClickListener(this);

        applyLayoutSizes();
    }

    private void applyLayoutSizes() {
        // Sizes scale from a 720x1280 reference, multiplying before dividing so small screens
        // don't round to 0. With designWidth 1080, icons are 1080*100/720 = 150 px, text is
        // 1080*25/720 = 37 px (37.5 truncated), and dividers are 3 px.
        int frameSize = appAdManager.designHeight * 100 / 1280;
        int titleSize = appAdManager.designHeight * 80 / 1280;
        int dividerW = appAdManager.designWidth * 2 / 720;

        // One params object is shared by all three dividers, so they always match.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerW,
                LinearLayout.LayoutParams.MATCH_PARENT);

        divider1.setLayoutParams(dividerParams);
        divider2.setLayoutParams(dividerParams);
        divider3.setLayoutParams(dividerParams);

        LinearLayout.LayoutParams imageFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        imageFrame.setLayoutParams(imageFrameParams);

        int iconSize = appAdManager.designWidth * 100 / 720;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        leftIcon.setLayoutParams(iconParams);
        rightIcon.setLayoutParams(iconParams);
        flipHIcon.setLayoutParams(iconParams);
        flipVIcon.setLayoutParams(iconParams);

        // COMPLEX_UNIT_PX makes the computed number a raw pixel size rather than sp.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appAdManager.designWidth * 25 / 720);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appAdManager.designWidth * 25 / 720);
        flipHText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appAdManager.designWidth * 25 / 720);
        flipVText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appAdManager.designWidth * 25 / 720);
    }

    @Override
    public void onClick(View v) {
        // Cropping does not count toward the interstitial; only the four edit buttons do.
        if (v == cropButton) {
            saveCroppedImage();
        } else if (v == leftButton) {
            countAdClick();
            rotateLeft();
        } else if (v == rightButton) {
            countAdClick();
            rotateRight();
        } else if (v == flipHButton) {
            countAdClick();
            flipBitmap(false);
        } else if (v == flipVButton) {
            countAdClick();
            flipBitmap(true);
        }
    }

    private void saveCroppedImage() {
        try {
            RectF cropRect = cropView.getCropRect();
            // The crop rectangle is truncated to whole pixels; a rectangle reaching past the
            // bitmap makes createBitmap throw, the catch below says so, and the activity stays
            // open with no result set.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top,
                    (int) cropRect.width(), (int) cropRect.height());
            // The file is only named here; opening the FileOutputStream creates it.
            File cropFile = createUniqueFile(MyApplication.getInstance().getPreferredCacheDir());

            FileOutputStream out = new FileOutputStream(cropFile);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            String path = cropFile.getPath();

            Intent resultIntent = new Intent();
            // On success the caller gets RESULT_OK and the file path; on any failure no result is
            // set here.
            resultIntent.putExtra(appAdManager.fbPlacementIds[1], path);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry! The photo could not be cropped. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws random UUID names until one doesn't exist in the directory, then returns that File
     * without creating it.
     */
    public File createUniqueFile(File directory) {
        File uniqueFile;
        do {
            String fileName = UUID.randomUUID().toString();
            uniqueFile = new File(directory, fileName);
        } while (uniqueFile.exists());
        return uniqueFile;
    }

    private void rotateLeft() {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        // A 90-degree turn swaps width and height (1200x800 becomes 800x1200); true asks for
        // filtered sampling.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setupCropView();
    }

    private void flipBitmap(boolean isVertical) {
        Bitmap sourceBitmap = bitmap;
        Matrix matrix = new Matrix();
        if (isVertical) {
            // A -1 scale on y mirrors top to bottom, and on x mirrors left to right; the output
            // keeps the source's width and height.
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }
        bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                true);
        setupCropView();
    }

    private void rotateRight() {
        Matrix matrix = new Matrix();
        // The same as rotateLeft with the opposite angle: the dimensions swap and the crop view is
        // reset.
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setupCropView();
    }

    // Shows an interstitial once the number of edits passes the configured interval
    private void countAdClick() {
        // The count lives on the AdManager object rather than on this activity. Because the test
        // is "greater than", an interval of 3 shows the ad on the 4th edit, and the count then
        // restarts at 0.
        appAdManager.adCount++;
        int adInterval = appAdManager.adInterval;
        if (appAdManager.adCount > adInterval) {
            appAdManager.adCount = 0;
            appAdManager.showInterstitial(getApplicationContext(), false);
        }
    }
}
