/*
 * Shows a two-column staggered grid of remote images, some locked until a video is watched, and
 * opens a detail screen for the tapped image. onCreate loads the JSON list from listUrl at most
 * once per day of the month through LoadImageListTask, which caches the text in MyApplication.
 * showImageList parses that cached text into imageList and a matching "0"/"1" lock array held in
 * config.googlePlacementIds, which is saved as text through MyApplication.setPro. ImageGridAdapter
 * sizes each cell from the dimensions encoded in its entry and fills it with Glide or a native ad.
 * A tap goes either to VideoScreen, whose request 701 unlocks the item in onActivityResult, or to
 * openInfoOrFetch, which takes detail JSON from DatabaseHelper or fetches it with FetchInfoTask.
 */
package com.garnobex.cool;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnobex.fragment.FragmentDrawer;
import com.garnobex.helper.DatabaseHelper;
import com.garnobex.helper.LoadingDialog;
import com.garnobex.helper.MyApplication;
import com.garnobex.network.ContentFetcher;
import com.garnobex.network.WebRequester;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
FragmentDrawer.DrawerItemListener {
 /**
  * Requested together with request code 1 in openListOrRequestPermission. The order matters
  * because onRequestPermissionsResult reads only the first result, which is the read permission.
  */
 private static String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
 /**
  * Shared singleton that supplies the design dimensions, the string table, banner loading and the
  * per-position lock array googlePlacementIds that the adapter reads.
  */
 AdManager config;
 Dialog exitDialog;
 private Toolbar toolbar;
 FragmentDrawer drawerFragment;
 DrawerLayout drawerLayout;
 StaggeredGridView gridView;
 /**
  * Cache key for detail data. It holds the name part of the tapped entry, as returned by
  * extractName, and is set just before openInfoOrFetch runs.
  */
 String selectedUrl;
 FrameLayout adContainer;
 LoadingDialog loadingIndicator;
 /**
  * Raw list entries: a four-character id prefix, a name, then '$' and the encoded width and
  * height. The ad marker "ADS$600600" can also appear. Positions here line up with
  * config.googlePlacementIds.
  */
 ArrayList<String> imageList = new ArrayList<>();
 Dialog noInternetDialog;
 /**
  * Full image URL of the tapped entry, passed to InfoActivity as an extra.
  */
 String selectedName;
 /**
  * The OK button of the no-internet dialog is created only once and reads this field. Each call to
  * showNoInternetDialog updates it to decide whether that button closes the activity.
  */
 boolean finishOnClose = false;
 ImageGridAdapter adapter;
 String listUrl;
 DatabaseHelper infoCache;
 // Item ids that start locked until a video has been watched
 int[] premiumIds = {5, 11, 13, 24, 33, 39,
         50, 58, 60, 70, 79, 90, 119, 123, 143, 149, 161, 181, 191, 228, 233,
         250, 251, 254, 262, 280, 288, 297, 308, 358, 378, 387, 437, 441, 456, 474,
         484, 491, 513, 514, 522, 525, 528, 529, 534, 540, 546, 551, 561, 574};
 /**
  * Grid position of the locked item whose video is playing. It is set on tap before VideoScreen
  * starts and read when request 701 returns.
  */
 int pendingPosition = 0;
 /**
  * Written on the background thread by FetchInfoTask and read in onPostExecute. It is empty after
  * a failed fetch.
  */
 String infoResponse = "";

 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
  setContentView(R.layout.activity_main);
  getWindow().addFlags(
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  toolbar = (Toolbar) findViewById(R.id.toolbar);
  setSupportActionBar(toolbar);
  drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
  toolbar.setTitleTextColor(getResources().getColor(R.color.white));
  setSupportActionBar(toolbar);
  getSupportActionBar().setDisplayShowHomeEnabled(true);
  drawerFragment = (FragmentDrawer) getSupportFragmentManager()
          .findFragmentById(R.id.fragment_navigation_drawer);
  drawerFragment.setupDrawer(R.id.fragment_navigation_drawer,
          drawerLayout, toolbar);
  drawerFragment.setDrawerListener(this);
  // detectAll with penaltyLog only logs main-thread violations; it does not stop the app.
  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
          .detectAll().penaltyLog().build();
  StrictMode.setThreadPolicy(policy);
  config = AdManager.getInstance();
  loadingIndicator = new LoadingDialog(this);
  infoCache = new DatabaseHelper(this);
  // The list source URL is entry 31 of the config string table.
  listUrl = config.fbPlacementIds[31];
  adContainer = (FrameLayout) findViewById(R.id.adbar);
  // The Handler is created here on the main thread and handed to banner loading.
  config.loadBanner(getApplicationContext(), adContainer, new Handler());
  gridView = (StaggeredGridView) findViewById(R.id.grid_view);
  // Reload the image list once a day or when nothing is cached yet
  int currentDate = Calendar.getInstance().get(
          Calendar.DATE);
  // Calendar.DATE is the day of the month, so a stored 14 against today's 15 triggers a reload.
  // The new day is saved before the task starts.
  if (currentDate != MyApplication.getDate()) {
   MyApplication.setDate(currentDate);
   new LoadImageListTask().execute();
  } else if (MyApplication.getData().equals("")) {
   MyApplication.setDate(currentDate);
   new LoadImageListTask().execute();
  } else {
   // The cached list is reused without any network call.
   showImageList();
  }
 }

 /**
  * Linear scan over the 50 ids in premiumIds that stops at the first match.
  */
 private boolean containsPremiumId(int id) {
  boolean exists = false;
  for (int i = 0; i < premiumIds.length; i++) {
   if (premiumIds[i] == id) {
    exists = true;
    break;
   }
  }
  return exists;
 }

 /**
  * Parses the cached JSON array into imageList, then builds or restores the lock array. Any
  * exception, including JSONArray("") on an empty cache, shows the no-internet dialog with
  * finishOnClose set to true, so its OK button closes the activity.
  */
 private void showImageList() {
  try {
   JSONArray response = new JSONArray(
           MyApplication.getData());
   // Fresh 1000-slot array. Slots that the loop below does not fill stay null.
   config.googlePlacementIds = new String[1000];
   boolean createLockList = false;
   // Empty saved state means a first build, so locks are derived from premiumIds. Otherwise the
   // saved text is parsed back.
   if (MyApplication.getPro().equals("")) {
    createLockList = true;
   } else {
    // Reverses the Arrays.toString call in onActivityResult: "[0, 1, 0]" loses its brackets and
    // spaces and splits into {"0","1","0"}.
    config.googlePlacementIds = MyApplication
            .getPro()
            .replace("[", "")
            .replace("]", "")
            .replace(" ", "")
            .split(",");
   }
   // Keeps only entries that contain config string 24 or config string 16. Positions therefore
   // count kept entries only.
   for (int i = 0; i < response
           .length(); i++) {
    if (response.getString(i).contains(
            config.fbPlacementIds[24])
            || response.getString(i).contains(
            config.fbPlacementIds[16]))
     imageList.add(response.getString(i));
   }
   if (createLockList) {
    for (int i = 0; i < imageList
            .size(); i++) {
     // Every position starts unlocked, and the ad marker is never checked for a lock.
     config.googlePlacementIds[i] = "0";
     if (!imageList.get(i).equals(
             "ADS$600600")) {
      // The id is the first four characters with any 'f' removed: "f005..." gives "005", which is
      // 5. That id is in premiumIds, so the slot becomes "1". A prefix that is still non-numeric
      // throws and lands in the catch.
      if (containsPremiumId(Integer
              .valueOf(
                      imageList.get(i).substring(0,
                              4).replace("f", ""))
              .intValue()))
       config.googlePlacementIds[i] = "1";
     }
    }
   }
   // A new adapter is created on each call, so the grid shows the current imageList.
   adapter = new ImageGridAdapter();
   gridView.setAdapter(adapter);
  } catch (Exception e) {
   e.printStackTrace();
   showNoInternetDialog(true);
  }
 }

 @Override
 public void onAppSelected(int position, String name) {
  try {
   startActivity(new Intent(
           Intent.ACTION_VIEW,
           Uri.parse("market://details?id=" + name)));
  } catch (ActivityNotFoundException anfe) {
   startActivity(new Intent(
           Intent.ACTION_VIEW,
           Uri.parse("http://play.google.com/store/apps/details?id="
                   + name)));
  }
 }

 @Override
 public void onMenuSelected(int position) {
  drawerFragment.closeDrawer();
  if (position == 0) {
   openListOrRequestPermission(this);
  } else if (position == 1) {
   String message = "Hey buddy, Looking for best "
           + "Photo Effect & Editing app? I just found world's no.1 photo effect app. Just go for it. You will enjoy. Download link:\n"
           + "http://play.google.com/store/apps/details?id=" + getPackageName();
   Intent shareIntent = new Intent(
           Intent.ACTION_SEND);
   shareIntent.setType("text/plain");
   shareIntent.putExtra(
           Intent.EXTRA_TEXT, message);
   // If no activity can take the share chooser, the catch shows a short toast instead.
   try {
    startActivity(Intent.createChooser(
            shareIntent, "Share App by..."));
   } catch (ActivityNotFoundException e) {
    Toast.makeText(
            getApplicationContext(),
            "No Application can found", Toast.LENGTH_SHORT)
            .show();
   }
  } else if (position == 2) {
   try {
    startActivity(new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + getPackageName())));
   } catch (ActivityNotFoundException anfe) {
    startActivity(new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id="
                    + getPackageName())));
   }
  }
 }

 /**
  * Starts MyList directly when both storage permissions are held. Otherwise the system dialog
  * appears and onRequestPermissionsResult takes over.
  */
 public void openListOrRequestPermission(Activity activity) {
  int hasWritePermission = ContextCompat.checkSelfPermission(activity,
          "android.permission.WRITE_EXTERNAL_STORAGE");
  int hasReadPermission = ContextCompat.checkSelfPermission(activity,
          "android.permission.READ_EXTERNAL_STORAGE");
  // Both permissions are needed before MyList opens.
  if (hasWritePermission == PackageManager.PERMISSION_GRANTED
          && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
   startActivity(new Intent(
           getApplicationContext(), MyList.class));
  } else {
   ActivityCompat.requestPermissions(activity,
           storagePermissions,
           1);
  }
 }

 /**
  * MyList opens when grantResults is non-empty and its first entry is granted. An empty array, as
  * after a cancelled request, opens nothing.
  */
 public void onRequestPermissionsResult(int requestCode,
                                        String permissions[],
                                        int[] grantResults) {
  super.onRequestPermissionsResult(requestCode,
          permissions, grantResults);
  if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
   startActivity(new Intent(
           getApplicationContext(), MyList.class));
  }
 }

 protected void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // 701 matches the request code used when a locked cell starts VideoScreen. Only RESULT_OK
  // unlocks the item.
  if (requestCode == 701) {
   if (resultCode == Activity.RESULT_OK) {
    // The video was watched, so the item is unlocked for good
    config.googlePlacementIds[pendingPosition] = "0";
    // Saves the whole lock array as Arrays.toString text for showImageList to parse on a later
    // start. Unused slots of a freshly built array appear in that text as null.
    MyApplication.setPro(Arrays.toString(config.googlePlacementIds));
    // adapter is null if showImageList failed. Otherwise the grid just redraws, which hides the
    // lock badge.
    if (adapter == null) {
     adapter = new ImageGridAdapter();
     gridView.setAdapter(adapter);
    } else {
     adapter.notifyDataSetChanged();
    }
   }
  }
 }

 /**
  * Three-way choice: cached detail opens InfoActivity at once, a live connection starts
  * FetchInfoTask, and otherwise the no-internet dialog appears without closing the activity.
  */
 private void openInfoOrFetch() {
  if (infoCache.hasDetail(selectedUrl)) {
   String detailData = infoCache.getDetailData(selectedUrl);
   Intent i = new Intent(
           getApplicationContext(), InfoActivity.class);
   // Extras are keyed by config strings 2 (image URL) and 3 (detail JSON). FetchInfoTask uses the
   // same keys, so InfoActivity receives the same shape either way.
   i.putExtra(config.fbPlacementIds[2],
           selectedName);
   i.putExtra(config.fbPlacementIds[3],
           detailData);
   startActivity(i);
  } else if (config.isNetworkConnected(getApplicationContext())) {
   new FetchInfoTask().execute();
  } else {
   showNoInternetDialog(false);
  }
 }

 /**
  * Fetches detail text for selectedUrl while the loading dialog shows. The result travels through
  * infoResponse rather than the task's return value.
  */
 private class FetchInfoTask extends
         AsyncTask<String, Integer, String> {
  protected void onPreExecute() {
   super.onPreExecute();
   loadingIndicator.show();
  }

  protected String doInBackground(String... aurl) {
   try {
    infoResponse = ContentFetcher.getInstance().fetch(selectedUrl);
   } catch (Exception e) {
    e.printStackTrace();
    // An empty response makes the JSON check in onPostExecute fail, which routes to the dialog.
    infoResponse = "";
    return null;
   }
   return null;
  }

  protected void onPostExecute(String unused) {
   super.onPostExecute(unused);
   loadingIndicator.hide();
   try {
    // Parsing here is only a check. A body that is not a JSON object throws, so nothing is cached
    // and the no-internet dialog appears.
    new JSONObject(infoResponse);
    // Only valid responses are stored, so later taps on the same item skip the network.
    infoCache.insertDetail(selectedUrl, infoResponse);
    Intent i = new Intent(
            getApplicationContext(),
            InfoActivity.class);
    i.putExtra(config.fbPlacementIds[2],
            selectedName);
    i.putExtra(config.fbPlacementIds[3],
            infoResponse);
    startActivity(i);
   } catch (Exception e) {
    e.printStackTrace();
    showNoInternetDialog(false);
   }
  }
 }

 /**
  * Builds one dialog from the exit layout the first time and reuses it on later calls.
  */
 private void showNoInternetDialog(boolean forceToExit) {
  finishOnClose = forceToExit;
  if (noInternetDialog == null) {
   noInternetDialog = new Dialog(this, R.style.Theme_Transparent);
   noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   noInternetDialog.setContentView(R.layout.exit);
   noInternetDialog.setCancelable(true);
   final LinearLayout mainLinear = (LinearLayout) noInternetDialog
           .findViewById(R.id.main_linear);
   final TextView title = (TextView) noInternetDialog
           .findViewById(R.id.title);
   final TextView desc = (TextView) noInternetDialog
           .findViewById(R.id.desc);
   final LinearLayout buttonLinear = (LinearLayout) noInternetDialog
           .findViewById(R.id.button_linear);
   final TextView exitButton = (TextView) noInternetDialog
           .findViewById(R.id.exit);
   final TextView rateButton = (TextView) noInternetDialog
           .findViewById(R.id.rate);
   final TextView laterButton = (TextView) noInternetDialog
           .findViewById(R.id.later);
   // Sizes scale from a 720x1280 design. With designWidth 1080, the title text is 1080*45/720 = 67
   // px and the buttons 1080*33/720 = 49 px.
   title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 45) / 720);
   desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 35) / 720);
   exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           (int) (config.designHeight * 100) / 1280);
   params.bottomMargin = (int) (config.designHeight * 15) / 1280;
   title.setLayoutParams(params);
   int buttonWidth = (int) (config.designWidth * 670) / 720;
   params = new LinearLayout.LayoutParams(
           buttonWidth,
           LinearLayout.LayoutParams.WRAP_CONTENT);
   params.bottomMargin = (int) (config.designHeight * 15) / 1280;
   params.topMargin = (int) (config.designHeight * 55) / 1280;
   buttonLinear.setLayoutParams(params);
   // The exit and later buttons share one equally weighted params object. The rate button gets its
   // own copy with side margins.
   params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           LinearLayout.LayoutParams.MATCH_PARENT, 1);
   exitButton.setLayoutParams(params);
   laterButton.setLayoutParams(params);
   params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           LinearLayout.LayoutParams.MATCH_PARENT, 1);
   params.leftMargin = (int) (config.designWidth * 20) / 720;
   params.rightMargin = (int) (config.designWidth * 20) / 720;
   rateButton.setLayoutParams(params);
   FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
   par.leftMargin = (int) (config.designWidth * 10) / 720;
   par.rightMargin = (int) (config.designWidth * 10) / 720;
   mainLinear.setLayoutParams(par);
   desc.setPadding((int) (config.designWidth * 7) / 720, 0, (int) (config.designWidth * 7) / 720, 0);
   title.setText("No Internet Connection");
   desc.setText("It looks like your internet connection is off. Please turn it on and try again");
   laterButton.setText("OK");
   // Only the later button, relabelled OK, stays visible. The INVISIBLE buttons still take up
   // their space in the row.
   exitButton.setVisibility(View.INVISIBLE);
   rateButton.setVisibility(View.INVISIBLE);
   laterButton.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     if (noInternetDialog != null
             && noInternetDialog.isShowing())
      noInternetDialog.dismiss();
     if (finishOnClose)
      finish();
    }
   });
  }
  // show is skipped while the activity is finishing, and any exception from show is ignored.
  try {
   if (!isFinishing()) {
    if (noInternetDialog != null
            && !noInternetDialog.isShowing())
     noInternetDialog.show();
   }
  } catch (Exception e) {
  }
 }

 /**
  * Loads the list from listUrl and caches it in MyApplication. onPostExecute then calls
  * showImageList, which reads whatever is cached.
  */
 private class LoadImageListTask extends
         AsyncTask<String, Integer, String> {
  protected void onPreExecute() {
   super.onPreExecute();
   loadingIndicator.show();
  }

  protected String doInBackground(String... aurl) {
   try {
    // Cleared so that showImageList does not append to the old entries.
    imageList.clear();
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
    WebRequester requester = new WebRequester();
    String response = requester.request(
            listUrl, "GET",
            nameValuePairs);
    // The cache is replaced only when the response is non-empty, not "null" and contains "jpg".
    // Otherwise the previous cached text is kept.
    if (!response.equals("")
            && !response.equals("null")) {
     if (response.contains("jpg")) {
      MyApplication.setData(response);
     }
    }
   } catch (Exception e) {
    e.printStackTrace();
    return null;
   }
   return null;
  }

  protected void onPostExecute(String unused) {
   super.onPostExecute(unused);
   loadingIndicator.hide();
   showImageList();
  }
 }

 /**
  * Binds imageList entries to grid cells. Each cell's lock state is read from
  * config.googlePlacementIds at the same position.
  */
 private class ImageGridAdapter extends BaseAdapter {
  public int getCount() {
   return imageList.size();
  }

  /**
   * Returns the position itself, not the entry string.
   */
  public Object getItem(int position) {
   return position;
  }

  public long getItemId(int position) {
   return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
   final ViewHolder holder;
   // Views are looked up and sized once per inflated cell. When the grid recycles a cell, they are
   // reused from its tag.
   if (convertView == null) {
    convertView = getLayoutInflater().inflate(
            R.layout.image_list_item, parent, false);
    holder = new ViewHolder();
    holder.frame = (FrameLayout) convertView
            .findViewById(R.id.main_frame);
    holder.imageView = (ImageView) convertView
            .findViewById(R.id.image);
    holder.lockIcon = (ImageView) convertView
            .findViewById(R.id.lockk);
    holder.progressBar = (ProgressBar) convertView
            .findViewById(R.id.progressBar);
    holder.adContainer = (FrameLayout) convertView
            .findViewById(R.id.adbar);
    // The spinner's side is a tenth of the design width, for example 72 px for a width of 720.
    int progressBarSize = config.designWidth / 10;
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            progressBarSize, progressBarSize, Gravity.CENTER);
    holder.progressBar.setLayoutParams(params);
    // The lock badge keeps an 80:105 ratio. With designWidth 720 it is 720*80/1280 = 45 px wide
    // and 45*105/80 = 59 px tall.
    int lockIndicatorWidth = (int) (config.designWidth * 80) / 1280;
    int lockIndicatorHeight = lockIndicatorWidth * 105 / 80;
    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
            lockIndicatorWidth, lockIndicatorHeight, Gravity.TOP
            | Gravity.RIGHT);
    holder.lockIcon.setLayoutParams(params1);
    com.b.a.a.a.c.a_2 circularProgressDrawable = new com.b.a.a.a.c.a_2();
    circularProgressDrawable.a(getResources().getColor(
            R.color.colorPrimary));
    holder.progressBar
            .setIndeterminateDrawable(circularProgressDrawable);
    holder.frame.setBackgroundColor(getResources().getColor(R.color.white));
    convertView.setTag(holder);
   } else {
    holder = (ViewHolder) convertView.getTag();
   }
   // Each column is half the design width, and the height follows the aspect ratio encoded in the
   // entry.
   int itemWidth = config.designWidth / 2;
   int itemHeight = calcItemHeight(imageList.get(position));
   FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
           itemWidth, itemHeight, Gravity.CENTER);
   holder.frame.setLayoutParams(params);
   // Reset on every bind because a recycled cell may have hidden its spinner.
   holder.progressBar.setVisibility(View.VISIBLE);
   // Ad marker cell: the image is hidden and a native ad loads into the container. Every bind of
   // this position starts a new ad request.
   if (imageList.get(position).equals("ADS$600600")) {
    holder.progressBar.setVisibility(View.GONE);
    holder.adContainer.setVisibility(View.VISIBLE);
    holder.imageView.setVisibility(View.GONE);
    loadBannerAd(holder.adContainer);
   } else {
    holder.adContainer.setVisibility(View.GONE);
    holder.imageView.setVisibility(View.VISIBLE);
    // Entries ending with config string 16 load as animated GIFs; all others load as bitmaps.
    if (imageList.get(position).endsWith(config.fbPlacementIds[16])) {
     Glide.with(MainActivity.this)
             .load(buildImageUrl(imageList.get(position)))
             .asGif().listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.gif.GifDrawable>() {
      @Override
      public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
       // Returning false leaves failure handling to Glide, and the spinner stays visible.
       return false;
      }

      @Override
      public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                       boolean isFromMemoryCache, boolean isFirstResource) {
       // Hides the spinner once the GIF is ready. Returning false still lets Glide put the GIF
       // into imageView.
       holder.progressBar.setVisibility(View.GONE);
       return false;
      }
     }).into(holder.imageView);
    } else {
     Glide.with(MainActivity.this)
             .load(buildImageUrl(imageList.get(position)))
             .asBitmap().listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
      @Override
      public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
       return false;
      }

      @Override
      public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target,
                       boolean isFromMemoryCache, boolean isFirstResource) {
       // Same as the GIF path: hide the spinner and let Glide set the bitmap.
       holder.progressBar.setVisibility(View.GONE);
       return false;
      }
     }).into(holder.imageView);
    }
   }
   // Any value other than "0", including "1", shows the lock badge.
   if (MainActivity.this.config.googlePlacementIds[position]
           .equalsIgnoreCase("0")) {
    holder.lockIcon.setVisibility(View.GONE);
   } else {
    holder.lockIcon.setVisibility(View.VISIBLE);
   }
   convertView.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     // A locked item starts the video first; only an unlocked item opens its details. The ad
     // marker cell has no details, so a tap on it opens nothing.
     if (MainActivity.this.config.googlePlacementIds[position]
             .equalsIgnoreCase("1")) {
      // Saved before the video starts so that onActivityResult knows which slot to unlock.
      pendingPosition = position;
      Intent intentnewstudy = new Intent(MainActivity.this, VideoScreen.class);
      MainActivity.this.startActivityForResult(
              intentnewstudy, 701);
     } else if (!imageList.get(position).equals("ADS$600600")) {
      selectedUrl = extractName(imageList
              .get(position));
      selectedName = buildImageUrl(imageList
              .get(position));
      openInfoOrFetch();
     }
    }
   });
   return convertView;
  }

  /**
   * Holds the views of one cell so getView can rebind without repeated lookups.
   */
  class ViewHolder {
   FrameLayout frame;
   FrameLayout adContainer;
   ImageView imageView;
   ImageView lockIcon;
   ProgressBar progressBar;
  }
 }

 /**
  * Prefixes an entry with config string 30 to form its image URL. The ad marker never reaches this
  * method from a bind or a tap.
  */
 private String buildImageUrl(String s) {
  return config.fbPlacementIds[30] + s;
 }

 /**
  * Takes the text before '$' and drops its four-character id prefix: "f005flower$600900.jpg" gives
  * "flower".
  */
 private String extractName(String str) {
  return str.split("\\$")[0].substring(4);
 }

 // The part after '$' holds a 3-digit width followed by the height
 private int calcItemHeight(String str) {
  // For "f005flower$600900.jpg", removing the extension leaves "600900", so dimension is 600 and
  // value is 900. With designWidth 720 the cell is 900*360/600 = 540 px tall. "ADS$600600" gives a
  // square 360 px cell. A missing '$' throws, and so does a part of three characters or fewer.
  String height = str.split("\\$")[1];
  height = height.replace(".jpg", "");
  height = height.replace(".gif", "");
  int dimension = Integer.parseInt(height.substring(0, 3));
  int value = Integer.parseInt(height.substring(3, height.length()));
  return (value * (config.designWidth / 2)) / dimension;
 }

 /**
  * Back never closes the activity directly; it always goes through the exit dialog.
  */
 public void onBackPressed() {
  showExitDialog();
 }

 /**
  * Uses the same lazily built layout as the no-internet dialog, but all three buttons act: exit
  * finishes, rate opens the store page, later only dismisses.
  */
 private void showExitDialog() {
  if (exitDialog == null) {
   exitDialog = new Dialog(this, R.style.Theme_Transparent);
   exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   exitDialog.setContentView(R.layout.exit);
   exitDialog.setCancelable(true);
   final LinearLayout mainLinear = (LinearLayout) exitDialog
           .findViewById(R.id.main_linear);
   final TextView title = (TextView) exitDialog.findViewById(R.id.title);
   final TextView desc = (TextView) exitDialog.findViewById(R.id.desc);
   final LinearLayout buttonLinear = (LinearLayout) exitDialog.findViewById(R.id.button_linear);
   final TextView exitButton = (TextView) exitDialog
           .findViewById(R.id.exit);
   final TextView rateButton = (TextView) exitDialog
           .findViewById(R.id.rate);
   final TextView laterButton = (TextView) exitDialog
           .findViewById(R.id.later);
   title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 45) / 720);
   desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 35) / 720);
   exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (config.designWidth * 33) / 720);
   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           (int) (config.designHeight * 100) / 1280);
   params.bottomMargin = (int) (config.designHeight * 15) / 1280;
   title.setLayoutParams(params);
   int buttonWidth = (int) (config.designWidth * 670) / 720;
   params = new LinearLayout.LayoutParams(
           buttonWidth,
           LinearLayout.LayoutParams.WRAP_CONTENT);
   params.bottomMargin = (int) (config.designHeight * 15) / 1280;
   params.topMargin = (int) (config.designHeight * 55) / 1280;
   buttonLinear.setLayoutParams(params);
   params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           LinearLayout.LayoutParams.MATCH_PARENT, 1);
   exitButton.setLayoutParams(params);
   laterButton.setLayoutParams(params);
   params = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT,
           LinearLayout.LayoutParams.MATCH_PARENT, 1);
   params.leftMargin = (int) (config.designWidth * 20) / 720;
   params.rightMargin = (int) (config.designWidth * 20) / 720;
   rateButton.setLayoutParams(params);
   FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
   par.leftMargin = (int) (config.designWidth * 10) / 720;
   par.rightMargin = (int) (config.designWidth * 10) / 720;
   mainLinear.setLayoutParams(par);
   desc.setPadding((int) (config.designWidth * 7) / 720, 0, (int) (config.designWidth * 7) / 720, 0);
   exitButton.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     if (exitDialog != null && exitDialog.isShowing())
      exitDialog.dismiss();
     // finish runs whether or not the dialog was still showing.
     finish();
    }
   });
   rateButton.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     if (exitDialog != null && exitDialog.isShowing())
      exitDialog.dismiss();
     try {
      Intent i = new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + getPackageName()));
      startActivity(i);
     } catch (ActivityNotFoundException anfe) {
      Intent i = new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
      startActivity(i);
     }
    }
   });
   laterButton.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     if (exitDialog != null && exitDialog.isShowing())
      exitDialog.dismiss();
    }
   });
  }
  if (exitDialog != null && !exitDialog.isShowing())
   exitDialog.show();
 }

 /**
  * Requests a native content ad with the google_banner unit id. When it loads, the ad view
  * replaces the container's children. If no ad loads, the container is left unchanged.
  */
 private void loadBannerAd(final FrameLayout container) {
  AdLoader adLoader =
          new AdLoader.Builder(this, getString(R.string.google_banner))
                  .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                   @Override
                   public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
                    populateAdView(ad, adView);
                    container.removeAllViews();
                    container.addView(adView);
                   }
                  })
                  .build();
  adLoader.loadAd(new AdRequest.Builder().build());
 }

 /**
  * Headline and image views are registered on adView before setNativeAd is called. Only the first
  * image is shown, and an empty image list leaves the image view as it was.
  */
 private void populateAdView(final NativeContentAd ad, final NativeContentAdView adView) {
  adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
  adView.setImageView(adView.findViewById(R.id.contentad_image));
  // Get the headline from the ad and set the TextView's text.
  ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
  // Get the first image asset from the ad and set the ImageView's drawable.
  ImageView imageView = ((ImageView) adView.getImageView());
  List<NativeAd.Image> imageList = ad.getImages();
  if (imageList.size() > 0) {
   imageView.setImageDrawable(imageList.get(0).getDrawable());
  }
  // Assign the matching ad to the native ad view.
  adView.setNativeAd(ad);
 }
}
