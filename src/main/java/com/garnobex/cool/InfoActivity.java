/*
 * Shows one item passed in the launching Intent: it loads a preview image, reads a JSON page
 * description and builds input rows for it (photo slots, text fields, option groups and
 * checkboxes) inside the screen's layout. A tapped photo slot goes through a storage permission
 * check to PhotoScreen, then to CropActivity, and the cropped file path comes back to that slot.
 * The create button, when the network is up, gathers every input into a map keyed by each input's
 * id, wraps it with requestUrl in a Request and sends it from SubmitTask through ContentFetcher.
 * The reply either shows its error in a Snackbar or is handed to ResultActivity. The views, their
 * model lists and the counters are filled in parse order, and later code pairs them by index, so
 * the order in which parseJsonData builds rows matters.
 */
package com.garnobex.cool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.garnobex.network.ContentFetcher;
import com.garnobex.helper.BitmapDecoder;
import com.garnobex.helper.LoadingDialog;
import com.garnobex.model.CustomTextItem;
import com.garnobex.model.EffectGroup;
import com.garnobex.model.PhotoItem;
import com.garnobex.model.Request;
import com.garnobex.model.RequestParam;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener only for createButton. Photo slots and option buttons use the
 * photoClickListener and effectClickListener fields.
 */
public class InfoActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Java runs the field initializers at the bottom of the class before this body, so photoItems,
     * the view arrays and photoClickListener already exist here. The body assigns the final
     * request codes and creates the text and option collections.
     */
    public InfoActivity() {
        REQUEST_CAPTURE = 100;
        REQUEST_PHOTO = 200;
        REQUEST_CROP = 300;
        // Twenty slots, filled at index customCount by addCustomText. Slot j pairs with
        // customTextItems.get(j) when submitRequest reads the typed text.
        customEditTexts = new EditText[20];
        customTextItems = new ArrayList<>();
        customCount = 0;
        // One EffectGroup per option group that has options. A group's position here is the first
        // number in its buttons' tags.
        hslGroups = new ArrayList<>();
        effectButtons = new ArrayList<>();
        // Handles a tap on any option button in any group. It looks the button up in effectButtons
        // and reads its group's position in hslGroups and its option from the tag set in
        // addHslGroups.
        effectClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int i = 0;
                try {
                    for (; i < effectButtons.size(); i++) {
                        if (view == effectButtons.get(i)) {
                            // tag is "<group index>_<option index>"
                            String[] tagParts = effectButtons.get(i)
                                    .getTag().toString().split("_");
                            // For the tag "2_1", j is 2 (the group's position in hslGroups) and k
                            // is 1 (the option's position in that group's options list).
                            int j = Integer.parseInt(tagParts[0]);
                            int k = Integer.parseInt(tagParts[1]);
                            // Every button whose tag starts with this group index and its
                            // underscore is reset before the tapped one is highlighted, so at most
                            // one button per group shows as selected.
                            for (int m = 0; m < effectButtons.size(); m++) {
                                if (effectButtons.get(m).getTag()
                                        .toString().startsWith(j + "_")) {
                                    effectButtons.get(m)
                                            .setBackgroundResource(R.drawable.button_deafault);
                                }
                            }
                            effectButtons.get(i)
                                    .setBackgroundResource(R.drawable.button_selected);
                            // addHslGroups adds option ids to the options list in the same order
                            // as the tag numbers, so options.get(k) is the id of the tapped
                            // button.
                            EffectGroup localEffectGroup = hslGroups.get(j);
                            localEffectGroup
                                    .setSelected(hslGroups.get(
                                            j).getOptions().get(k));
                            // The same object is written back. The change is already in place
                            // through the reference, and submitRequest later reads getSelected
                            // from it.
                            hslGroups.set(j, localEffectGroup);
                        }
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        };
    }

    /**
     * Asked for together with request code 1 when either permission is missing.
     */
    private static String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Crop ratio of the last tapped photo slot, parsed from its PhotoItem in photoClickListener (0
     * when it can't be parsed) and sent to CropActivity by startCrop.
     */
    float ratio;
    LinearLayout mainLinear;
    Toolbar toolbar;
    FrameLayout imageFrame;
    ImageView imageView;
    TextView imageText;
    HorizontalScrollView photoScroll;
    LinearLayout scrollPhoto;
    FrameLayout adBar;
    FrameLayout facebookAdBar;
    ProgressBar progressBar;
    /**
     * Read from the page object in parseJsonData.
     */
    String subtitle;
    /**
     * Raw reply text. The background thread writes it in sendRequest, and handleResponse reads it
     * on the UI thread after doInBackground has returned.
     */
    String responseJson;
    /**
     * Built by submitRequest just before SubmitTask starts. The background thread reads it from
     * here.
     */
    Request request;
    /**
     * Target address for the submission, read from the page object under entry 7.
     */
    String requestUrl;
    /**
     * Holds the generated rows in the order they are added: text rows as they appear in the JSON,
     * then every option group, then every checkbox.
     */
    LinearLayout customTextLinear;
    LinearLayout testLinear;
    /**
     * Shared AdManager instance. It supplies ad calls, the network check, the designWidth and
     * designHeight used for scaling, and the key strings in fbPlacementIds.
     */
    AdManager config = AdManager.getInstance();

    /**
     * The order matters: the layout is set before initViews looks views up, the handler exists
     * before loadBanner gets it, and parseJsonData runs last because it fills views found by
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, and (next lines) the screen is kept on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = new LoadingDialog(this);
        // Called with true on entry here and with false when leaving through back or Up.
        config.showInterstitial(getApplicationContext(), true);
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // A message with what 123 reveals the banner container. Returning false, per
        // Handler.Callback, still lets the Handler's own handleMessage run.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                if (message.what == 123) {
                    adBar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Hidden until the handler receives message 123, so an empty ad bar takes no space.
        adBar.setVisibility(View.GONE);
        config.loadBanner(getApplicationContext(), adBar, handler);
        parseJsonData();
    }

    /**
     * Finds the fixed views and sizes them. applyLayoutSizes must run after these lookups because
     * it changes imageFrame, progressBar, scrollLinear and imageText.
     */
    private void initViews() {
        mainLinear = ((LinearLayout) findViewById(R.id.main_linear));
        imageFrame = ((FrameLayout) findViewById(R.id.image_frame));
        imageView = ((ImageView) findViewById(R.id.imageView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar2));
        scrollLinear = ((LinearLayout) findViewById(R.id.scroll_linear));
        imageText = ((TextView) findViewById(R.id.image_text));
        photoScroll = ((HorizontalScrollView) findViewById(R.id.hsl_photo));
        scrollPhoto = ((LinearLayout) findViewById(R.id.scrollView_photo));
        customTextLinear = ((LinearLayout) findViewById(R.id.custom_text_linear));
        testLinear = ((LinearLayout) findViewById(R.id.test_linear));
        adBar = ((FrameLayout) findViewById(R.id.adbar));
        createButton = ((ImageView) findViewById(R.id.create));
        createButton.setOnClickListener(this);
        // Runs before the ads banner is built, so a failure there cannot leave the frame unsized.
        applyLayoutSizes();
        facebookAdBar = ((FrameLayout) findViewById(R.id.ad_bar_facebook));
        // The ads library banner is created inside try, so a failure only leaves facebookAdBar
        // empty and the rest of the screen still builds.
        try {
            AdView localAdView = new AdView(
                    this, getResources().getString(R.string.fb_banner),
                    AdSize.BANNER_HEIGHT_50);
            facebookAdBar.addView(localAdView);
            localAdView.loadAd();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Each size is a pixel value from a 720 by 1280 design, scaled by config.designWidth or
     * designHeight. Multiplication comes first, then integer division truncates: with designWidth
     * 1080 the frame width is 700*1080/720 = 1050, and with designHeight 1920 its height is
     * 340*1920/1280 = 510.
     */
    private void applyLayoutSizes() {
        int j = 700 * config.designWidth / 720;
        int k = 340 * config.designHeight / 1280;
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                j, k);
        // 10 design pixels above and below, so 15 px each when designHeight is 1920.
        frameParams.topMargin = (10 * config.designHeight / 1280);
        frameParams.bottomMargin = (10 * config.designHeight / 1280);
        imageFrame.setLayoutParams(frameParams);
        // Square spinner of 100 design pixels of height, centred in the image frame.
        int m = 100 * config.designHeight / 1280;
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                m, m, Gravity.CENTER);
        progressBar.setLayoutParams(progressParams);
        // Replaces the bar's indeterminate drawable. It is set once, before any image load shows
        // the bar.
        com.b.a.a.a.c.a_2 loadingDrawable = new com.b.a.a.a.c.a_2();
        progressBar.setIndeterminateDrawable(loadingDrawable);
        // Equal padding on all four sides, all taken from the width scale, so the border stays
        // uniform: 5*1080/720 = 7 px.
        imageFrame.setPadding(5 * config.designWidth / 720, 5 * config.designWidth
                / 720, 5 * config.designWidth / 720, 5 * config.designWidth
                / 720);
        scrollLinear.setPadding(10 * config.designWidth / 720, 0,
                10 * config.designWidth / 720, 0);
        // Raw pixels, so this text scales with the screen width and not with the font setting.
        imageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * config.designWidth / 720);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (25 * config.designHeight / 1280);
        textParams.bottomMargin = (10 * config.designHeight / 1280);
        imageText.setLayoutParams(textParams);
    }

    /**
     * Up in the toolbar behaves like back and then makes the same interstitial call as
     * onBackPressed. Every other item goes straight to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
            case android.R.id.home:
                // This is the superclass method, not this class's onBackPressed, so
                // showInterstitial runs once for an Up press.
                super.onBackPressed();
                config.showInterstitial(getApplicationContext(), false);
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        config.showInterstitial(getApplicationContext(), false);
    }

    /**
     * Two extras drive the screen: the image address under entry 2 and a JSON string under entry
     * 3. The page object sits two levels down, under entries 4 and 5. Entries of the array under
     * entry 9 are sorted by their type field (entry 10). Photo and text rows are built at once,
     * while option groups and checkboxes are collected and built after the loop, so they appear
     * below every text row. Any exception ends parsing where it happened and keeps the rows built
     * so far.
     */
    private void parseJsonData() {
        try {
            Bundle localBundle = getIntent().getExtras();
            // Runs before the JSON is parsed, so the preview starts loading even if the JSON later
            // turns out to be malformed.
            loadImage(localBundle.getString(config.fbPlacementIds[2]));
            String requestData = localBundle
                    .getString(config.fbPlacementIds[3]);
            JSONObject pageObject = new JSONObject(requestData).getJSONObject(
                    config.fbPlacementIds[4]).getJSONObject(
                    config.fbPlacementIds[5]);
            String title = pageObject.getString(config.fbPlacementIds[6]);
            // Upper-cases only the first character, so "my card" becomes "My card". An empty title
            // throws here, which stops parsing before any row is built.
            String capitalized = title.substring(0, 1).toUpperCase()
                    + title.substring(1);
            getSupportActionBar().setTitle("" + capitalized);
            requestUrl = pageObject.getString(config.fbPlacementIds[7]);
            subtitle = pageObject.getString(config.fbPlacementIds[8]);
            // Each element is one input description. Its type decides which builder handles it.
            JSONArray jsonArray = pageObject.getJSONArray(config.fbPlacementIds[9]);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject value = jsonArray.getJSONObject(i);
                String type = value
                        .getString(config.fbPlacementIds[10]);
                // A type equal to entry 11 makes a photo slot.
                if (type.equals(config.fbPlacementIds[11])) {
                    addPhotoItem(value);
                    continue;
                }

                // Either of entries 12 and 14 makes a text field.
                if (type.equals(config.fbPlacementIds[12])
                        || type.equals(config.fbPlacementIds[14])) {
                    addCustomText(value);
                    continue;
                }

                if (type.equals(config.fbPlacementIds[13])
                        || type.equals(config.fbPlacementIds[15])) {
                    // Both of these types are collected together. addHslGroups later tells them
                    // apart: entry 15 gets text buttons and the other gets icon buttons.
                    hslArray.put(value);
                    continue;
                }

                // A type matching none of the checks is skipped without a row.
                if (type.equals("checkbox")) {
                    checkArray.put(value);
                }
            }
            // Groups come before checkboxes, which fixes their order in customTextLinear.
            addHslGroups();
            addCheckBoxes();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }


    /**
     * One row per collected checkbox entry, appended to customTextLinear. checkBoxes[i] matches
     * checkArray index i, and submitRequest relies on this to pair each box with the id of the
     * same entry. The row is 80 design pixels high and the box 60 square, so 120 and 90 px when
     * designHeight is 1920.
     */
    private void addCheckBoxes() {
        try {
            // These locals shadow the mainLinear and textView-like fields inside this method only.
            // The Snackbar in handleResponse still uses the activity's mainLinear field.
            LinearLayout mainLinear;
            TextView textView;
            if (checkArray.length() > 0) {
                for (int i = 0; i < checkArray.length(); i++) {
                    JSONObject checkObject = checkArray.getJSONObject(i);
                    View view = getLayoutInflater().inflate(R.layout.check_item, null);
                    mainLinear = (LinearLayout) view.findViewById(R.id.main_linear);
                    // The slot is written before the rest of the entry is read, so if an entry
                    // throws, the loop stops with earlier rows already added.
                    checkBoxes[i] = (CheckBox) view.findViewById(R.id.check);
                    textView = (TextView) view.findViewById(R.id.heading);
                    textView.setText("" + checkObject.getString(config.fbPlacementIds[6]));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.designWidth * 30 / 720);
                    // Row height scales with screen height and the label size with screen width,
                    // like the rest of the screen.
                    int size = (config.designHeight * 80) / 1280;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
                    mainLinear.setLayoutParams(layoutParams);
                    size = (config.designHeight * 60) / 1280;
                    layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.rightMargin = (config.designWidth * 15) / 720;
                    checkBoxes[i].setLayoutParams(layoutParams);
                    // The initial state comes from entry 20, the same key that holds the default
                    // value in text and group entries. JSONObject.getBoolean also accepts the
                    // strings "true" and "false".
                    boolean checked = checkObject.getBoolean(config.fbPlacementIds[20]);
                    checkBoxes[i].setChecked(checked);
                    customTextLinear.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL suffix chooses the decoder: an address ending in entry 16 is loaded as an animated
     * GIF, anything else as a bitmap. Both branches show the spinner first and hide it in success
     * and failure alike. Returning false from each listener lets Glide go on to put the result, or
     * its error handling, into imageView.
     */
    private void loadImage(String url) {
        // A null URL throws here, and parseJsonData's catch then ends parsing.
        if (!url.endsWith(config.fbPlacementIds[16])) {
            progressBar.setVisibility(View.VISIBLE);
            // The application context ties the request to the app rather than to this activity's
            // lifecycle.
            Glide.with(getApplicationContext()).load(url).asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {

                        @Override
                        public boolean onException(Exception exception, String s,
                                         Target<Bitmap> target,
                                         boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // false means the listener does not consume the event, so Glide's
                            // normal failure handling still runs.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, String s,
                                         Target<Bitmap> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);
            return;
        }

        // Animated branch, reached only for the suffix in entry 16.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(url).asGif()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.gif.GifDrawable>() {

                    @Override
                    public boolean onException(Exception exception, String s,
                                     Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                     boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable,
                            String s,
                            Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                            boolean isFromMemoryCache,
                            boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Adds photo slot number photoCount: its image and label go into the view arrays at that
     * index, and its PhotoItem is appended to photoItems in the same order. The slot frame is a
     * square of 200 design pixels of height (300 px when designHeight is 1920), with the label
     * across its bottom.
     */
    private void addPhotoItem(JSONObject photoObject) {
        // The first photo entry reveals the heading and the horizontal strip. Later entries set
        // the same visibility again.
        imageText.setVisibility(View.VISIBLE);
        photoScroll.setVisibility(View.VISIBLE);
        View localView = getLayoutInflater().inflate(R.layout.photo_item, null);
        FrameLayout localFrameLayout = (FrameLayout) localView
                .findViewById(R.id.main_frame);
        // Both arrays have 20 slots and photoCount is the index of the next free one.
        photoViews[photoCount] = ((ImageView) localView
                .findViewById(R.id.imageView));
        photoLabels[photoCount] = ((TextView) localView
                .findViewById(R.id.text));
        photoViews[photoCount].setImageResource(R.drawable.empty_photo);
        photoLabels[photoCount].setVisibility(View.VISIBLE);
        // Width and height both come from the height scale, so the slot stays square.
        int width = 200 * config.designHeight / 1280;
        FrameLayout.LayoutParams imageLayoutParam = new FrameLayout.LayoutParams(
                width, width, Gravity.CENTER);
        imageLayoutParam.leftMargin = (5 * config.designWidth / 720);
        imageLayoutParam.rightMargin = (5 * config.designWidth / 720);
        imageLayoutParam.bottomMargin = (25 * config.designHeight / 1280);
        localFrameLayout.setLayoutParams(imageLayoutParam);
        // The label is 50 design pixels tall and pinned to the bottom centre of the slot.
        int height = 50 * config.designHeight / 1280;
        FrameLayout.LayoutParams labelLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        photoLabels[photoCount].setLayoutParams(labelLayoutParam);
        // Every slot shares one listener, which finds the slot's index by comparing the tapped
        // view against photoViews.
        photoViews[photoCount].setOnClickListener(photoClickListener);
        scrollPhoto.addView(localView);
        // The count rises before the JSON is read. A missing id, title or ratio reads as "", so
        // every slot gets its PhotoItem at the same index.
        photoCount = (1 + photoCount);
        try {
            String svgId = photoObject
                    .optString(config.fbPlacementIds[7]);
            String svgTitle = photoObject
                    .optString(config.fbPlacementIds[6]);
            String svgRatio = photoObject
                    .optString(config.fbPlacementIds[17]);
            PhotoItem localPhotoItem = new PhotoItem();
            localPhotoItem.setId(svgId);
            localPhotoItem.setTitle(svgTitle);
            localPhotoItem.setRatio(svgRatio);
            // Entry 18 is the value the code compares paths against to mean "no photo chosen yet".
            // hasPhotoSelected, getSelectedPhotoPath and submitRequest all test for it.
            localPhotoItem.setPath(config.fbPlacementIds[18]);
            photoItems.add(localPhotoItem);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Opens the photo picker at once when both storage permissions are held.
     * Otherwise it asks, and the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermissions(Activity activity) {
        // Both permissions are checked on each tap, so a permission revoked later is asked for
        // again.
        int i = ContextCompat.checkSelfPermission(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int j = ContextCompat.checkSelfPermission(activity,
                "android.permission.READ_EXTERNAL_STORAGE");
        // Both must be granted to skip the prompt.
        if ((i == PackageManager.PERMISSION_GRANTED) && (j == PackageManager.PERMISSION_GRANTED)) {
            openPhotoScreen();
            return;
        }
        // The request code 1 is not compared again in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                STORAGE_PERMISSIONS, 1);
    }

    /**
     * Called by the system with the user's answers to the prompt from checkPermissions.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // The answer for the read permission, first in STORAGE_PERMISSIONS and so first in
        // grantResults, decides whether the picker opens. An empty result, as after a cancelled
        // prompt, opens nothing.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            openPhotoScreen();
        }
    }

    /**
     * PhotoScreen's result comes back to onActivityResult under REQUEST_PHOTO, with the chosen
     * image's Uri as its data.
     */
    private void openPhotoScreen() {
        startActivityForResult(new Intent(getApplicationContext(),
                PhotoScreen.class), REQUEST_PHOTO);
    }

    /**
     * A cancelled capture, pick or crop does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crops again from the photoUri already stored, since this branch sets no new Uri.
        if (requestCode == REQUEST_CAPTURE) {
            try {
                if (resultCode == RESULT_OK) {
                    startCrop(1);
                }
            } catch (Exception localException2) {
                localException2.printStackTrace();
            }
        }

        try {
            // photoUri must be stored before startCrop, which sends it as the crop intent's data.
            if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO) {
                photoUri = data.getData();
                startCrop(2);
            }
        } catch (Exception localException1) {
            localException1.printStackTrace();
        }
        // The crop result carries the cropped file's path as an extra under entry 1, which
        // setPhotoFromPath puts into the selected slot.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CROP))
            setPhotoFromPath(data.getExtras().getString(
                    config.fbPlacementIds[1]));
    }

    /**
     * Decodes the cropped file through BitmapDecoder, passing dpToPx(120) as its size argument,
     * and puts the bitmap into the slot picked in photoClickListener. The path stored in that
     * slot's PhotoItem no longer equals entry 18, so hasPhotoSelected becomes true and
     * submitRequest sends this file.
     */
    private void setPhotoFromPath(String path) {
        try {
            Bitmap localBitmap = BitmapDecoder
                    .decodeUri(
                            getContentResolver(),
                            Uri.fromFile(new File(path)),
                            dpToPx(120));
            // selectedPhoto still holds the index set when the slot was tapped, since the picker
            // and crop screens come in between.
            photoViews[selectedPhoto].setImageBitmap(localBitmap);
            photoLabels[selectedPhoto].setText("Change Photo");
            PhotoItem localPhotoItem = photoItems
                    .get(selectedPhoto);
            // The stored path is the file that submitRequest later uploads for this slot's id.
            localPhotoItem.setPath(path);
            photoItems.set(selectedPhoto, localPhotoItem);
            return;
        } catch (Exception localException) {
            // Also reached when no slot was ever selected (index -1) or the file cannot be
            // decoded.
            Toast.makeText(this, "Oops! Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts density-independent pixels to pixels with the system display metrics, and the cast
     * truncates: 120 dp at density 3.0 gives 360 px, and at 1.5 gives 180.
     */
    public int dpToPx(int dp) {
        // Resources.getSystem() uses the device's metrics, not this activity's resources.
        return (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Opens CropActivity on the current photoUri, with the slot's ratio under entry 0. Its result
     * comes back under REQUEST_CROP.
     */
    private void startCrop(int source) {
        Intent localIntent = new Intent(getApplicationContext(),
                CropActivity.class);
        localIntent.setData(photoUri);
        // ratio is 0 when the slot's ratio text could not be parsed.
        localIntent.putExtra(config.fbPlacementIds[0], ratio);
        startActivityForResult(localIntent, REQUEST_CROP);
        // Zero animation resources, so the crop screen appears without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds one labelled text field in customTextLinear and records a CustomTextItem. The
     * EditText is stored at customCount before the JSON is read, but customCount rises only at the
     * end, so an entry with a missing key throws, adds no row or item, and leaves its slot to be
     * overwritten by the next entry. This keeps customEditTexts[j] matched with
     * customTextItems.get(j). The label is 30 design pixels wide, the input text 26, and the field
     * 60 tall.
     */
    private void addCustomText(JSONObject textObject) {
        try {
            View localView = getLayoutInflater().inflate(
                    R.layout.custom_text_list, null);
            LinearLayout localLinearLayout = (LinearLayout) localView
                    .findViewById(R.id.main_linear);
            TextView localTextView = (TextView) localView
                    .findViewById(R.id.custom_text);
            // Each row's field goes in the next slot, at index customCount.
            customEditTexts[customCount] = ((EditText) localView
                    .findViewById(R.id.custom_edittext));
            localTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    30 * config.designWidth / 720);
            customEditTexts[customCount]
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * config.designWidth / 720);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            localLayoutParams.bottomMargin = (10 * config.designHeight / 1280);
            localTextView.setLayoutParams(localLayoutParams);
            localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            localLayoutParams.bottomMargin = (25 * config.designHeight / 1280);
            localLinearLayout.setLayoutParams(localLayoutParams);
            int i = 60 * config.designHeight / 1280;
            localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, i);
            customEditTexts[customCount].setLayoutParams(localLayoutParams);
            EditText localEditText = customEditTexts[customCount];
            int j = 14 * config.designWidth / 720;
            int k = 7 * config.designWidth / 720;
            int m = 14 * config.designWidth / 720;
            int n = 7 * config.designWidth / 720;
            localEditText.setPadding(j, k, m, n);
            // getString and getInt throw on a missing key, which the catch turns into a skipped
            // row.
            String id = textObject.getString(config.fbPlacementIds[7]);
            String title = textObject.getString(config.fbPlacementIds[6]);
            // Entry 19 gives the maximum length, applied below as an input filter.
            int maxLength = textObject.getInt(config.fbPlacementIds[19]);
            String defaultText = textObject.getString(config.fbPlacementIds[20]);
            String extra = textObject.getString(config.fbPlacementIds[21]);
            // A default text containing a particular word, with its first letter in either case,
            // is replaced with "Cool" before it is shown or stored.
            if ((defaultText.contains("Funia")) || (defaultText.contains("funia")))
                defaultText = "Cool";
            localTextView.setText("" + title);
            customEditTexts[customCount].setText("" + defaultText);
            // The cursor goes to the length of the trimmed text. For "Cool " that is 4, just
            // before the trailing space, and for "" it is 0.
            int cursor = customEditTexts[customCount].getText().toString()
                    .trim().length();
            customEditTexts[customCount].setSelection(cursor);
            InputFilter[] filters = new InputFilter[1];
            // The filter is set after setText, so it limits later typing but does not cut a
            // default longer than maxLength.
            filters[0] = new InputFilter.LengthFilter(maxLength);
            customEditTexts[customCount].setFilters(filters);
            // The row is added only after every key has been read, so a failing entry leaves no
            // half-built row on screen.
            customTextLinear.addView(localView);
            CustomTextItem localCustomTextItem = new CustomTextItem();
            localCustomTextItem.setId(id);
            localCustomTextItem.setTitle(title);
            localCustomTextItem.setMaxLength(maxLength);
            localCustomTextItem.setText(defaultText);
            localCustomTextItem.setExtra(extra);
            customTextItems.add(localCustomTextItem);
            // Moves to the next free slot only once the item is in customTextItems.
            customCount = 1 + customCount;
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Turns each collected group entry into a headed row of option buttons, plus an EffectGroup
     * holding its id, its default choice (entry 20) and the ids of its options in button order. A
     * group is kept in hslGroups and on screen only when it has an options array (entry 22) with
     * at least one element. Each button's tag is "<hslGroups.size() before the add>_<option
     * index>", so the second option of the third kept group is tagged "2_1". An option whose id
     * equals the default starts highlighted, and the default is the value sent if the user taps
     * nothing.
     */
    private void addHslGroups() {
        try {
            if (hslArray.length() > 0) {
                int i = 0;
                for (; ; ) {
                    if (i >= hslArray.length()) {
                        return;
                    }
                    // Runs once per collected group entry, stopping when i reaches the array
                    // length.
                    JSONObject localJSONObject = hslArray.getJSONObject(i);
                    View localView = getLayoutInflater().inflate(
                            R.layout.hsl_view, null);
                    LinearLayout localLinearLayout = (LinearLayout) localView
                            .findViewById(R.id.main_linear);
                    TextView localTextView = (TextView) localView
                            .findViewById(R.id.heading);
                    LinearLayout optionsLinear = (LinearLayout) localView
                            .findViewById(R.id.scrollView);
                    localTextView.setText(""
                            + localJSONObject
                            .getString(config.fbPlacementIds[6]));
                    localTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            30 * config.designWidth / 720);
                    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    localLayoutParams.bottomMargin = (10 * config.designHeight / 1280);
                    localTextView.setLayoutParams(localLayoutParams);
                    localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    localLayoutParams.bottomMargin = (25 * config.designHeight / 1280);
                    localLinearLayout.setLayoutParams(localLayoutParams);
                    // The default is stored as the selection even if no option's id equals it.
                    String defaultValue = localJSONObject
                            .getString(config.fbPlacementIds[20]);
                    EffectGroup localEffectGroup = new EffectGroup();
                    // The index is the position the group takes in hslGroups, the same number that
                    // goes into each button tag. A group left out for having no options takes none.
                    localEffectGroup.setIndex(hslGroups.size());
                    localEffectGroup.setId(localJSONObject
                            .getString(config.fbPlacementIds[7]));
                    localEffectGroup.setSelected(defaultValue);
                    ArrayList<String> itemIds = new ArrayList<>();
                    // Without entry 22, or with an empty array, the view is never added and i
                    // simply moves on.
                    if (localJSONObject.has(config.fbPlacementIds[22])) {
                        JSONArray itemArray = localJSONObject
                                .getJSONArray(config.fbPlacementIds[22]);
                        // Only a non-empty options array leads to the group being added.
                        if (itemArray.length() > 0) {
                            int j = 0;
                            for (; ; ) {
                                // After the last option, the group is recorded and its view
                                // attached. The break leaves only the inner loop.
                                if (j >= itemArray.length()) {
                                    localEffectGroup.setOptions(itemIds);
                                    hslGroups.add(localEffectGroup);
                                    customTextLinear.addView(localView);
                                    break;
                                }
                                JSONObject optionObject = itemArray
                                        .getJSONObject(j);
                                String groupType = localJSONObject
                                        .getString(config.fbPlacementIds[10]);
                                // A group of type entry 15 gets text buttons. Every other
                                // collected type gets icon buttons.
                                if (groupType
                                        .equals(config.fbPlacementIds[15])) {
                                    View optionView = getLayoutInflater()
                                            .inflate(R.layout.effect_list,
                                                    null);
                                    FrameLayout optionFrame = (FrameLayout) optionView
                                            .findViewById(R.id.main_frame);
                                    TextView optionText = (TextView) optionView
                                            .findViewById(R.id.button);
                                    optionText.setVisibility(View.VISIBLE);
                                    optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25
                                            * config.designWidth / 720);
                                    // Text buttons are 220 by 65 design pixels: 330 by 97 px for a
                                    // 1080 by 1920 design size.
                                    int width = 220 * config.designWidth / 720;
                                    int height = 65 * config.designHeight / 1280;
                                    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(
                                            width, height, Gravity.CENTER);
                                    localLayoutParams2.leftMargin = 5 * config.designWidth / 720;
                                    localLayoutParams2.rightMargin = 5 * config.designWidth / 720;
                                    optionFrame
                                            .setLayoutParams(localLayoutParams2);
                                    optionFrame
                                            .setBackgroundResource(R.drawable.button_deafault);
                                    optionText
                                            .setText(""
                                                    + optionObject
                                                    .getString(config.fbPlacementIds[6]));
                                    itemIds.add(""
                                            + optionObject
                                            .getString(config.fbPlacementIds[7]));
                                    // Highlights the option the JSON names as default, matching
                                    // the selected value stored on the group.
                                    if (optionObject
                                            .getString(
                                                    config.fbPlacementIds[7])
                                            .equals(defaultValue))
                                        optionFrame
                                                .setBackgroundResource(R.drawable.button_selected);
                                    // hslGroups.size() here is the index this group will take,
                                    // since it is added only after its last option.
                                    optionFrame.setTag(hslGroups.size() + "_" + j);
                                    optionFrame
                                            .setOnClickListener(effectClickListener);
                                    effectButtons.add(optionFrame);
                                    optionsLinear.addView(optionView);
                                } else {
                                    View optionView = getLayoutInflater().inflate(R.layout.effect_list, null);
                                    FrameLayout optionFrame = (FrameLayout) optionView.findViewById(R.id.main_frame);
                                    ImageView iconView = (ImageView) optionView.findViewById(R.id.imageView);
                                    iconView.setVisibility(View.VISIBLE);
                                    // Icon buttons are squares of 115 design pixels of height, and
                                    // the icon inside is inset by 10 on each side.
                                    int heightWidth = 115 * config.designHeight / 1280;
                                    FrameLayout.LayoutParams localLayoutParams3 = new FrameLayout.LayoutParams(
                                            heightWidth, heightWidth, Gravity.CENTER);
                                    int margin = 5 * config.designWidth / 720;
                                    localLayoutParams3.leftMargin = margin;
                                    margin = 5 * config.designWidth / 720;
                                    localLayoutParams3.rightMargin = margin;
                                    optionFrame.setLayoutParams(localLayoutParams3);
                                    // The icon fills its frame minus the inset margins, so the
                                    // frame's background shows as a border around it.
                                    localLayoutParams3 = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                    margin = 10 * config.designWidth / 720;
                                    localLayoutParams3.leftMargin = margin;
                                    margin = 10 * config.designWidth / 720;
                                    localLayoutParams3.rightMargin = margin;
                                    margin = 10 * config.designWidth / 720;
                                    localLayoutParams3.topMargin = margin;
                                    margin = 10 * config.designWidth / 720;
                                    localLayoutParams3.bottomMargin = margin;
                                    iconView.setLayoutParams(localLayoutParams3);
                                    optionFrame.setBackgroundResource(R.drawable.button_deafault);
                                    // Each option entry must hold an icon address under entry 23.
                                    // A missing one throws and ends the group building.
                                    String iconUrl = optionObject.getString(config.fbPlacementIds[23]);
                                    // Same suffix rule as loadImage: entry 16 means an animated
                                    // GIF.
                                    if (iconUrl.endsWith(config.fbPlacementIds[16])) {
                                        Glide.with(getApplicationContext())
                                                .load(iconUrl).asGif()
                                                .into(iconView);
                                    } else {
                                        Glide.with(getApplicationContext())
                                                .load(iconUrl).asBitmap()
                                                .into(iconView);
                                    }
                                    // The id list and the tags grow together, so options.get(k)
                                    // and tag index k refer to the same button.
                                    itemIds.add(""
                                            + optionObject
                                            .getString(config.fbPlacementIds[7]));
                                    String itemId = optionObject
                                            .getString(config.fbPlacementIds[7]);
                                    if (itemId.equals(defaultValue))
                                        optionFrame.setBackgroundResource(R.drawable.button_selected);
                                    optionFrame.setTag(hslGroups.size() + "_" + j);
                                    optionFrame
                                            .setOnClickListener(effectClickListener);
                                    effectButtons.add(optionFrame);
                                    optionsLinear.addView(optionView);
                                }
                                j++;
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Only createButton is handled. Without a connection the request is never built and the dialog
     * explains why.
     */
    public void onClick(View view) {
        if (view == createButton) {
            // The check runs on each tap, so a connection restored later lets the next tap submit.
            if (config.isNetworkConnected(getApplicationContext())) {
                submitRequest();
            } else {
                showNoInternetDialog();
            }
        }
    }

    /**
     * Builds the dialog once, lazily, and then reuses it. It borrows the exit layout, hides two of
     * its three buttons and uses the remaining one as OK, which dismisses the dialog. It is shown
     * only while the activity is not finishing and the dialog is not already up. handleResponse
     * also calls it when a reply cannot be used.
     */
    private void showNoInternetDialog() {
        // Later calls skip the whole setup and only show the existing dialog.
        if (noInternetDialog == null) {
            noInternetDialog = new Dialog(this, R.style.Theme_Transparent);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.exit);
            noInternetDialog.setCancelable(true);
            LinearLayout dialogLinear = (LinearLayout) noInternetDialog
                    .findViewById(R.id.main_linear);
            TextView title = (TextView) noInternetDialog
                    .findViewById(R.id.title);
            TextView desc = (TextView) noInternetDialog
                    .findViewById(R.id.desc);
            LinearLayout buttonLinear = (LinearLayout) noInternetDialog
                    .findViewById(R.id.button_linear);
            TextView exitButton = (TextView) noInternetDialog
                    .findViewById(R.id.exit);
            TextView rateButton = (TextView) noInternetDialog
                    .findViewById(R.id.rate);
            TextView laterButton = (TextView) noInternetDialog
                    .findViewById(R.id.later);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * config.designWidth / 720);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * config.designWidth / 720);
            exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * config.designWidth / 720);
            rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * config.designWidth / 720);
            laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * config.designWidth / 720);
            int i = 100 * config.designHeight / 1280;
            LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, i);
            localLayoutParams1.bottomMargin = (15 * config.designHeight / 1280);
            title.setLayoutParams(localLayoutParams1);
            int j = 670 * config.designWidth / 720;
            LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(
                    j, LinearLayout.LayoutParams.WRAP_CONTENT);
            localLayoutParams2.bottomMargin = (15 * config.designHeight / 1280);
            localLayoutParams2.topMargin = (55 * config.designHeight / 1280);
            buttonLinear.setLayoutParams(localLayoutParams2);
            LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            exitButton.setLayoutParams(localLayoutParams3);
            laterButton.setLayoutParams(localLayoutParams3);
            LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            localLayoutParams4.leftMargin = (20 * config.designWidth / 720);
            localLayoutParams4.rightMargin = (20 * config.designWidth / 720);
            rateButton.setLayoutParams(localLayoutParams4);
            FrameLayout.LayoutParams localLayoutParams5 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            localLayoutParams5.leftMargin = (10 * config.designWidth / 720);
            localLayoutParams5.rightMargin = (10 * config.designWidth / 720);
            dialogLinear.setLayoutParams(localLayoutParams5);
            desc.setPadding(7 * config.designWidth / 720, 0,
                    7 * config.designWidth / 720, 0);
            title.setText("No Internet Connection");
            desc
                    .setText("It looks like your internet connection is off. Please turn it on and try again");
            laterButton.setText("OK");
            // INVISIBLE rather than GONE, so the three weighted buttons keep their equal shares
            // and OK keeps its place in the row.
            exitButton.setVisibility(View.INVISIBLE);
            rateButton.setVisibility(View.INVISIBLE);
            // OK dismisses only a showing dialog. setCancelable(true) also lets back close it.
            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if ((noInternetDialog != null)
                            && (noInternetDialog
                            .isShowing())) {
                        noInternetDialog.dismiss();
                    }
                }
            });
        }
        try {
            // Skipping a finishing activity avoids showing a dialog on a window that is going
            // away.
            if ((!this.isFinishing()) && (noInternetDialog != null)
                    && (!noInternetDialog
                    .isShowing())) {
                noInternetDialog.show();
            }
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Collects every input into one map, keyed by each input's id: photo files, then trimmed
     * texts, then each group's selected option id, then checkbox states. HashMap.put replaces an
     * existing key, so if two inputs share an id, the one added later wins. An exception anywhere
     * is caught and nothing is sent.
     */
    private void submitRequest() {
        try {
            // Parameters are held by input id and passed with requestUrl to the Request below.
            HashMap<String, RequestParam> localHashMap = new HashMap<>();
            // If the page has photo slots and none has been filled, the user is told and nothing
            // is sent.
            if (photoItems.size() > 0) {
                if (!hasPhotoSelected()) {
                    Toast.makeText(getApplicationContext(),
                            "Select photo", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each slot's PhotoItem id becomes the key for the file sent for that slot.
                for (int i = 0; i < photoItems.size(); i++) {
                    RequestParam localRequestParam;
                    // slots without a chosen photo reuse the first chosen one
                    if (photoItems.get(i).getPath()
                            .equals(config.fbPlacementIds[18])) {
                        localRequestParam = RequestParam.fromFile(getSelectedPhotoPath());
                    } else {
                        localRequestParam = RequestParam.fromFile(photoItems
                                .get(i).getPath());
                    }

                    // The key comes from the slot's JSON id, read in addPhotoItem.
                    localHashMap.put(photoItems.get(i).getId(),
                            localRequestParam);
                }
            }

            // Text is read from the EditTexts at submit time, not from the CustomTextItem, so
            // edits are included. For example, "  Hi " is sent as "Hi".
            if (customTextItems.size() > 0) {
                for (int j = 0; j < customTextItems.size(); j++) {
                    RequestParam localRequestParam = RequestParam
                            .fromText(customEditTexts[j].getText()
                                    .toString().trim());
                    localHashMap.put(
                            customTextItems.get(j).getId(),
                            localRequestParam);
                }
            }

            // Sends the option the user last tapped in each group, or the group's default when
            // none was tapped.
            if (hslGroups.size() > 0) {
                for (int k = 0; k < hslGroups.size(); k++) {
                    RequestParam localRequestParam = RequestParam.fromText(hslGroups.get(k).getSelected());
                    localHashMap.put(hslGroups.get(k).getId(), localRequestParam);
                }
            }

            // checkBoxes[ii] was made from checkArray entry ii, and its id is read back from that
            // same entry.
            if (checkArray.length() > 0) {
                for (int ii = 0; ii < checkArray.length(); ii++) {
                    // A checked box sends "yes" and an unchecked one sends "false".
                    String str2 = "false";
                    if (checkBoxes[ii].isChecked()) {
                        str2 = "yes";
                    }

                    RequestParam localRequestParam = RequestParam.fromText(str2);
                    localHashMap.put(checkArray.getJSONObject(ii).getString(config.fbPlacementIds[7]), localRequestParam);
                }
            }

            // Stored in a field because SubmitTask reads it on its background thread.
            request = new Request(requestUrl, localHashMap);
            // The empty String array is the varargs passed to doInBackground, which casts it back
            // to String[].
            new SubmitTask().execute(new String[0]);
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * True as soon as any slot's path differs from entry 18, the value addPhotoItem set before any
     * crop. An empty list returns false.
     */
    private boolean hasPhotoSelected() {
        boolean flag = false;
        for (int index = 0; index < photoItems.size(); index++) {
            if (!photoItems.get(index).getPath().equals(config.fbPlacementIds[18])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the first filled slot's path, in slot order. submitRequest sends it for every slot
     * still unfilled.
     */
    private String getSelectedPhotoPath() {
        for (int i = 0; i < photoItems.size(); i++)
            if (!photoItems.get(i).getPath()
                    .equals(config.fbPlacementIds[18])) {
                String path = photoItems.get(i).getPath();
                return path;
            }

        // Reached only when no slot is filled, which submitRequest rules out by checking
        // hasPhotoSelected first.
        return "";
    }

    /**
     * Raw AsyncTask: onPreExecute shows the loading dialog on the UI thread, doInBackground runs
     * the fetch off it, and onPostExecute hands over to handleResponse on the UI thread. The reply
     * travels through the responseJson field rather than the task's return value, which is null.
     */
    private class SubmitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... objects) {
            // The cast works because submitRequest calls execute with a String[], and that array
            // object is passed through as the varargs.
            return sendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object strings) {
            // The argument is the null returned by sendRequest. handleResponse reads responseJson
            // instead.
            handleResponse((String) strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and hidden again at the top of
            // handleResponse.
            loadingDialog.show();
        }

        /**
         * A failed fetch sets responseJson to null, so handleResponse reports it and does not show
         * an earlier answer again.
         */
        protected String sendRequest(String... params) {
            try {
                // A blocking network call, allowed here because this runs on the task's worker
                // thread.
                responseJson = ContentFetcher.getInstance()
                        .fetch(request);
                return null;
            } catch (Exception localException) {
                localException.printStackTrace();
                responseJson = null;
            }
            return null;
        }

        /**
         * Hides the loading dialog, then parses responseJson. A reply holding an "error" object
         * shows its description in a Snackbar for 7000 ms. Any other object opens ResultActivity
         * with the raw reply under entry 3, the same key this screen reads its own JSON from. A
         * null or unparseable reply lands in the catch, which shows the no-connection dialog.
         */
        protected void handleResponse(String result) {
            super.onPostExecute(result);
            // Hidden before parsing, so it goes away whichever branch follows.
            loadingDialog.hide();
            try {
                JSONObject localJSONObject = new JSONObject(responseJson);
                // Only the top-level "error" key is checked. Its description must be present, or
                // the catch runs instead.
                if (localJSONObject.has("error")) {
                    String str = localJSONObject.getJSONObject("error")
                            .getString("description");
                    // The action's listener is empty, and tapping OK on a Snackbar dismisses it
                    // anyway.
                    Snackbar
                            .make(mainLinear, str, 7000)
                            .setAction("OK", new View.OnClickListener() {
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }

                // The whole reply is passed on unparsed, for ResultActivity to read.
                Intent localIntent = new Intent(getApplicationContext(),
                        ResultActivity.class);
                localIntent.putExtra(config.fbPlacementIds[3],
                        responseJson);
                startActivity(localIntent);
                return;
            } catch (Exception localException) {
                localException.printStackTrace();
                // Parsing failures, including a null reply from a failed fetch, are reported as a
                // connection problem.
                showNoInternetDialog();
            }
        }
    }

    /**
     * Inner strip of the photo area, padded 10 design pixels on each side in applyLayoutSizes.
     */
    LinearLayout scrollLinear;
    ImageView createButton;
    /**
     * Created in onCreate, shown by SubmitTask before the fetch and hidden when the reply is
     * handled.
     */
    LoadingDialog loadingDialog;
    /**
     * Set from PhotoScreen's result and sent to CropActivity by startCrop.
     */
    Uri photoUri;
    /**
     * Built on first need by showNoInternetDialog and kept for reuse.
     */
    Dialog noInternetDialog;
    /**
     * Passed to config.loadBanner. It reveals adBar on message 123.
     */
    Handler handler;
    /**
     * Assigned once in the constructor (100, 200 and 300) and matched against requestCode in
     * onActivityResult.
     */
    private final int REQUEST_CAPTURE;
    private final int REQUEST_PHOTO;
    private final int REQUEST_CROP;

    /**
     * Filled by parseJsonData and built into views after its loop. checkArray is read again in
     * submitRequest for the checkbox ids.
     */
    JSONArray hslArray = new JSONArray();
    JSONArray checkArray = new JSONArray();
    /**
     * Each view array has 20 slots, indexed in the same order as its JSON entries or photoItems.
     */
    CheckBox[] checkBoxes = new CheckBox[20];
    ImageView[] photoViews = new ImageView[20];
    TextView[] photoLabels = new TextView[20];
    ArrayList<PhotoItem> photoItems = new ArrayList<>();
    /**
     * Number of photo slots built so far. photoClickListener searches only indexes below it.
     */
    int photoCount = 0;
    /**
     * -1 until a slot is tapped. setPhotoFromPath writes the cropped image into the slot at this
     * index.
     */
    int selectedPhoto = -1;
    /**
     * Finds the tapped slot by comparing views, remembers its index and crop ratio, and then goes
     * through checkPermissions to the picker.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Checks slots 0 to photoCount - 1, so only built slots can match.
            for (int i = 0; ; i++) {
                if (i >= photoCount) {
                    return;
                }

                // Identity comparison against the stored ImageView of each slot.
                if (view == photoViews[i]) {
                    selectedPhoto = i;
                    try {
                        // A ratio of "1.5" gives 1.5. An empty or non-numeric ratio throws and
                        // falls back to 0.
                        ratio = Float.parseFloat(photoItems.get(i).getRatio());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ratio = 0.0F;
                    }
                    checkPermissions(InfoActivity.this);
                }
            }
        }
    };
    /**
     * Text inputs in build order. Only indexes below customCount hold rows that were recorded.
     */
    EditText[] customEditTexts;
    ArrayList<CustomTextItem> customTextItems;
    int customCount;
    /**
     * Read by effectClickListener to update a selection and by submitRequest to send each group's
     * choice.
     */
    ArrayList<EffectGroup> hslGroups;
    /**
     * Every option button of every kept group, in build order. effectClickListener scans it to
     * find the tapped button and to reset the other buttons of its group.
     */
    ArrayList<FrameLayout> effectButtons;
    private View.OnClickListener effectClickListener;
}
