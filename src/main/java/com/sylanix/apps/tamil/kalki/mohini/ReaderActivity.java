/*
 * Shows one chapter of a bundled book at a time as pages that can be swiped, with a menu bar that
 * slides in, a chapter drawer, reading settings, bookmarks and a first-run tour. onCreate reads
 * the position and settings from the launching intent and derives the font metrics and page size
 * from the screen. It then builds a PageRenderingEngine and starts a BMLLoader, which lays the
 * chapter out off the main thread and hands its pages to the two PaperViews through
 * setPageToPaperView. Page turns alternate between those two views inside a ViewAnimator, and
 * crossing a chapter or section edge starts a new load. A settings change rebuilds the metrics or
 * the engine and reloads the chapter, and the position and settings are written to shared
 * preferences at start, on pause and on back.
 */
package com.sylanix.apps.tamil.kalki.mohini;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;
import com.sylanix.apps.reader.utils.BookMLReader;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.reader.view.PaperView;
import com.sylanix.apps.tamil.kalki.mohini.data.MenuData;
import com.sylanix.apps.tamil.kalki.mohini.util.ExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for page touches, spinner selections, menu-bar animations and the
 * bookmark action, so several callbacks further down are reached through views set up in this
 * class.
 */
public class ReaderActivity extends AppCompatActivity implements View.OnTouchListener, DialogInterface.OnClickListener, Animator.AnimatorListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Colour themes. setReaderMode maps the stored reading-mode index 0 to 3 onto DAY, NIGHT,
     * SEPIA and WOOD in that order, and onItemSelected uses the same order for the mode spinner.
     */
    private enum LAYOUT {
        DAY, NIGHT, WOOD, SEPIA
    }

    // Private Members
    private int brightnessProgress = 0;
    /**
     * Holds two PaperViews that take turns: the hidden one is filled with the next or previous
     * page and then swapped in. Its touch listener drives every page gesture.
     */
    private ViewAnimator viewAnimator = null;

    private LinearLayout menuBarLayout;
    private View navigationHeaderLayout;
    private View navigationFooterLayout;

    /**
     * Both views get the same rendering engine, so a colour or font change made on the engine
     * reaches whichever page is showing.
     */
    private PaperView paperViewLeft;
    private PaperView paperViewRight;

    private ProgressDialog dialog;
    private Paint paint = null;

    private ReaderApplication readerApplication;
    private FirebaseAnalytics mFirebaseAnalytics;

    // ******- Reader Engine  -******
    private PageRenderingEngine renderingEngine;

    /**
     * The chapter last laid out by BMLLoader. It is assigned only when a load returns without
     * throwing, so after a failed load it keeps the previous chapter, or stays null if no load has
     * succeeded.
     */
    private ChapterVO chapterVO;

    /**
     * Page dimensions in pixels, oriented for the requested orientation rather than the one the
     * display currently reports; see onCreate and setScreenOrientation.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Pixel sizes derived from fontSize by setFontMetrics. They feed both the engine constructor
     * and every chapter load, so they must be set before either runs.
     */
    private float pageHeadingFontSize;
    private float headerFontSize;
    private float titleFontSize;
    private float lineSpacing;
    private int fontSize;

    /**
     * Chapter count of the current section. It comes from the intent and is recomputed from
     * MenuData whenever the section changes; postMoveNextPage compares against it to find the
     * section's last chapter.
     */
    private int totalChapters;

    /**
     * Section and chapter are 1-based, matching the bml file names, while MenuData's chapter lists
     * are keyed by section minus one. The page index is 0-based into chapterVO's pages.
     */
    private int currentSectionIndex;
    private int currentChapterIndex;
    private int currentPageIndex;

    /**
     * Spinner positions for theme, font size and font face. They are saved to preferences and
     * written into bookmarks unchanged.
     */
    private int currentReadingMode;
    private int currentFontSize;
    private int currentFontFace;

    private ExpandableListView menuDataListView;
    private ExpandableListAdapter listAdapter;

    private MenuData menuData;

    /**
     * Set as soon as a show or hide animation starts, not when it ends, so a tap toggles by the
     * last request rather than by where the bar currently sits.
     */
    private boolean isMenuShown;
    /**
     * Tells setPageToPaperView to open the next loaded chapter on its last page. It is set when
     * paging backward across a chapter edge and cleared once used.
     */
    private boolean isSetCurrentPageToLastPage;
    /**
     * True only until the first load finishes, so that load keeps the page index from the intent
     * instead of starting at page 0.
     */
    private boolean isPageInitiatedFromIntent;

    /**
     * Group currently open in the drawer list, or -1 before any group has been expanded.
     */
    private int lastExpandedPosition = -1;
    /**
     * Both are fractions of screenWidth set in onCreate: scrollThreshold marks a swipe and
     * touchThreshold marks a tap.
     */
    private float scrollThreshold = 0;
    private float touchThreshold = 0;
    /**
     * Finger-down position recorded by onTouch and read when the finger lifts.
     */
    private float mDownX = 1;
    private float mDownY = 0;

    /**
     * Height in pixels of a smart banner on this device. BMLLoader subtracts 1.33 times this value
     * from the page height.
     */
    private int adHeight = 0;

    private boolean isScreenLandscape = false;

    /**
     * Set by initializeFontFace. When it is true, setChaptersList converts the drawer titles with
     * UnicodeUtil.unicode2tsc and passes fontFace to the list adapter.
     */
    private boolean applyTTFFont = false;
    private Typeface fontFace = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);

        // Admob Ads
        initializeAds();

        // Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Needed before setPaintTypeFace and the engine, because both read font and image settings
        // from the application.
        readerApplication = (ReaderApplication) getApplication();

        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        isPageInitiatedFromIntent = true;

        viewAnimator = findViewById(R.id.bookPageAnimator);
        // Every touch on the page area is routed to onTouch.
        viewAnimator.setOnTouchListener(this);

        menuBarLayout = findViewById(R.id.menuBar);

        paperViewLeft = findViewById(R.id.leftView);
        paperViewRight = findViewById(R.id.rightView);

        // To get the screen height & width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The metrics were read before the requested orientation applies, in whichever way the
        // device is held, so the page takes the longer side as its width in landscape and as its
        // height in portrait.
        isScreenLandscape = getIntent().getBooleanExtra("screenOrientation", AppConstants.DEFAULT_SCREEN_ORIENTAION);
        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenHeight = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
            screenWidth = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenHeight = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
            screenWidth = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }

        // Example: with screenWidth at 1080 px, a swipe needs more than 183.6 px of horizontal
        // travel and a tap less than 43.2 px. Travel in between is judged by which half of the
        // page was touched.
        scrollThreshold = screenWidth * 0.17f;
        touchThreshold = screenWidth * 0.04f;

        // When the intent carries no position, section and chapter default to 1 and the page to 0,
        // the start of the book.
        totalChapters = getIntent().getIntExtra("totalChapters", 1);
        currentSectionIndex = getIntent().getIntExtra("currentSection", 1);
        currentChapterIndex = getIntent().getIntExtra("currentChapter", 1);
        currentPageIndex = getIntent().getIntExtra("currentPageIndex", 0);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Font metrics and the typeface go onto the shared paint before initializeReaderEngine,
        // which passes both to the engine constructor.
        currentFontSize = getIntent().getIntExtra("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);
        setFontMetrics(getFontSizeInSp(currentFontSize));

        currentFontFace = getIntent().getIntExtra("fontFace", AppConstants.DEFAULT_FONT_FACE_INDEX);
        setPaintTypeFace();

        currentReadingMode = getIntent().getIntExtra("readingMode", 0);

        // Progress Dialog
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading!... Please Wait For A Moment!...");

        // MenuData supplies the section titles and each section's chapter titles, the latter keyed
        // by section index minus one. Paging across sections and the drawer both read it.
        menuData = new MenuData();

        // Order matters here. The engine must exist before setReaderMode gives it colours.
        // Preferences are saved right after the load is started, so the intent's position and
        // settings are stored at once even before the chapter appears.
        initializeReaderEngine();
        initializeChapter();
        savePagePreferences();

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(drawerToggle);

        setChaptersList();
        initializeFontFace();

        // Briefly show the menu once the tour has already been seen
        if (readerApplication.hasShownGesturesHelp()) {
            // With autoHide set, showMenu slides the bar back up 750 ms after it finishes
            // appearing.
            showMenu(0, true);
        }
    }

    /**
     * Builds a new engine from the current paint, metrics and screenWidth, so it must run again
     * whenever the width changes. It hands the engine to both paper views and reapplies the theme
     * colours without a repaint; the later load repaints through setPageToPaperView. The text
     * width, screenWidth * 0.94f, is the same width BMLLoader lays pages out with; at 1080 px that
     * is 1015.2 px.
     */
    private void initializeReaderEngine() {
        // ******** Rendering Engine ********
        renderingEngine = new PageRenderingEngine(paint, lineSpacing,
                titleFontSize, headerFontSize, fontSize, pageHeadingFontSize,
                screenWidth * 0.94f, Color.BLACK, Color.GRAY, screenWidth * 0.03f,
                0F, readerApplication.isImgsExist());

        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);

        setReaderMode();
    }

    /**
     * Removes the title and background from a tour dialog and pins it to the top edge, on the left
     * or right as position says. requestWindowFeature has to run before the dialog is shown, which
     * is why callers call this between create and show.
     */
    private void setDialogPosition(AlertDialog alertDialog, int position) {
        //no title
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | position;
    }

    /**
     * First step of the tour. It shows the menu bar without auto-hide and points at the bar's
     * right side. The dialog has no buttons, so cancelling it is what leads on to
     * showDrawerGuideScreen.
     */
    private void showMenuGuideScreen() {
        showMenu(0, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_tour_dialog_right, null);
        builder.setView(dialogLayout);

        TextView txtTour = dialogLayout.findViewById(R.id.txt_tour_dialog);
        txtTour.setText("Change font size, font style, theme, brightness here.");

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                showDrawerGuideScreen();
            }
        });

        AlertDialog alertDialogMenu = builder.create();
        setDialogPosition(alertDialogMenu, Gravity.RIGHT);
        alertDialogMenu.show();
    }

    /**
     * Second step of the tour. Cancelling it hides the menu bar and opens MenuHelpDialog, which
     * ends the chain that hideProgress starts.
     */
    private void showDrawerGuideScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_tour_dialog_left, null);
        builder.setView(dialogLayout);

        TextView txtTour = dialogLayout.findViewById(R.id.txt_tour_dialog);
        txtTour.setText("Select Bookmarks, Reset Settings, Browse Chapters here.");

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                hideMenu(0);
                MenuHelpDialog menuHelpDialog = new MenuHelpDialog(ReaderActivity.this);
                menuHelpDialog.show();
            }
        });

        AlertDialog alertDialogDrawer = builder.create();
        setDialogPosition(alertDialogDrawer, Gravity.LEFT);
        alertDialogDrawer.show();
    }

    /**
     * Rotation changes the page size, so the engine is rebuilt and the current chapter is laid out
     * again for the new orientation. The metrics still describe the old one, so the longer side is
     * taken as the width in landscape and as the height in portrait.
     */
    private void setScreenOrientation() {
        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = isScreenLandscape ? Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels)
                : Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
        screenWidth = isScreenLandscape ? Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels)
                : Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);

        // Both the new engine and the new load pick up the recalculated width and height. The
        // engine is rebuilt first so the page is drawn at the width it is laid out for.
        initializeReaderEngine();
        initializeChapter();
        hideMenu(0);
    }

    /**
     * Handles the menu-bar buttons. The rotate button flips isScreenLandscape based on the
     * orientation last requested, not the physical one, and then lays the page out again.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_bookmark:
                // Bookmarking goes through onClick(View), which never reads its argument, so null
                // is passed.
                onClick(null);
                break;
            case R.id.btn_menu_reading_tools:
                displayReadingToolsUI();
                break;
            case R.id.btn_menu_navigation_drawer:
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.btn_menu_rotate:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    isScreenLandscape = false;
                } else {
                    isScreenLandscape = true;
                }
                setScreenOrientation();
                break;
        }
    }

    /**
     * Slides the menu bar to its laid-out position over 250 ms after startDelay and leaves full
     * screen while the bar is visible. With autoHide, hideMenu(750) is called once the slide ends.
     */
    private void showMenu(long startDelay, final boolean autoHide) {
        Log.d("WHILOGS", "Showing menu!..");
        // Leave full screen while the menu is visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", 0);
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(250);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoHide) {
                    hideMenu(750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        isMenuShown = true;
    }

    /**
     * Moves the bar up by its own height so it sits just above its laid-out position, then
     * restores full screen. isMenuShown changes at once, so a tap right afterwards already treats
     * the bar as hidden.
     */
    private void hideMenu(long startDelay) {
        Log.d("WHILOGS", "Hiding menu!..");
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", -menuBarLayout.getHeight());
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(250);
        animator.start();
        isMenuShown = false;

        // Hide the Menu bar and Enable the Full Screen Feature
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Loads the application's current font from assets into fontFace, the typeface setChaptersList
     * passes to the list adapter. A null name means no bundled font is used, so fontFace is
     * cleared and the titles are not converted.
     */
    private void initializeFontFace() {
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName != null) {
            String fontFamilyPath = getResources().getString(R.string.font_face_url);
            fontFace = Typeface.createFromAsset(getAssets(), fontFamilyPath + fontFaceName + ".ttf");
            applyTTFFont = true;
        } else {
            fontFace = null;
            applyTTFFont = false;
        }
    }

    /**
     * Starts the ads SDK and requests the banner. adHeight is computed from the smart-banner size
     * for this device, not from the loaded ad view, so it is known before any ad arrives.
     */
    private void initializeAds() {
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdView mAdView = findViewById(R.id.ad_banner_page);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Adapt to all device screens
        AdSize adSize = AdSize.SMART_BANNER;
        adHeight = adSize.getHeightInPixels(this);

        mAdView.loadAd(adRequest);
    }

    /**
     * Applies brightnessProgress to this window only, and only on Android 6.0 (M) and later.
     * Example: progress 128 gives 128 / 255, about 0.502. When the write-settings permission is
     * missing, it opens the system screen that grants it and leaves the brightness unchanged, so
     * the bar has to be moved again. Below M nothing is applied.
     */
    private void getBrightnessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightnessProgress / (float) 255;
                getWindow().setAttributes(lp);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Puts the chosen face on the shared paint used for layout. When the application has no file
     * name for the index, Tamil-format sections use the system default. Other sections switch
     * currentFontFace to 1 and load that font, so the index saved afterwards is 1. The method
     * reads currentSectionIndex, so callers change the section before they call it.
     */
    private void setPaintTypeFace() {
        String fontFamilyPath = getResources().getString(R.string.font_face_url);

        readerApplication.setFontFace(currentFontFace);
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName == null) {
            if (readerApplication.isSectionInTamilFormat(currentSectionIndex)) {
                paint.setTypeface(Typeface.DEFAULT);
            } else {
                // Sections not in Tamil format fall back to the first bundled font
                currentFontFace = 1;
                readerApplication.setFontFace(currentFontFace);
                fontFaceName = readerApplication.getFontFaceName();
                paint.setTypeface(Typeface.createFromAsset(getAssets(), fontFamilyPath + fontFaceName + ".ttf"));
            }
        } else {
            paint.setTypeface(Typeface.createFromAsset(getAssets(), fontFamilyPath + fontFaceName + ".ttf"));
        }
    }

    /**
     * Applies the stored mode index to the engine and the background without repainting. An index
     * outside 0 to 3 leaves the engine's constructor colours and the current background in place.
     */
    private void setReaderMode() {
        switch (currentReadingMode) {
            case 0:
                setMode(LAYOUT.DAY, false);
                break;
            case 1:
                setMode(LAYOUT.NIGHT, false);
                break;
            case 2:
                setMode(LAYOUT.SEPIA, false);
                break;
            case 3:
                setMode(LAYOUT.WOOD, false);
                break;
        }
    }

    /**
     * Logs a select-content event whose content type is the given name.
     */
    private void sendFirebaseEvent(String eventName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Stores the reading position and every setting under the keys that the last-read action reads
     * back. apply() updates the in-memory values at once and writes to disk in the background.
     */
    private void savePagePreferences() {
        SharedPreferences prefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(AppConstants.LAST_READ_SECTION, currentSectionIndex);
        editor.putInt(AppConstants.LAST_READ_CHAPTER, currentChapterIndex);
        editor.putInt(AppConstants.LAST_READ_PAGE, currentPageIndex);
        editor.putInt(AppConstants.LAST_READ_FONT_SIZE, currentFontSize);
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, currentFontFace);
        editor.putInt(AppConstants.LAST_READ_LAYOUT, currentReadingMode);
        editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, isScreenLandscape);

        editor.apply();
    }

    @Override
    public void onBackPressed() {
        savePagePreferences();
        super.onBackPressed();
    }

    /**
     * Each call starts a fresh BMLLoader for the current section and chapter. The page on screen
     * changes only when that load finishes, in setPageToPaperView.
     */
    private void initializeChapter() {
        new BMLLoader(this).execute();
    }

    /**
     * Treats the value as dp, not sp, so the system text-scale setting does not affect it, and
     * truncates the result. At density 2.0 an input of 18 gives 36.
     */
    private int getFontSizeInPixel(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics());
    }

    /**
     * Derives every size from one base. Example: if the resource gives 18 and density is 2.0,
     * fontSize is 36 px, lineSpacing 18, titles 54, headers 45 and page headings 27. The engine
     * learns the new values only when it is handed them, as onItemSelected does, or when it is
     * rebuilt.
     */
    private void setFontMetrics(int fontSizeInSp) {
        fontSize = getFontSizeInPixel(fontSizeInSp);
        lineSpacing = (fontSize * 0.5f);
        titleFontSize = fontSize * 1.5f;
        headerFontSize = (fontSize * 1.25f);
        pageHeadingFontSize = fontSize * 0.75f;
    }

    /**
     * Handles a finished touch: a long swipe turns the page, a tap toggles the menu
     * and a short drag turns the page depending on which half was touched.
     */
    private void handleTouchEvent(float deltaX, float deltaY, View v) {
        try {
            // deltaX is the down position minus the up position, so a finger moving left gives a
            // positive value and turns forward. Example: down at 900 and up at 600 gives 300,
            // which is above a 183.6 threshold, so the next page is shown.
            if (Math.abs(deltaX) > scrollThreshold) {
                // A swipe gesture
                if (deltaX > 0) {
                    performRightClick();
                } else {
                    performLeftClick();
                }
            }
            // Check if it is a simple touch
            else if (Math.abs(deltaX) < touchThreshold) {
                // A tap does nothing while the drawer is open.
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    if (isMenuShown) {
                        hideMenu(0);
                    } else {
                        showMenu(0, false);
                    }
                }
            } else {
                // Perform left Click if the touch point is less than half of the display area
                if (mDownX <= viewAnimator.getWidth() / 2) {
                    performLeftClick();
                } else {
                    // take it as a right click
                    performRightClick();
                }
            }
        } catch (Exception e) {
            Log.e("SYLANIX READER V4", "ERROR", e);
        }
    }

    /**
     * The onTouch event of a view
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking the action keeps the pointer-index bits out of the comparison.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touch the screen
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is handled like a lift, using the last reported position.
            case MotionEvent.ACTION_UP:
                // Calculating how much the distance the finger has moved
                float deltaX = mDownX - event.getX();
                float deltaY = mDownY - event.getY();
                handleTouchEvent(deltaX, deltaY, view);
        }
        // Returning true consumes the down event, which is what lets the later UP or CANCEL reach
        // this method.
        return true;
    }

    /**
     * Opens the settings dialog. Its three spinners all report to onItemSelected, which tells them
     * apart by view id. The brightness bar stores its value as it moves and applies it when the
     * drag ends.
     */
    private void displayReadingToolsUI() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.readerDialogTheme);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_dialog_menu, null);
        builder.setView(dialogLayout);

        // setSelection(position, false) lays the spinner out at once, so its first selection is
        // settled before the listener is set and opening the dialog reloads nothing.
        Spinner spMode = dialogLayout.findViewById(R.id.spinner_mode);
        spMode.setSelection(currentReadingMode, false);
        spMode.setOnItemSelectedListener(ReaderActivity.this);

        Spinner spFontFace = dialogLayout.findViewById(R.id.spinner_font_face);
        spFontFace.setSelection(currentFontFace, false);
        spFontFace.setOnItemSelectedListener(ReaderActivity.this);

        Spinner spFontSize = dialogLayout.findViewById(R.id.spinner_font_size);
        spFontSize.setSelection(currentFontSize, false);
        spFontSize.setOnItemSelectedListener(ReaderActivity.this);

        ((SeekBar) dialogLayout.findViewById(R.id.bar_dialog_menu_brightness)).setMax(255);
        // brightnessProgress stays 0 until the bar is first moved, so the bar starts from the
        // system brightness. If that setting cannot be read, the default -1 is passed.
        if (brightnessProgress == 0) {
            int curBrightnessValue = Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            ((SeekBar) dialogLayout.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(curBrightnessValue);
        } else {
            ((SeekBar) dialogLayout.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(brightnessProgress);
        }

        ((SeekBar) dialogLayout.findViewById(R.id.bar_dialog_menu_brightness))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        getBrightnessPermission();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        brightnessProgress = progress;
                    }
                });

        AlertDialog alertDialogMenu = builder.create();
        alertDialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogMenu.show();
    }

    /**
     * Callback method to be invoked when an item in this view has been
     * selected. This callback is invoked only when the newly selected
     * position is different from the previously selected position or if
     * there was no selected item.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param view     The AdapterView where the selection happened
     * @param v        The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that is selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
        // Each branch changes one setting. A theme change only recolours and repaints. Font size
        // and font face change how text breaks into pages, so those branches reload the chapter
        // from page 0.
        switch (view.getId()) {
            case R.id.spinner_mode:
                currentReadingMode = position;
                switch (position) {
                    case 0:
                        setMode(LAYOUT.DAY, true);
                        sendFirebaseEvent("mode_day_page");
                        break;
                    case 1:
                        setMode(LAYOUT.NIGHT, true);
                        sendFirebaseEvent("mode_night_page");
                        break;
                    case 2:
                        setMode(LAYOUT.SEPIA, true);
                        sendFirebaseEvent("mode_sepia_page");
                        break;
                    case 3:
                        setMode(LAYOUT.WOOD, true);
                        sendFirebaseEvent("mode_modern_page");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.spinner_font_size:
                currentFontSize = position;
                setFontMetrics(getFontSizeInSp(position));
                // The existing engine is updated in place rather than rebuilt, so the next layout
                // and the drawing both use the new sizes.
                this.renderingEngine.setFontSizes(titleFontSize, headerFontSize,
                        fontSize, pageHeadingFontSize);
                this.renderingEngine.setLineSpacing(lineSpacing);
                currentPageIndex = 0;
                initializeChapter();
                break;
            case R.id.spinner_font_face:
                currentFontFace = position;
                switch (position) {
                    case 0:
                        sendFirebaseEvent("font_face_system");
                        break;
                    case 1:
                        sendFirebaseEvent("font_face_mylai");
                        break;
                    case 2:
                        sendFirebaseEvent("font_face_comic");
                        break;
                    case 3:
                        sendFirebaseEvent("font_face_aparanar");
                        break;
                    case 4:
                        sendFirebaseEvent("font_face_indira");
                        break;
                    case 5:
                        sendFirebaseEvent("font_face_sai");
                        break;
                    default:
                        break;
                }
                setPaintTypeFace();
                currentPageIndex = 0;
                initializeChapter();
                break;
        }
    }

    /**
     * Maps a spinner position from 0 to 4 to the size held in a string resource and logs an
     * analytics event for it. A position outside that range falls back to the medium size without
     * an event. Events are also logged when this runs from onCreate or the reset, not only from
     * the spinner.
     */
    public int getFontSizeInSp(int position) {
        switch (position) {
            case 0:
                sendFirebaseEvent("font_size_vsmall_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
            case 1:
                sendFirebaseEvent("font_size_small_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_small));
            case 2:
                sendFirebaseEvent("font_size_medium_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_medium));
            case 3:
                sendFirebaseEvent("font_size_large_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_large));
            case 4:
                sendFirebaseEvent("font_xlarge_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
            default:
                return Integer.parseInt(getResources().getString(R.string.font_size_medium));
        }
    }

    /**
     * Turns forward. A tap-drag in the right half of the page also reaches this method. An open
     * menu bar is hidden first.
     */
    public void performRightClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }
        postMoveNextPage();
    }

    public void performLeftClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }
        postMovePrevPage();
    }

    /**
     * A method to move to the previous page
     */
    public void postMovePrevPage() {
        // Within a chapter only the index and the hidden view change. The hidden view is
        // (displayed + 1) % 2, so with child 0 showing, child 1 gets the previous page and is
        // swapped in with the push-right animations.
        if (currentPageIndex > 0) {
            currentPageIndex--;
            // Set to the other paper page
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator
                    .getDisplayedChild() + 1) % 2));
            /*
             * Push Right transition animations
			 */
            viewAnimator
                    .setInAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else {
            // Load the previous chapter
            if (currentSectionIndex == 1 && currentChapterIndex == 1) {
                Toast.makeText(this, "You are at beginning of the book", Toast.LENGTH_SHORT).show();
            } else if (currentChapterIndex == 1) {
                currentSectionIndex = currentSectionIndex - 1;
                currentChapterIndex = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                currentPageIndex = 0;
                isSetCurrentPageToLastPage = true;
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                // The new section may differ in Tamil format, so the typeface is chosen again
                // before the load starts, because the loader lays text out with this paint.
                setPaintTypeFace();
                initializeChapter();
                // Keeps the drawer open on the section now being read.
                menuDataListView.collapseGroup(lastExpandedPosition);
                menuDataListView.expandGroup(currentSectionIndex - 1);
            } else {
                currentChapterIndex = currentChapterIndex - 1;
                currentPageIndex = 0;
                isSetCurrentPageToLastPage = true;
                initializeChapter();
            }

            // Updates the section and chapter the drawer highlights while the load is still
            // running.
            listAdapter.setSectionIndex(currentSectionIndex);
            listAdapter.setChapterIndex(currentChapterIndex);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A method to move to the next page
     */
    public void postMoveNextPage() {
        // Pages forward inside the chapter while a later page exists. Example: with 12 pages,
        // index 10 moves to 11, and at index 11 the next chapter or section is loaded instead.
        if (chapterVO.getPages().size() - 1 > currentPageIndex) {
            currentPageIndex++;
            // Set to the other paper page
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator
                    .getDisplayedChild() + 1) % 2));
            /*
			 * Push Left transition animations
			 */
            viewAnimator
                    .setInAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);

        } else {
            // Load the next chapter
            if (currentSectionIndex == menuData.getMenuTitles().size() && currentChapterIndex == totalChapters) {
                Toast.makeText(this, "You are at end of the book", Toast.LENGTH_SHORT).show();
            } else if (currentChapterIndex < totalChapters) {
                currentChapterIndex = currentChapterIndex + 1;
                currentPageIndex = 0;
                initializeChapter();
            } else {
                currentSectionIndex = currentSectionIndex + 1;
                currentChapterIndex = 1;
                currentPageIndex = 0;
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                setPaintTypeFace();
                initializeChapter();
                menuDataListView.collapseGroup(lastExpandedPosition);
                menuDataListView.expandGroup(currentSectionIndex - 1);
            }

            listAdapter.setSectionIndex(currentSectionIndex);
            listAdapter.setChapterIndex(currentChapterIndex);
            listAdapter.notifyDataSetChanged();
        }
    }

    private DrawerLayout drawer;

    /**
     * Builds the chapter drawer from MenuData: headers are the section titles and children are
     * each section's chapter titles, keyed from 0. It also resets totalChapters from the current
     * section and opens that section's group.
     */
    private void setChaptersList() {
        List<String> listDataHeader = menuData.getMenuTitles();
        HashMap<Integer, List<String>> listDataChild = menuData.getSubmenuTitles();

        // Preparing the list data
        if (applyTTFFont) {
            // Rewrites every title in place. The loop walks keys 0 to size minus one, so the
            // chapter lists must be keyed contiguously from 0.
            setUnicodeToList(listDataHeader);
            for (int index = 0; index < listDataChild.size(); index++) {
                setUnicodeToList(listDataChild.get(index));
            }
        }

        // Setting the total chapter count (current section)
        totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();

        // gets the listview
        menuDataListView = findViewById(R.id.exp_list_view);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, fontFace, applyTTFFont, currentSectionIndex, currentChapterIndex);

        // setting list adapter
        menuDataListView.setAdapter(listAdapter);
        // currentSectionIndex is 1-based and group positions are 0-based.
        menuDataListView.expandGroup(currentSectionIndex - 1);

        // ExpandableList on child click listener
        menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Positions are 0-based, so the first child of the second group is section 2,
                // chapter 1. The page index is not cleared here, because once the intent's page
                // has been used, setPageToPaperView starts each load at page 0.
                currentSectionIndex = groupPosition + 1;
                currentChapterIndex = childPosition + 1;
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();

                setPaintTypeFace();
                initializeChapter();
                drawer.closeDrawers();
                listAdapter.setSectionIndex(currentSectionIndex);
                listAdapter.setChapterIndex(currentChapterIndex);
                listAdapter.notifyDataSetChanged();

                // Until the tour has run, the menu bar is left as it is.
                if (readerApplication.hasShownGesturesHelp()) {
                    hideMenu(0);
                }
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });

        // ExpandableList on group expand listener, keeps only one group open
        menuDataListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group closes the previous one; expanding the same group
                // again closes nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    menuDataListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Setting header view
        navigationHeaderLayout = getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
        // The header and footer are rows of the list, so they scroll with the chapters.
        menuDataListView.addHeaderView(navigationHeaderLayout);

        // Setting footer view with menu buttons
        navigationFooterLayout = getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
        menuDataListView.addFooterView(navigationFooterLayout);
    }

    /**
     * Handles the drawer's header and footer buttons. The last-read branch rebuilds, from the
     * saved preferences, the same extras that onCreate reads and opens a new reader with them. It
     * takes the chapter count from a fresh MenuData for the saved section.
     */
    public void navigationMenuOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_navigation_bookmark:
                Intent intent = new Intent(this, LaunchActivity.class);
                intent.putExtra("SHOW_BOOKMARK", true);
                startActivity(intent);
                break;
            case R.id.btn_menu_reset_setting:
                resetPreferences();
                break;
            case R.id.btn_menu_navigation_more_apps:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://search?q=pub:Sample_Publisher"));
                startActivity(marketIntent);
                break;
            case R.id.btn_menu_navigation_last_read:
                Intent lastReadIntent = new Intent(this, ReaderActivity.class);
                SharedPreferences prefs = getSharedPreferences(
                        AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int section = prefs.getInt(AppConstants.LAST_READ_SECTION, 1);
                lastReadIntent.putExtra("currentSection", section);
                MenuData menuData = new MenuData();
                int chapterCount = menuData.getSubmenuTitles().get(section - 1).size();
                lastReadIntent.putExtra("totalChapters", chapterCount);
                lastReadIntent.putExtra("currentChapter",
                        prefs.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                lastReadIntent.putExtra("currentPageIndex",
                        prefs.getInt(AppConstants.LAST_READ_PAGE, 0));
                lastReadIntent.putExtra("fontSize", prefs.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                lastReadIntent.putExtra("fontFace", prefs.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                lastReadIntent.putExtra("readingMode",
                        prefs.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                lastReadIntent.putExtra("screenOrientation",
                        prefs.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));
                startActivity(lastReadIntent);
                break;
            case R.id.btn_menu_navigation_home:
                Intent launchIntent = new Intent(ReaderActivity.this, LaunchActivity.class);
                // With CLEAR_TOP, an existing launch screen in the task is brought forward and the
                // activities above it, this reader included, are finished.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
                break;
            case R.id.btn_menu_navigation_facebook:
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplereaderpage"));
                break;
            case R.id.btn_menu_navigation_mail:
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@reader-app.example", null));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                mailIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hi Ravi, \n");
                startActivity(mailIntent);
                break;
            case R.id.btn_menu_navigation_rate:
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
                break;
            case R.id.btn_menu_help:
                // Each button logs its own analytics event before acting, and cancelling the
                // dialog logs one as well.
                AlertDialog.Builder builderDialogHelpUs = new AlertDialog.Builder(this, R.style.readerDialogTheme);
                builderDialogHelpUs.setTitle("Please help me to improve!");
                builderDialogHelpUs.setMessage("Can you please help me by rating the app, or mail me your suggestions or download my other apps & games?");
                builderDialogHelpUs.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_app_rating");
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(rateIntent);
                    }
                });
                builderDialogHelpUs.setNeutralButton("Mail Me", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_mail");
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "feedback@reader-app.example", null));
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                        mailIntent.putExtra(Intent.EXTRA_TEXT,
                                "Hi Ravi, \n");
                        startActivity(mailIntent);
                    }
                });
                builderDialogHelpUs.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_more");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://search?q=pub:Sample_Publisher"));
                        startActivity(marketIntent);
                    }
                });
                builderDialogHelpUs.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });
                AlertDialog alertDialogHelpUs = builderDialogHelpUs.create();
                alertDialogHelpUs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogHelpUs.show();
                break;
        }
    }

    public void showSearchOption(View view) {
        // Takes the same route as the home button, with an extra that tells the launch screen to
        // open search.
        Intent launchIntent = new Intent(ReaderActivity.this, LaunchActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("SHOW_SEARCH", true);
        startActivity(launchIntent);
    }

    /**
     * Returns a view intent for url. When the looked-up package is installed and enabled, url is
     * wrapped in that app's URI scheme so the page opens inside it. A missing or disabled package
     * leaves the plain url.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Converts every entry in place with UnicodeUtil.unicode2tsc, so the list must be mutable.
     */
    private void setUnicodeToList(List<String> list) {
        for (int index = 0; index < list.size(); index++) {
            list.set(index, UnicodeUtil.unicode2tsc(list.get(index)));
        }
    }

    /**
     * Runs after every load. The first load keeps the page index from the intent. Later loads
     * start at page 0, or at the last page when paging back across a chapter edge; a 9-page
     * chapter then opens on index 8. The page always goes into paperViewLeft and the animator
     * moves to child 0. When chapterVO is null nothing is shown, but the intent flag is still
     * cleared.
     */
    private void setPageToPaperView() {
        if (chapterVO != null) {
            if (!isPageInitiatedFromIntent) {
                if (isSetCurrentPageToLastPage) {
                    currentPageIndex = chapterVO.getPages().size() - 1;
                    isSetCurrentPageToLastPage = false;
                } else {
                    currentPageIndex = 0;
                }
            }
            setPage(paperViewLeft);
            if (viewAnimator.getDisplayedChild() != 0) {
                // (1 + 1) % 2 is 0, so this only switches from child 1 back to child 0.
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
            }
            refreshViews();
        }
        if (isPageInitiatedFromIntent) {
            isPageInitiatedFromIntent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("WHILOGS", "onResume called..");
        // The screen stays on while the reader is in front; onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        // Saving here covers leaving the reader by any route, including the buttons that start
        // other screens.
        savePagePreferences();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void refreshViews() {
        // This is to refresh the screen
        paperViewLeft.invalidate();
        paperViewRight.invalidate();
    }

    /**
     * Fills a view with the current page and its 1-based number; index 0 of 12 shows as page 1 of
     * 12. currentPageIndex must lie within chapterVO's pages.
     */
    private void setPage(PaperView paperview) {
        paperview.setTotalPages(chapterVO.getPages().size());
        paperview.setCurrentPage(currentPageIndex + 1);
        paperview.setPageVO(chapterVO.getPages().get(currentPageIndex));
    }

    /**
     * A method to set the Mode of the Paper
     *
     * @param mode : The current Theme/Mode
     */
    private void setMode(LAYOUT mode, boolean isRefreshRequired) {
        // Each theme sets the root background and both colours the engine takes.
        switch (mode) {
            case DAY:
                findViewById(R.id.root_layout).setBackgroundColor(Color.WHITE);
                this.renderingEngine
                        .setFontColor(Color.BLACK, Color.GRAY);
                break;
            case NIGHT:
                findViewById(R.id.root_layout).setBackgroundColor(Color.BLACK);
                this.renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
                break;
            case SEPIA:
                findViewById(R.id.root_layout).setBackgroundColor(Color.argb(255, 233, 216, 188));
                this.renderingEngine.setFontColor(Color.argb(255, 89, 65,
                        43), Color.BLACK);
                break;
            case WOOD:
                findViewById(R.id.root_layout).setBackgroundResource(R.drawable.wood_layout);
                this.renderingEngine.setFontColor(Color.WHITE, Color.WHITE);
                break;
        }
        // Callers pass false when a reload will repaint anyway, and true from the spinner, where
        // nothing else redraws.
        if (isRefreshRequired) {
            refreshViews();
        }
    }

    /**
     * The menu-bar animators register this activity as a listener, but these callbacks do nothing.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Required by DialogInterface.OnClickListener. No dialog in this class passes the activity as
     * its click listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Adds the current page as a bookmark and ignores which view was clicked. All bookmarks are
     * kept in one string. Each entry is prefixed with "~~" and holds section, chapter, page,
     * theme, font size, font face, a text excerpt and orientation, joined by "~". Example:
     * "~~A~~B" splits into an empty piece, A and B, so nine bookmarks split into ten pieces.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences prefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String favoritePage = prefs.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        String[] favoriteChapters = favoritePage.split("~~");
        // At ten or more pieces (nine bookmarks after the empty leading piece) the pieces are
        // shifted down one slot, and the oldest bookmark is dropped to make room for the new one.
        if (favoriteChapters.length >= 10) {
            for (int index = 0; index < favoriteChapters.length - 1; index++) {
                favoriteChapters[index] = favoriteChapters[index + 1];
            }

            favoriteChapters[favoriteChapters.length - 1] = currentSectionIndex + "~" + currentChapterIndex +
                    "~" + currentPageIndex + "~" + currentReadingMode + "~" + currentFontSize + "~" +
                    currentFontFace + "~" + getFirstTwoLinesInPageContent() + "~" + isScreenLandscape;
            // Example: the pieces start as the empty piece and b1 to b9. After the shift they are
            // b1 to b9 followed by the new entry. Skipping index 0 keeps b2 to b9 plus the new
            // entry, still nine.
            String bookmarkList = "";
            for (int index = 1; index < favoriteChapters.length; index++) {
                bookmarkList = bookmarkList + "~~" + favoriteChapters[index];
            }
            favoritePage = bookmarkList;
        } else {
            favoritePage = favoritePage + "~~" + currentSectionIndex + "~" + currentChapterIndex +
                    "~" + currentPageIndex + "~" + currentReadingMode + "~" + currentFontSize + "~" +
                    currentFontFace + "~" + getFirstTwoLinesInPageContent() + "~" + isScreenLandscape;
        }

        editor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, favoritePage);
        editor.apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.readerDialogTheme);
        builder.setTitle("Bookmarks");
        builder.setMessage("The page has been added to your favorites list.");
        builder.setPositiveButton("OK", null);
        AlertDialog alertDialogBookmark = builder.create();
        alertDialogBookmark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogBookmark.show();

        sendFirebaseEvent("bookmark_add");
    }

    /**
     * Asks before resetting. YES writes defaults for everything except the section, so the reader
     * stays in its current section at chapter 1. It then applies the same defaults here and lays
     * the page out again through setScreenOrientation. commit() writes synchronously, so the
     * stored defaults are in place before the reader changes.
     */
    private void resetPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.readerDialogTheme);
        builder.setTitle("Reset Page Settings");
        builder.setMessage("Do you want to reset the settings to default?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences prefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(AppConstants.LAST_READ_CHAPTER, 1);
                editor.putInt(AppConstants.LAST_READ_PAGE, 0);
                editor.putInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
                editor.putInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
                editor.putInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
                editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION);

                editor.commit();
                // The reader takes the same defaults at once and lays the chapter out again, so a
                // later pause saves them instead of the settings from before the reset.
                currentChapterIndex = 1;
                currentPageIndex = 0;
                currentFontSize = AppConstants.DEFAULT_FONT_SIZE_INDEX;
                currentFontFace = AppConstants.DEFAULT_FONT_FACE_INDEX;
                currentReadingMode = AppConstants.DEFAULT_READ_MODE_INDEX;
                isScreenLandscape = AppConstants.DEFAULT_SCREEN_ORIENTAION;
                // Metrics and typeface must be set before setScreenOrientation, which rebuilds the
                // engine from them and starts the load.
                setFontMetrics(getFontSizeInSp(currentFontSize));
                setPaintTypeFace();
                setScreenOrientation();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ReaderActivity.this, R.style.readerDialogTheme);
                builder1.setMessage("Setting has been successfully reseted to default.");
                builder1.setPositiveButton("OK", null);
                AlertDialog alertDialogReset = builder1.create();
                alertDialogReset.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogReset.show();
            }
        });
        builder.setNegativeButton("NO", null);
        AlertDialog alertDialogNoResetPage = builder.create();
        alertDialogNoResetPage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogNoResetPage.show();
    }

    /**
     * Collects paragraph text from the current page as a bookmark excerpt and stops as soon as the
     * text passes 256 characters. The whole paragraph that crosses the limit is kept, so
     * paragraphs of 200 and 100 characters give 300. A page with no paragraphs gives an empty
     * string.
     */
    private String getFirstTwoLinesInPageContent() {
        PageVO pageVO = this.chapterVO.getPages().get(currentPageIndex);
        List<CommandVO> listCommands = pageVO.getCommands();
        String pageContent = "";
        for (int index = 0; index < listCommands.size(); index++) {
            CommandVO commandVO = listCommands.get(index);
            if (commandVO.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) {
                pageContent = pageContent + commandVO.script;
                if (pageContent.length() > 256) {
                    return pageContent;
                }
            }
        }
        return pageContent;
    }

    /**
     * Both progress helpers post their work to the UI thread, so they can be called from any
     * thread.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Besides closing the dialog, this starts the first-run tour after the first load that
     * finishes while the tour flag is unset. The flag is set before the tour shows, so the tour
     * runs once. dismiss can throw IllegalArgumentException when the window is no longer attached,
     * and that case is ignored.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException ignored) {
                }
                // Show the toolbar tour
                if (!readerApplication.hasShownGesturesHelp()) {
                    readerApplication.userHadShownGesturesHelp();
                    showMenuGuideScreen();
                }
            }
        });
    }

    /**
     * Loads one chapter from the section's bml asset and splits it into pages while the progress
     * dialog is showing.
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean> {

        private Context mContext;

        public BMLLoader(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            BookMLReader reader = new BookMLReader();
            // ******- Set the root BML file -******/
            String bmlFileName = "bml/part" + currentSectionIndex + ".bml";
            reader.init(bmlFileName);

            // isOldTamilFont is true when the section is in Tamil format and either a face other
            // than index 0 is chosen or the application flags an older Android version.
            boolean isOldTamilFont = readerApplication.isSectionInTamilFormat(currentSectionIndex) && (currentFontFace != 0 || readerApplication.isOlderAndroidVersion);

            try {
                // The page box matches the engine's width: 94% of the screen width, with the
                // height reduced by 1.33 times the banner height. Example: 1080 by 1920 px with a
                // 150 px banner gives 1015.2 by 1720.5 px.
                chapterVO = reader.loadChapter(currentChapterIndex,
                        mContext.getAssets(), paint, screenWidth * 0.94f, screenHeight - adHeight * 1.33f,
                        titleFontSize, headerFontSize, fontSize, pageHeadingFontSize, lineSpacing,
                        readerApplication.getContentPath() + "/", isOldTamilFont);

            } catch (Exception e) {
                // On failure the stack trace is printed and chapterVO keeps its earlier value.
                e.printStackTrace();
            }
            // onPostExecute does not read the result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the loaded chapter can go straight to the views.
            hideProgress();
            setPageToPaperView();
        }
    }
}
