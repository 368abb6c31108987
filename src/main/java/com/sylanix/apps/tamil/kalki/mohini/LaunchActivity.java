/*
 * Runs the home screen of a book reader. It shows a drawer listing the book's sections and
 * chapters, and a single grid that holds app-promotion tiles, bookmarks or search results, with
 * pageShown recording which one is visible. Reading position, reader settings, bookmarks and
 * cached promotion JSON all live in one SharedPreferences file, and every path that opens
 * ReaderActivity copies them into intent extras. Promotion data is drawn from the cache first,
 * then refreshed through ConnectionUtilService, whose reply comes back as a local broadcast that
 * is only received between onResume and onPause. Search scans the bundled asset files in an
 * AsyncTask, and the exit dialog carries a native ad that is loaded before the back key is
 * pressed.
 */
package com.sylanix.apps.tamil.kalki.mohini;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.kalki.mohini.data.BookmarkFragment;
import com.sylanix.apps.tamil.kalki.mohini.data.MenuData;
import com.sylanix.apps.tamil.kalki.mohini.data.SearchFragment;
import com.sylanix.apps.tamil.kalki.mohini.util.ConnectionUtilService;
import com.sylanix.apps.tamil.kalki.mohini.util.ExpandableListAdapter;
import com.sylanix.apps.tamil.kalki.mohini.view.AppPromotionGridViewAdapter;
import com.sylanix.apps.tamil.kalki.mohini.view.SearchResultGridViewAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //Native Ads Constants
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Records what the shared gridView currently shows. LAUNCH means promotion tiles, and the
     * receiver only draws fresh promotion data in that state; from BOOKMARKS or SEARCH the back
     * key returns to LAUNCH instead of offering to exit.
     */
    private enum PageShown { LAUNCH, BOOKMARKS, SEARCH }
    /**
     * Typeface loaded from assets when the application reports a font face name, otherwise null;
     * it travels with applyTTFFont into ExpandableListAdapter.
     */
    private Typeface fontFace = null;

    /**
     * Must be assigned before refreshTitleAndMenus runs, because initializeFontFace asks it for
     * the font face name.
     */
    private ReaderApplication readerApplication;

    /**
     * Grid position of the bookmark row last clicked, set in onItemClick; it stays -1 until a row
     * is clicked, and openBookmark and deleteBookmark are only reached from the dialog that click
     * opens.
     */
    private int selectedBookmarkIndex = -1;
    /**
     * The last search key accepted by performSearch (at least four chars); the background task
     * searches for it and onPostExecute puts it in the header.
     */
    private String searchString;

    /**
     * Activity-wide menu model used by setChapters and by onProgressUpdate for section titles; the
     * other methods build their own MenuData where they need titles or chapter counts.
     */
    private MenuData menuData;

    /**
     * Assigned each time showSetting inflates the settings dialog and read back by
     * savePageSettings from that dialog's OK button, so savePageSettings depends on showSetting
     * having run first.
     */
    private Spinner readModeSpinner, fontSizeSpinner, screenModeSpinner, fontFaceSpinner;
    private DrawerLayout drawer;

    /**
     * Replaced with a new list on every loadBookmarksFromPreferences call; its positions match the
     * bookmark grid rows, which is what lets selectedBookmarkIndex pick the right entry.
     */
    private List<BookmarkFragment> bookmarks;
    /**
     * A new list is made for every search; searchFile fills it on the background thread and the UI
     * reads it only after onPostExecute.
     */
    private List<SearchFragment> searchResults;
    /**
     * One grid shared by promotion, bookmark and search views; each mode sets its own adapter,
     * column count and click listener whenever it takes over.
     */
    private GridView gridView;

    /**
     * True only when a font file was loaded; it then makes setChapters convert the drawer titles
     * with UnicodeUtil.unicode2tsc.
     */
    private boolean applyTTFFont = false;
    /**
     * Guards the header and footer so they are added once, even though setChapters runs again each
     * time the settings dialog is confirmed.
     */
    private boolean isHeaderCreated = false;

    /**
     * Shown by performSearch, its message is changed once per searched section, and onPostExecute
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private PageShown pageShown;

    /**
     * Replaced with a new instance in each onResume and unregistered in onPause.
     */
    private HomeBroadcastReceiver broadcastReceiver;

    /**
     * Result codes returned by SearchDataTask.doInBackground and compared in onPostExecute to pick
     * between showing results and the not-found dialog.
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "FAIL";
    private AppPromotionGridViewAdapter adapter;

    /**
     * Set in initializeFirebaseAnalytics during onCreate; sendFirebaseEvent depends on it, so
     * events can only be logged after that point.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Inflated ahead of time so the native ad can load into it before the user presses back. After
     * each declined or cancelled exit dialog a new copy is inflated, so the next dialog gets a
     * view without a parent and a new ad request.
     */
    private View exitDialogView;
    private LayoutInflater inflater;
    /**
     * Container inside exitDialogView that the native ad callbacks fill; they read this field when
     * the ad arrives, so a re-inflated dialog view receives the next ad.
     */
    private LinearLayout parentLayout;

    private NativeAppInstallAdView adView;
    private NativeContentAdView nativeContentAdView;

    /**
     * Sent to ConnectionUtilService as the "action" extra and matched by HomeBroadcastReceiver, so
     * the receiver can recognise the promotion reply among other "serverResponse" broadcasts.
     */
    private final String ACTION_APP_PROMOTION = "ACTION_APP_PROMOTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initializeAds, which looks up the banner view by id.
        setContentView(R.layout.layout_launch);

        // Initialize Mobile Ads SDK
        initializeAds();

        // The exit dialog view and its ad container are prepared before displayNativeAd, whose
        // callbacks add the loaded ad to parentLayout.
        inflater = getLayoutInflater();
        exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
        parentLayout = exitDialogView.findViewById(R.id.native_ad_layout);

        displayNativeAd();

        // The screen starts in LAUNCH mode; the SHOW_BOOKMARK branch below may switch it to
        // BOOKMARKS.
        pageShown = PageShown.LAUNCH;
        // Assigned before refreshTitleAndMenus, which reads the font face name from it.
        readerApplication = (ReaderApplication) getApplication();
        menuData = new MenuData();

        refreshTitleAndMenus();

        //Initialize Firebase analysis
        initializeFirebaseAnalytics();

        drawer = findViewById(R.id.drawer);

        gridView = findViewById(R.id.gridView_home);

        // Each grid cell animates in with a delay of 0.2 of the animation length per column and
        // per row.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.grid_animation);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
        gridView.setLayoutAnimation(controller);

        Drawable navigation = ContextCompat.getDrawable(LaunchActivity.this, R.drawable.navigation);

        // The home button shows the navigation drawable; onOptionsItemSelected uses
        // android.R.id.home to toggle the drawer.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setShowHideAnimationEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(navigation);

        // Needs gridView to be assigned; it draws any cached promotion tiles and then asks the
        // server for fresh ones.
        initializeAppPromotion();

        // A SHOW_BOOKMARK launch goes straight to the bookmark list; when there are no bookmarks,
        // a dialog says so and the grid stays on promotions.
        boolean needToShowBookmark = getIntent().getBooleanExtra("SHOW_BOOKMARK", false);
        if (needToShowBookmark) {

            loadBookmarksFromPreferences();

            // The list is loaded here only to test for emptiness; refreshBookmarksListView loads
            // it again before drawing.
            if(bookmarks.size() > 0) {
                pageShown = PageShown.BOOKMARKS;
                refreshBookmarksListView();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                builder.setTitle("Bookmarks");
                builder.setMessage("Currently you don't have any bookmarks.");
                builder.setPositiveButton("Ok", null);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }

        } else {

            // A SHOW_SEARCH launch opens the search dialog and skips both the first-run drawer and
            // the rating prompt.
            boolean fromSearch = getIntent().getBooleanExtra("SHOW_SEARCH", false);

            if (fromSearch) {
                showSearchPopup();
            } else {

                // On the first launch the drawer is opened once, and the application records it so
                // later launches skip this.
                if (!readerApplication.hasAppOpenedOnce()) {
                    drawer.openDrawer(Gravity.LEFT);
                    readerApplication.markAppOpenedOnce();
                }

                // The application decides whether the rating prompt is due; the dialog's buttons
                // feed the choice back into it.
                if (readerApplication.canRatingNowShown()) {
                    showRateNowPopup();
                }
            }
        }
    }

    /**
     * Posts {"appId": <package name>} to the promotion URL through ConnectionUtilService with the
     * POST method and the action tag. The reply comes back on the local "serverResponse" broadcast
     * and is handled by HomeBroadcastReceiver. JSONObject.put is declared to throw JSONException,
     * and if it does, no service is started.
     */
    private void refreshAppPromotion() {

        JSONObject jsonObject = new JSONObject();
        try {
            Intent service = new Intent(this, ConnectionUtilService.class);
            service.putExtra("urlString", getString(R.string.app_promotion_URL));
            service.putExtra("method", "POST");
            service.putExtra("jsonDocument", jsonObject.put("appId", getPackageName()).toString());
            service.putExtra("action", ACTION_APP_PROMOTION);
            startService(service);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reading_tools, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Bookmark, settings and search items return true here; the home item breaks out instead
        // and then also reaches super.onOptionsItemSelected.
        switch (item.getItemId()) {

            case R.id.action_bookmark: {

                // Bookmarks are reloaded from preferences on every tap, so the emptiness check
                // sees entries added or removed in the reader.
                loadBookmarksFromPreferences();

                if(bookmarks.size() > 0) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        drawer.closeDrawers();
                    }

                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                    builder.setTitle("Bookmarks");
                    builder.setMessage("Currently you don't have any bookmarks.");
                    builder.setPositiveButton("Ok", null);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                return true;
            }

            case R.id.action_setting: {
                showSetting();
                return true;
            }

            // The home button toggles the left drawer: it closes it when open and opens it
            // otherwise.
            case android.R.id.home: {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                break;
            }

            case R.id.action_search: {
                showSearchPopup();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The font is resolved first because setChapters reads fontFace and applyTTFFont when it
     * builds the drawer adapter.
     */
    private void refreshTitleAndMenus() {
        initializeFontFace();
        setChapters();
    }

    /**
     * The asset path is the font_face_url resource plus the name plus ".ttf"; for a name "Sai" it
     * is <font_face_url>Sai.ttf. A null name clears both fields, so the drawer falls back to the
     * system font.
     */
    private void initializeFontFace() {
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName != null) {
            fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf");
            applyTTFFont = true;
        } else {
            fontFace = null;
            applyTTFFont = false;
        }
    }

    /**
     * Builds the drawer's expandable list from MenuData and passes the last-read section and
     * chapter (both default 1) to the adapter. The submenu loop reads keys 0 to size-1, so it
     * relies on subMenuTitles holding one list per section under contiguous keys starting at 0.
     */
    private void setChapters() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        int sectionId = wReader.getInt(AppConstants.LAST_READ_SECTION, 1);
        int chapterId = wReader.getInt(AppConstants.LAST_READ_CHAPTER, 1);

        List<String> menuTitles = menuData.getMenuTitles();
        HashMap<Integer, List<String>> subMenuTitles = menuData.getSubmenuTitles();

        // Titles are converted in place, but MenuData builds fresh lists on every call, so a
        // later call with the system font gets the Unicode titles again.
        if (applyTTFFont) {
            setUnicodeToList(menuTitles);

            for (int i = 0; i < subMenuTitles.size(); i++) {
                setUnicodeToList(subMenuTitles.get(i));
            }
        }

        ExpandableListAdapter listAdapter = new ExpandableListAdapter(this, menuTitles, subMenuTitles, fontFace, applyTTFFont, sectionId, chapterId);
        ExpandableListView expListView = findViewById(R.id.exp_list_view);

        expListView.setAdapter(listAdapter);

        // Group and child positions are 0-based while sections and chapters are 1-based; group 0,
        // child 2 opens section 1, chapter 3.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                openReaderActivity(groupPosition + 1, childPosition + 1);
                return false;
            }
        });

        // addHeaderView and addFooterView would add another copy on every settings change, so the
        // flag limits this block to the first call. The header's last-read button is hidden in
        // this drawer.
        if (isHeaderCreated == false) {
            View headerView = getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
            View footerView = getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);

            View lastReadLayout = headerView.findViewById(R.id.btn_menu_navigation_home);
            lastReadLayout.setVisibility(View.GONE);

            expListView.addHeaderView(headerView);
            expListView.addFooterView(footerView);

            isHeaderCreated = true;
        }
    }

    /**
     * Dispatches drawer button clicks by view id; ids not listed in the switch do nothing.
     */
    public void navigationMenuOnClick(View view) {

        switch (view.getId()) {

            case R.id.btn_menu_navigation_bookmark: {

                // Same flow as the action-bar bookmark item: reload, then show the list or the
                // no-bookmarks dialog.
                loadBookmarksFromPreferences();

                if (bookmarks.size() > 0) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        Log.d("WHILOGS", "Drawer Menu Opened..");
                        drawer.closeDrawers();
                    }

                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                    builder.setTitle("Bookmarks");
                    builder.setMessage("Currently you don't have any bookmarks.");
                    builder.setPositiveButton("Ok", null);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                break;
            }

            case R.id.btn_menu_reset_setting: {
                resetPreferences();
                break;
            }

            case R.id.btn_menu_navigation_rate: {
                // A market: URI opens the store listing for this app's own package name.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }

            case R.id.btn_menu_navigation_facebook: {
                startActivity(ReaderActivity.newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplepage"));
                break;
            }

            case R.id.btn_menu_navigation_more_apps: {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example_Developer"));
                startActivity(intent);
                break;
            }

            case R.id.btn_menu_navigation_mail: {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "developer@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                startActivity(emailIntent);
                break;
            }

            // The help dialog offers rating, mail and more-apps choices, and each choice, or
            // cancelling, logs its own analytics event before acting.
            case R.id.btn_menu_help: {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                builder.setTitle("Please help me to improve!");
                builder.setMessage("Can you please help me by rating the app, or mail me your suggestions or download my other apps & games?");

                builder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        sendFirebaseEvent("helpus_app_rating");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });

                builder.setNeutralButton("Mail Me", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        sendFirebaseEvent("helpus_mail");

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "developer@mail.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                        startActivity(emailIntent);
                    }
                });

                builder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        sendFirebaseEvent("helpus_more");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example_Developer"));
                        startActivity(intent);
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            }

            // Both the banner image and the last-read button resume the saved position. Extras
            // come from preferences, with section and chapter defaulting to 1 and page index to 0.
            case R.id.title_banner_img:
            case R.id.btn_menu_navigation_last_read: {
                Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);

                SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                int currentSection = wReader.getInt(AppConstants.LAST_READ_SECTION, 1);

                intent.putExtra("currentSection", currentSection);

                // Chapter count is the size of the submenu list for the 0-based section; a saved
                // section 2 reads getSubmenuTitles().get(1).size().
                int totalChapters = new MenuData().getSubmenuTitles().get(currentSection - 1).size();
                intent.putExtra("totalChapters", totalChapters);

                intent.putExtra("currentChapter", wReader.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                intent.putExtra("currentPageIndex", wReader.getInt(AppConstants.LAST_READ_PAGE, 0));
                intent.putExtra("fontSize", wReader.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                intent.putExtra("fontFace", wReader.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                intent.putExtra("readingMode", wReader.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                intent.putExtra("screenOrientation", wReader.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));

                startActivity(intent);

                sendFirebaseEvent("title_image");

                break;
            }
        }
    }

    /**
     * Asks before writing defaults for chapter, page, font size, font face, read mode and
     * orientation. LAST_READ_SECTION and the bookmark string are not among the keys written.
     * commit writes synchronously, so the confirmation dialog appears only after the values are
     * stored.
     */
    private void resetPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
        builder.setTitle("Reset Page Settings");
        builder.setMessage("Do you want to reset the settings to default?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor editor = wReader.edit();

                editor.putInt(AppConstants.LAST_READ_CHAPTER, 1);
                editor.putInt(AppConstants.LAST_READ_PAGE, 0);
                editor.putInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
                editor.putInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
                editor.putInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
                editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION);

                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                builder.setMessage("Setting has been successfully reseted to default.");
                builder.setPositiveButton("OK", null);

                AlertDialog dialog2 = builder.create();
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog2.show();
            }
        });

        builder.setNegativeButton("NO", null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens the settings dialog with each spinner preset from preferences. Spinner positions are
     * used directly as the stored indexes, and orientation maps landscape to position 1 and
     * portrait to 0, matching the test in savePageSettings. OK saves the choices and rebuilds the
     * drawer.
     */
    private void showSetting() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        int fontFaceIndex = wReader.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
        int fontSizeIndex = wReader.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
        int readModeIndex = wReader.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
        int orientationIndex = wReader.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION) ? 1 : 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
        builder.setTitle("Reader Settings!");

        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        fontFaceSpinner = dialogView.findViewById(R.id.dialog_spinner_fontface);
        fontFaceSpinner.setSelection(fontFaceIndex);
        fontSizeSpinner = dialogView.findViewById(R.id.dialog_spinner_font);
        fontSizeSpinner.setSelection(fontSizeIndex);
        readModeSpinner = dialogView.findViewById(R.id.dialog_spinner_mode);
        readModeSpinner.setSelection(readModeIndex);
        screenModeSpinner = dialogView.findViewById(R.id.dialog_spinner_orientation);
        screenModeSpinner.setSelection(orientationIndex);

        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                savePageSettings();
                refreshTitleAndMenus();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void initializeFirebaseAnalytics() {
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // "app_url" wins over "http_url": an app_url value is appended to the
        // play_store_direct_url resource, while an http_url value is opened as given.
        if (getIntent().getExtras() != null) {
            String targetUrl = getIntent().getStringExtra("app_url");
            if (targetUrl != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + targetUrl)));
            } else {
                targetUrl = getIntent().getStringExtra("http_url");
                if (targetUrl != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                }
            }
        }
    }

    /**
     * Initialises the Mobile Ads SDK with the app id and then loads one banner request into the
     * launch layout's banner view.
     */
    private void initializeAds() {

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        AdView mAdView = findViewById(R.id.ad_banner_launch);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Every event is logged as SELECT_CONTENT with the given name as its CONTENT_TYPE parameter,
     * so events are told apart by that parameter and not by event name.
     */
    private void sendFirebaseEvent(String eventName) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The bookmark string holds entries separated by "~~", each made of "~"-separated fields:
     * section id, chapter id, four ints passed on in order, the page text, and an optional eighth
     * boolean. Entries with other field counts are skipped, including the empty element before a
     * leading "~~". An empty preference splits to one empty entry, giving an empty list. Because
     * of the split, the page text cannot contain "~".
     */
    private void loadBookmarksFromPreferences() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        String favoritePageStr = wReader.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        String[] favoritePages = favoritePageStr.split("~~");

        bookmarks = new ArrayList<BookmarkFragment>();
        MenuData menuData = new MenuData();

        for (int i = 0; i < favoritePages.length; i++) {
            String bookmarkData[] = favoritePages[i].split("~");

            // For example, "2~5~3~1~0~0~text" has seven fields: it takes section title get(1) and
            // chapter title get(1).get(4), passes 3, 1, 0, 0 as the four ints, and gets false for
            // the last flag. Integer.parseInt throws on a non-numeric field.
            if (bookmarkData.length == 7) {
                int sectionId = Integer.parseInt(bookmarkData[0]);
                bookmarks.add(
                        new BookmarkFragment(
                                menuData.getMenuTitles().get(sectionId - 1),
                                menuData.getSubmenuTitles().get(sectionId - 1).get(Integer.parseInt(bookmarkData[1]) - 1),
                                bookmarkData[6],
                                Integer.parseInt(bookmarkData[2]),
                                Integer.parseInt(bookmarkData[3]),
                                Integer.parseInt(bookmarkData[4]),
                                Integer.parseInt(bookmarkData[5]),
                                Integer.parseInt(bookmarkData[1]),
                                sectionId,
                                false
                        )
                );
            } else if (bookmarkData.length == 8) {
                // The eight-field form differs only in its last flag, which is read with
                // Boolean.parseBoolean, so anything other than "true" in any letter case gives
                // false.
                int sectionId = Integer.parseInt(bookmarkData[0]);
                BookmarkFragment bookmark = new BookmarkFragment(
                        menuData.getMenuTitles().get(sectionId - 1),
                        menuData.getSubmenuTitles().get(sectionId - 1).get(Integer.parseInt(bookmarkData[1]) - 1),
                        bookmarkData[6],
                        Integer.parseInt(bookmarkData[2]),
                        Integer.parseInt(bookmarkData[3]),
                        Integer.parseInt(bookmarkData[4]),
                        Integer.parseInt(bookmarkData[5]),
                        Integer.parseInt(bookmarkData[1]),
                        sectionId,
                        Boolean.parseBoolean(bookmarkData[7])
                );
                bookmarks.add(bookmark);
            }
        }
    }

    /**
     * The activity is only set as the grid's click listener in bookmark mode, so position here is
     * always a bookmark row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("WHILOGS", "Bookmark item is clicked..");

        selectedBookmarkIndex = position;
        askUserForBookmark();
    }

    /**
     * Open and Delete each log an event first and then act on selectedBookmarkIndex; dismissing
     * the dialog changes nothing.
     */
    private void askUserForBookmark() {

        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
        builder.setTitle("Bookmarks!");
        builder.setMessage("Would you like to open the bookmark or delete it?");

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendFirebaseEvent("bookmark_open");
                openBookmark();
            }
        });

        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendFirebaseEvent("bookmark_delete");

                deleteBookmark();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Unlike the last-read path, every reader extra comes from the bookmark itself, and
     * totalChapters is looked up from the bookmark's 1-based section.
     */
    private void openBookmark() {
        Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);

        BookmarkFragment bookmarkFragment = bookmarks.get(selectedBookmarkIndex);

        int currentSection = bookmarkFragment.getSectionId();
        intent.putExtra("currentSection", currentSection);

        int totalChapters = new MenuData().getSubmenuTitles().get(currentSection - 1).size();
        intent.putExtra("totalChapters", totalChapters);

        intent.putExtra("currentChapter", bookmarkFragment.getChapterId());
        intent.putExtra("currentPageIndex", bookmarkFragment.getPageNo());

        intent.putExtra("fontSize", bookmarkFragment.getFontSize());
        intent.putExtra("fontFace", bookmarkFragment.getFontFace());

        intent.putExtra("readingMode", bookmarkFragment.getReadMode());
        intent.putExtra("screenOrientation", bookmarkFragment.isLandscapeMode());

        startActivity(intent);
    }

    /**
     * Rebuilds the stored string without the selected row and redraws the list. apply updates the
     * in-memory preferences at once, so the reload inside refreshBookmarksListView already sees
     * the deletion. Removing the last bookmark leaves an empty grid while pageShown stays
     * BOOKMARKS.
     */
    private void deleteBookmark() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        String favoritePageStr = wReader.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        String[] favoritePages = favoritePageStr.split("~~");

        String newFavoritePage = "";

        // The stored string begins with "~~", so element 0 of the split is empty. Row k of the
        // list is the k-th element with 7 or 8 fields, the ones loadBookmarksFromPreferences
        // shows. For example, "~~A~~B~~C" with selectedBookmarkIndex 1 skips B and writes back
        // "~~A~~C", keeping the leading separator and any skipped entries.
        int row = -1;
        for (int i = 1; i < favoritePages.length; i++) {
            int fieldCount = favoritePages[i].split("~").length;
            boolean listed = fieldCount == 7 || fieldCount == 8;
            if (listed) {
                row++;
            }

            if (!listed || row != selectedBookmarkIndex) {
                newFavoritePage += "~~" + favoritePages[i];
            }
        }

        SharedPreferences.Editor editor = wReader.edit();
        editor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, newFavoritePage);
        editor.apply();

        refreshBookmarksListView();
    }

    /**
     * Rate Now opens the store page and marks the user as rated, Remind Later resets the
     * application's usage counter, and Not Interested marks the user as declined. Cancelling only
     * logs an event and leaves the application's rating state untouched.
     */
    private void showRateNowPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
        builder.setTitle("Please help us to improve!");
        builder.setMessage("Like the App? Please take a moment to rate the app and leave your valuable comments!");

        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                sendFirebaseEvent("ratenow_app");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                readerApplication.setUserRated();
            }
        });

        builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                sendFirebaseEvent("ratenow_remind_later");

                readerApplication.resetTotalTimesPlayed();
            }
        });

        builder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                sendFirebaseEvent("ratenow_not_interested");

                readerApplication.setUserDenied();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                sendFirebaseEvent("ratenow_canceled");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens a chosen chapter with the saved reader settings; no currentPageIndex extra is added,
     * unlike the last-read and bookmark paths.
     */
    private void openReaderActivity(int sectionId, int chapterId) {
        Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);

        intent.putExtra("currentSection", sectionId);
        intent.putExtra("currentChapter", chapterId);
        int totalChapters = new MenuData().getSubmenuTitles().get(sectionId - 1).size();
        intent.putExtra("totalChapters", totalChapters);

        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        intent.putExtra("fontSize", wReader.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
        intent.putExtra("fontFace", wReader.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
        intent.putExtra("readingMode", wReader.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
        intent.putExtra("screenOrientation", wReader.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));

        startActivity(intent);
    }

    /**
     * Converts each element in place with UnicodeUtil.unicode2tsc, so the list it is given must
     * support set.
     */
    private void setUnicodeToList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, UnicodeUtil.unicode2tsc(list.get(i)));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.d("WHILOGS", "Post Resume called..");
    }

    /**
     * In BOOKMARKS or SEARCH, back redraws cached promotion tiles if any exist, requests fresh
     * ones and returns to LAUNCH. In LAUNCH it shows the exit dialog built on the pre-inflated
     * view that holds the native ad.
     */
    @Override
    public void onBackPressed() {

        switch (pageShown) {

            case SEARCH:
            case BOOKMARKS: {
                initializeAppPromotion();
                pageShown = PageShown.LAUNCH;
                break;
            }

            case LAUNCH: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ExitDialogTheme);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setView(exitDialogView);
                // Cancelling the dialog leaves its view attached to the old dialog, so a new view
                // is inflated and a new ad requested for the next back press.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        inflater = getLayoutInflater();
                        exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
                        parentLayout = exitDialogView.findViewById(R.id.native_ad_layout);
                        displayNativeAd();
                    }
                });

                TextView exit_text = exitDialogView.findViewById(R.id.exit_text);
                Button exit_yes_button = exitDialogView.findViewById(R.id.exit_yes_button);
                Button exit_no_button = exitDialogView.findViewById(R.id.exit_no_button);

                exit_text.setText("எங்களது செயலியில் இருந்து தாங்கள் வெளியேற விரும்புகிறீர்களா?");

                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Yes dismisses the dialog and finishes the activity; the view is not rebuilt
                // because the activity is ending.
                exit_yes_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        finish();
                    }
                });

                // No rebuilds the dialog view and reloads the ad the same way cancel does, and it
                // also logs an analytics event.
                exit_no_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        inflater = getLayoutInflater();
                        exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
                        parentLayout = exitDialogView.findViewById(R.id.native_ad_layout);
                        displayNativeAd();
                        sendFirebaseEvent("cancelled_on_exit_call");
                    }
                });

                alertDialog.show();
                break;
            }
        }
    }

    /**
     * Requests one native ad that may come back as either an app-install ad or a content ad.
     * Either callback builds its ad view and replaces whatever parentLayout holds, so the dialog
     * shows a single ad. The callbacks read parentLayout when the ad arrives, so an ad loaded
     * after a re-inflate goes into the newest dialog view.
     */
    private void displayNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.native_ad_app_install, null);

                adView.findViewById(R.id.underline_view).setVisibility(View.VISIBLE);

                TextView body = adView.findViewById(R.id.appinstall_body);
                TextView headline = adView.findViewById(R.id.appinstall_headline);
                TextView price = adView.findViewById(R.id.appinstall_price);
                TextView store = adView.findViewById(R.id.appinstall_store);
                RatingBar ratingBar = adView.findViewById(R.id.appinstall_stars);

                // Headline, body, price, store and the rating bar background are tinted with the
                // app's primary color before the ad assets are filled in.
                body.setTextColor(getResources().getColor(R.color.colorPrimary));
                headline.setTextColor(getResources().getColor(R.color.colorPrimary));
                price.setTextColor(getResources().getColor(R.color.colorPrimary));
                store.setTextColor(getResources().getColor(R.color.colorPrimary));
                ratingBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                populateAppInstallAdView(appInstallAd, adView);

                if (parentLayout.getChildCount() > 0) {
                    parentLayout.removeAllViews();
                }

                parentLayout.addView(adView);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                nativeContentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_ad_content_view, null);

                nativeContentAdView.findViewById(R.id.underline_view).setVisibility(View.VISIBLE);

                populateContentAdView(contentAd, nativeContentAdView);

                if (parentLayout.getChildCount() > 0) {
                    parentLayout.removeAllViews();
                }

                parentLayout.addView(nativeContentAdView);
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, fills the assets that are always present, then
     * handles the optional ones. The media view is hidden and the first image, when there is one,
     * goes into the plain image view. A missing price, store or rating sets its view to INVISIBLE,
     * which keeps its space in the layout.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        adView.setImageView(mainImageView);
        mediaView.setVisibility(View.GONE);

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern for content ads: register the asset views, fill headline, body, call to action
     * and advertiser, show the first image if the list has one, and hide the logo when the ad has
     * none.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Draws cached promotion JSON immediately when the cache is non-empty, then always starts a
     * network refresh, whose reply may redraw the grid again.
     */
    private void initializeAppPromotion() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        if (wReader.getString(AppConstants.APP_PROMOTION_DATA, "").length() > 0) {
            setAppPromotionGridView(wReader.getString(AppConstants.APP_PROMOTION_DATA, ""));
        }

        refreshAppPromotion();
    }

    /**
     * Handles the title image on the home grid with the same last-read intent as the drawer's
     * banner image; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_image: {
                Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);

                SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);

                int currentSection = wReader.getInt(AppConstants.LAST_READ_SECTION, 1);

                intent.putExtra("currentSection", currentSection);

                int totalChapters = new MenuData().getSubmenuTitles().get(currentSection - 1).size();
                intent.putExtra("totalChapters", totalChapters);

                intent.putExtra("currentChapter", wReader.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                intent.putExtra("currentPageIndex", wReader.getInt(AppConstants.LAST_READ_PAGE, 0));
                intent.putExtra("fontSize", wReader.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                intent.putExtra("fontFace", wReader.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                intent.putExtra("readingMode", wReader.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                intent.putExtra("screenOrientation", wReader.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));

                startActivity(intent);

                sendFirebaseEvent("title_image");

                break;
            }
        }
    }

    /**
     * Saves the spinner positions as stored indexes and logs one analytics event per spinner.
     * Positions without a matching case log nothing but are still saved. The page index is reset
     * to 0, so a later last-read open starts at the first page of the saved chapter.
     */
    private void savePageSettings() {
        SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = wReader.edit();

        // Get selected spinner item
        int fontFaceIndex = fontFaceSpinner.getSelectedItemPosition();
        int fontSizeIndex = fontSizeSpinner.getSelectedItemPosition();
        int readModeIndex = readModeSpinner.getSelectedItemPosition();
        int orientationIndex = screenModeSpinner.getSelectedItemPosition();

        // Orientation position 1 means landscape; every other position is stored as portrait.
        boolean landscapeMode = orientationIndex == 1;


        switch (fontFaceIndex) {

            case 0:
                sendFirebaseEvent("font_face_system_launch");
                break;

            case 1:
                sendFirebaseEvent("font_face_mylai_launch");
                break;

            case 2:
                sendFirebaseEvent("font_face_comic_launch");
                break;

            case 3:
                sendFirebaseEvent("font_face_aparanar_launch");
                break;

            case 4:
                sendFirebaseEvent("font_face_indira_launch");
                break;

            case 5:
                sendFirebaseEvent("font_face_sai_launch");
                break;
        }

        switch (fontSizeIndex) {

            case 0:
                sendFirebaseEvent("font_size_vsmall_launch");
                break;

            case 1:
                sendFirebaseEvent("font_size_small_launch");
                break;

            case 2:
                sendFirebaseEvent("font_size_medium_launch");
                break;

            case 3:
                sendFirebaseEvent("font_size_large_launch");
                break;

            case 4:
                sendFirebaseEvent("font_xlarge_launch");
                break;
        }

        switch (readModeIndex) {

            case 0:
                sendFirebaseEvent("mode_day_launch");
                break;

            case 1:
                sendFirebaseEvent("mode_night_launch");
                break;

            case 2:
                sendFirebaseEvent("mode_sepia_launch");
                break;

            case 3:
                sendFirebaseEvent("mode_modern_launch");
                break;
        }

        if(landscapeMode) {
            sendFirebaseEvent("screen_landscape");
        } else {
            sendFirebaseEvent("screen_portrait");
        }

        editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, landscapeMode);
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFaceIndex);
        editor.putInt(AppConstants.LAST_READ_FONT_SIZE, fontSizeIndex);
        editor.putInt(AppConstants.LAST_READ_LAYOUT, readModeIndex);
        editor.putInt(AppConstants.LAST_READ_PAGE, 0);

        editor.apply();
    }

    /**
     * Reloads bookmarks and builds the typeface list that BookmarkAdapter indexes by stored font
     * face, so indexes 0 to 5 must match the font face spinner; entries 0 and 1 both load
     * Mylai.ttf. The grid is only changed in BOOKMARKS mode, yet the fonts are loaded on every
     * call, including from each onResume.
     */
    private void refreshBookmarksListView() {

        loadBookmarksFromPreferences();
        List<Typeface> fonts = new ArrayList<>();

        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Comic.ttf"));
        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Aparanar.ttf"));
        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Indira.ttf"));
        fonts.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Sai.ttf"));

        if (pageShown == PageShown.BOOKMARKS) {

            ((TextView) findViewById(R.id.txt_gridview_header_title)).setText("Bookmarks");
            // The title image is hidden while bookmarks are listed; setAppPromotionGridView makes
            // it visible again.
            findViewById(R.id.title_image).setVisibility(View.GONE);

            // Bookmarks use one column, and clicks go to this activity's onItemClick.
            gridView.setNumColumns(1);
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(LaunchActivity.this, bookmarks, fonts);
            gridView.setAdapter(bookmarkAdapter);
            gridView.setOnItemClickListener(LaunchActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is registered on every resume and unregistered in onPause, so replies
        // that arrive while paused are dropped. The cached copy covers the next start. The
        // receiver is local to the app, so only its own ConnectionUtilService can reach it.
        broadcastReceiver = new HomeBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("serverResponse"));

        // Redraws bookmarks when returning from the reader, so bookmarks added or removed there
        // show up.
        refreshBookmarksListView();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Paired with registerReceiver in onResume, which registers a new receiver each time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Receives the reply to refreshAppPromotion on the app-local "serverResponse" broadcast. Only
     * intents whose "action" extra equals ACTION_APP_PROMOTION are used.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {
        // Receives server responses for the app promotion request
        @Override
        public void onReceive(Context context, Intent intent) {

            // The "action" extra is checked for null before equals, so broadcasts without a tag
            // are ignored.
            if (intent.getStringExtra("action") != null) {
                if (intent.getStringExtra("action").equals(ACTION_APP_PROMOTION)) {
                    String response = intent.getStringExtra("response");
                    // An empty reply, or one that arrives while bookmarks or search results are
                    // shown, is dropped without being cached, so the promotion grid never replaces
                    // those views.
                    if (response != null && response.length() > 0 && pageShown == PageShown.LAUNCH) {
                        setAppPromotionData(response);
                    }
                }
            }
        }
    }

    /**
     * Any string that parses as a JSON array is cached with a synchronous commit and then drawn. A
     * reply that does not parse is neither cached nor shown, and the previous cache stays.
     */
    private void setAppPromotionData(String appPromotionData) {
        try {
            JSONArray promoDataArray = new JSONArray(appPromotionData);

            if (promoDataArray.length() >= 0) {
                SharedPreferences wReader = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor editor = wReader.edit();
                editor.putString(AppConstants.APP_PROMOTION_DATA, appPromotionData);
                editor.commit();

                setAppPromotionGridView(appPromotionData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an array whose first object holds five string fields, each itself the text of a JSON
     * array: names, ids, image URLs, ratings and downloads, all matched by grid position. The
     * header text and title image are set before parsing, so they change even if parsing fails. An
     * empty outer array makes get(0) throw, and the exception is caught and printed.
     */
    private void setAppPromotionGridView(String appPromotionData) {
        ((TextView) findViewById(R.id.txt_gridview_header_title)).setText("பரிந்துரைக்கப்பட்ட புத்தகங்கள்");
        findViewById(R.id.title_image).setVisibility(View.VISIBLE);

        try {

            JSONArray promoDataArray = new JSONArray(appPromotionData);

            JSONObject promoDataObj = (JSONObject) promoDataArray.get(0);

            JSONArray appNamesJsonArray = new JSONArray(promoDataObj.getString("promotionAppNames"));
            final JSONArray appIdJsonArray = new JSONArray(promoDataObj.getString("promotionAppIds"));
            JSONArray appImageUrlJsonArray = new JSONArray(promoDataObj.getString("promotionImageURLs"));
            JSONArray appRatingJsonArray = new JSONArray(promoDataObj.getString("promotionAppRating"));
            JSONArray appDownloadsJsonArray = new JSONArray(promoDataObj.getString("promotionAppDownloads"));

            // With no app names the grid keeps whatever adapter and listener it already had.
            if (appNamesJsonArray.length() > 0) {

                adapter = new AppPromotionGridViewAdapter(LaunchActivity.this, appNamesJsonArray, appImageUrlJsonArray, appRatingJsonArray, appDownloadsJsonArray);
                gridView.setAdapter(adapter);
                gridView.setNumColumns(2);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View target, int pos, long id) {

                        try {
                            // The tapped position indexes the id array, so ids must line up with
                            // names. An id that starts with "http" in any letter case opens as a
                            // URL, any other non-empty id is appended to play_store_direct_url,
                            // and an empty id starts this app's own launch intent.
                            String appId = appIdJsonArray.get(pos).toString();
                            if (appId != null && appId.length() != 0) {

                                if (appId.toLowerCase().startsWith("http")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appId)));
                                } else {
                                    //Open Playstore
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + appId)));
                                }
                            } else {
                                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before the listeners are attached to its own buttons; the OK button runs
     * the search with the typed text and then closes the dialog.
     */
    private void showSearchPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
        builder.setTitle("Search");

        View dialogView = getLayoutInflater().inflate(R.layout.layout_search_dialog, null);
        final EditText searchText = dialogView.findViewById(R.id.edt_search_text);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        TextView okBtn = dialogView.findViewById(R.id.btn_perform_search);
        TextView cancelBtn = dialogView.findViewById(R.id.btn_cancel_search);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch(searchText.getText().toString());
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Keys shorter than four chars are refused with a dialog. length counts UTF-16 units, so a
     * Tamil consonant with a vowel sign counts as two, and two such letters already pass. An
     * accepted key gets a new result list, a progress dialog and a background search.
     */
    private void performSearch(String searchKey) {
        if(searchKey.length() >= 4) {
            searchString = searchKey;
            searchResults = new ArrayList<>();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Searching...");
            progressDialog.show();
            new SearchDataTask().execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.readerDialogTheme);
            builder.setMessage("Please Search With Words Having Atleast 4 Tamil characters...");
            builder.setTitle("Search!");
            builder.setPositiveButton("Ok", null);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Scans assets bml/part1.bml to partN, where N is the total_bmls_count resource, and adds at
     * most one result per section: the chapter of the first matching line. Sections that the
     * application does not report as Tamil format are searched with the key converted by
     * unicode2tsc.
     */
    private class SearchDataTask extends AsyncTask<String, Void, String> {

        int fileIndex = 0;

        @Override
        protected String doInBackground(String... params) {
            // The count is parsed from a string resource, so that resource must hold a plain
            // integer.
            int totalCount = Integer.parseInt(getResources().getString(R.string.total_bmls_count));
            // A local MenuData supplies titles on the background thread for searchFile.
            MenuData menuData = new MenuData(); int i = 0;
            while(i < totalCount) {
                // fileIndex is read on the UI thread by onProgressUpdate to name the section being
                // searched.
                fileIndex = i;
                if(readerApplication.isSectionInTamilFormat(i+1)) {
                    searchFile("bml/part" + String.valueOf(i + 1) + ".bml", i, searchString, menuData);
                } else {
                    //convert string to the tsc
                    String tsc = UnicodeUtil.unicode2tsc(searchString);
                    //search in the tsc format
                    searchFile("bml/part" + String.valueOf(i + 1) + ".bml", i, tsc, menuData);
                }
                // Publishes once per file, after that file is searched, so the progress message
                // names the section just scanned.
                publishProgress();
                i++;
            }

            // SUCCESS only when at least one section matched.
            if(searchResults.size() > 0) {
                return SUCCESS;
            } else {
                return FAIL;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // menuData here is the activity field, not the local in doInBackground. fileIndex is
            // the 0-based section index, so 0 shows the first menu title.
            progressDialog.setMessage("Searching - " + menuData.getMenuTitles().get(fileIndex));
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed whatever the result.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            if(result.equals(SUCCESS)) {
                // Only a successful search switches to SEARCH mode; after a failed one, the grid
                // and pageShown stay as they were.
                pageShown = PageShown.SEARCH;
                View currentFocusedLayout = getCurrentFocus();
                if (currentFocusedLayout != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocusedLayout.getWindowToken(), 0);
                }
                findViewById(R.id.title_image).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txt_gridview_header_title)).setText("Search results for \"" + searchString + "\"");

                SearchResultGridViewAdapter searchAdapter = new SearchResultGridViewAdapter(LaunchActivity.this, searchResults);
                gridView.setNumColumns(2);
                gridView.setAdapter(searchAdapter);
                // Result entries carry 1-based section and chapter ids, so they go straight to
                // openReaderActivity.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View target, int pos, long id) {

                        SearchFragment data = searchResults.get(pos);
                        openReaderActivity(data.sectionIndex, data.chapterIndex);
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this, R.style.readerDialogTheme);
                builder.setMessage("Please search with another Tamil word...");
                builder.setTitle("Results not found!");
                builder.setPositiveButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        /**
         * Reads one asset line by line as UTF-8. A line containing "~~chapter~~" sets the current
         * chapter from its third "~~" part, so "~~chapter~~4~~" gives 4. Other lines starting with
         * "~~", and empty lines, are skipped. The first content line containing the pattern adds a
         * result and stops reading this file.
         */
        private void searchFile(String filePath, int index, String pattern, MenuData menuData) {
            InputStream is = null;
            BufferedReader reader = null;
            int chapterId = 0;
            try {
                is = getAssets().open(filePath);

                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = "";

                while ((line = reader.readLine()) != null) {

                    if(line.contains("~~chapter~~")) {
                        String[] chapterMarker = line.split("~~");
                        chapterId = Integer.parseInt(chapterMarker[2]);
                    } else if(line.startsWith("~~") || line.length() <= 0) {
                        continue;
                    } else {
                        // Before any chapter marker, chapterId is 0, so a match there reaches
                        // get(-1); the exception is caught below and ends this file's search
                        // without adding a result.
                        if(line.contains(pattern)) {
                            //Add Result to the search results array
                            searchResults.add(new SearchFragment(menuData.getMenuTitles().get(index),
                                    menuData.getSubmenuTitles().get(index).get(chapterId - 1), index + 1, chapterId));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SYLANIX LOG", "Exception While Reading Content...", e);
            } finally {
                // The reader is closed first and then the stream, and exceptions from either close
                // are ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e2) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Draws one bookmark per row in the colors and font that were active when it was saved. Read
     * modes 0 to 3 choose the background and text color, and the stored font face indexes the
     * typeface list built by refreshBookmarksListView. Page text is converted to the tsc form only
     * on older Android versions.
     */
    class BookmarkAdapter extends ArrayAdapter<BookmarkFragment> {
        private final Context mContext;
        private final List<BookmarkFragment> bookmarks;
        private final List<Typeface> fontFaces;

        public BookmarkAdapter(Context context, List<BookmarkFragment> bookmarks, List<Typeface> fontFaces) {
            super(context, R.layout.fragment_bookmark, bookmarks);
            this.mContext = context;
            this.bookmarks = bookmarks;
            this.fontFaces = fontFaces;
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BookmarkFragment bookmarkFragment = bookmarks.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.fragment_bookmark, parent, false);

            // Apply Reader Skin
            int skinColor = 0;
            RelativeLayout holder = rowView.findViewById(R.id.layout_bookmark_holder);
            // A read mode outside 0 to 3 leaves the background as the layout defines it and the
            // text color as 0.
            switch (bookmarkFragment.getReadMode()) {
                case 0:
                    holder.setBackgroundColor(Color.WHITE);
                    skinColor = Color.BLACK;
                    break;

                case 1:
                    holder.setBackgroundColor(Color.BLACK);
                    skinColor = Color.WHITE;
                    break;

                case 2:
                    holder.setBackgroundColor(Color.argb(0xFF, 0xE9, 0xD8, 0xBC));
                    skinColor = Color.argb(0xFF, 0x44, 0x1F, 0x03);
                    break;

                case 3:
                    holder.setBackgroundResource(R.drawable.wood_layout);
                    skinColor = Color.WHITE;
                    break;
            }

            // Throws IndexOutOfBoundsException unless the stored font face is between 0 and 5.
            Typeface fontFace = fontFaces.get(bookmarkFragment.getFontFace());
            setTextProperties(holder.findViewById(R.id.sectionTitle),
                    skinColor,
                    bookmarkFragment.getSectionTitle(),
                    fontFace,
                    readerApplication.isOlderAndroidVersion,
                    readerApplication.isOlderAndroidVersion);

            setTextProperties(holder.findViewById(R.id.chapterTitle),
                    skinColor,
                    bookmarkFragment.getChapterTitle(),
                    fontFace,
                    readerApplication.isOlderAndroidVersion,
                    readerApplication.isOlderAndroidVersion);


            // For Tamil-format sections, older Android versions convert the page text to tsc with
            // the font. Newer versions show it as stored, with the font applied unless the face is
            // 0. Other sections always show the stored text with the font.
            boolean isTamilFormat = readerApplication.isSectionInTamilFormat(bookmarkFragment.getSectionId());
            TextView pageContentView = holder.findViewById(R.id.pageContent);
            if (isTamilFormat) {

                if (readerApplication.isOlderAndroidVersion) {
                    setTextProperties(pageContentView,
                            skinColor,
                            bookmarkFragment.getPageContent(),
                            fontFace,
                            true,
                            true);
                } else {

                    if (bookmarkFragment.getFontFace() == 0) {

                        setTextProperties(pageContentView,
                                skinColor,
                                bookmarkFragment.getPageContent(),
                                fontFace,
                                false,
                                false);
                    } else {

                        setTextProperties(pageContentView,
                                skinColor,
                                bookmarkFragment.getPageContent(),
                                fontFace,
                                false,
                                true);

                    }
                }
            } else {

                setTextProperties(pageContentView,
                        skinColor,
                        bookmarkFragment.getPageContent(),
                        fontFace,
                        false,
                        true);
            }

            // Page numbers are stored 0-based and shown 1-based, so stored page 0 appears as "1".
            setTextProperties(holder.findViewById(R.id.pageNo),
                    skinColor,
                    (bookmarkFragment.getPageNo() + 1) + "",
                    fontFace,
                    false,
                    false);

            return rowView;
        }

        /**
         * When tamilUnicode is set, the text is converted with unicode2tsc and the font is always
         * applied. Otherwise the text is shown as given, and the font is applied only when
         * isSerifFont is set, leaving the layout's typeface in place.
         */
        private void setTextProperties(TextView textView, int skinColor, String text, Typeface fontFace, boolean tamilUnicode, boolean isSerifFont) {

            textView.setTextColor(skinColor);

            if (tamilUnicode) {

                textView.setText(UnicodeUtil.unicode2tsc(text));
                textView.setTypeface(fontFace);

            } else {

                textView.setText(text);
                if (isSerifFont)
                    textView.setTypeface(fontFace);
            }

        }
    }

}
