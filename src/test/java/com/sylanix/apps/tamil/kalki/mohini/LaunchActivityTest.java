/*
 * Robolectric tests that start LaunchActivity through its launcher intent and check one
 * user-facing job each: what it shows, what it stores in the shared preferences and which activity
 * it starts next. Each test first seeds the "SYLANIX_READER_APP" preferences, then builds a fresh
 * activity with launch() and drives views, menu items or dialogs. It reads the outcome from the
 * next started intent via next(), or from the preferences and adapters. AsyncTasks run inline and
 * the click and search helpers idle the main looper, so each result is readable right after its
 * action. The promotion server from AppHarness is stopped after every test.
 */
package com.sylanix.apps.tamil.kalki.mohini;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.kalki.mohini.util.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so real views, dialogs and
 * preferences can be used without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Header text of the grid in its promotion state; assertPromotion compares the header against
     * it after each return to that state.
     */
    private static final String PROMO = "பரிந்துரைக்கப்பட்ட புத்தகங்கள்";
    /**
     * Bookmark entries in the "~"-separated form the activity parses. Per the assertions the
     * fields are section, chapter, page index, reading mode, font size, font face, title and an
     * optional orientation, so BOOK_A has eight fields and BOOK_B seven.
     */
    private static final String BOOK_A = "1~3~2~0~1~2~முதல் குறி~true";
    private static final String BOOK_B = "2~1~0~2~3~0~இரண்டாம் குறி";

    /**
     * Set fresh in setUp for every test; prefs is the same store the activities read and write.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs every AsyncTask body on the calling thread, so loading started by an action has
        // finished by the time that action returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the file name must match the one the activity opens or the
        // seeded values would go unseen.
        prefs = app.getSharedPreferences("SYLANIX_READER_APP", 0);
    }

    @After
    public void tearDown() {
        // Stops the server even in tests that never started it, so a server started in Job 8
        // cannot answer requests in a later test.
        AppHarness.stopPromotionServer();
    }

    // Job 1: drawer lists 2 sections / 12 chapters, last read highlighted, opens on first launch only
    @Test
    public void launchShowsDrawerOnFirstLaunchOnly() {
        // Section and chapter are stored 1-based while adapter positions are 0-based: section 2,
        // chapter 3 is expected to highlight group 1, child 2.
        prefs.edit().putInt("section", 2).putInt("chapter", 3).commit();
        LaunchActivity a = launch();
        // DISPLAY_HOME_AS_UP is a bit flag, so it is masked out of the display options rather than
        // compared for equality.
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ExpandableListView list = a.findViewById(R.id.exp_list_view);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(2, ad.getGroupCount());
        assertEquals("பகுதி - 2", ad.getGroup(1));
        assertEquals(12, ad.getChildrenCount(0) + ad.getChildrenCount(1));
        assertEquals("எட்டாம் அத்தியாயம்", ad.getChild(1, 2));
        // A highlighted row has a non-transparent ColorDrawable background; the same child index
        // in the other group must stay transparent.
        assertTrue(background(ad.getChildView(1, 2, false, null, list)) != Color.TRANSPARENT);
        assertEquals(Color.TRANSPARENT, background(ad.getChildView(0, 2, false, null, list)));
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
        // A second launch() builds a new activity over the same preferences; its drawer must be
        // closed, because only the first launch opens it.
        assertFalse(((DrawerLayout) launch().findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
    }

    // Job 2: a chapter tapped in the drawer opens the reader there with the saved settings
    @Test
    public void drawerChapterOpensReader() {
        // Non-default settings, read back from the reader intent as "4,2,3,true".
        prefs.edit().putInt("fontSize", 4).putInt("fontFace", 2).putInt("layout", 3).putBoolean("orientation", true).commit();
        ExpandableListView list = launch().findViewById(R.id.exp_list_view);
        // Flat positions count the header view at 0, so position 2 is the second group; clicking
        // it expands that group, and position 5 is then its third child, that is section 2,
        // chapter 3.
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 5, 0);
        // "null" means no page extra was sent for a drawer tap, and 6 is the chapter count passed
        // for the section.
        assertReader("2/3/6/null 4,2,3,true", next());
    }

    // Job 3: title image, drawer last-read button and banner continue at the saved page
    @Test
    public void continueReadingOpensSavedPage() {
        // A saved page 1 must reach the reader as currentPageIndex 1, together with chapter 4 and
        // the saved display settings.
        prefs.edit().putInt("section", 2).putInt("chapter", 4).putInt("page", 1).putInt("fontSize", 1)
                .putInt("fontFace", 3).putInt("layout", 2).putBoolean("orientation", true).commit();
        LaunchActivity a = launch();
        View header = drawerPart(a, false);
        // All three views start the reader with the same extras; next() takes one intent per
        // click, so each pass checks only its own click.
        for (View v : new View[]{a.findViewById(R.id.title_image),
                header.findViewById(R.id.btn_menu_navigation_last_read), header.findViewById(R.id.title_banner_img)}) {
            v.performClick();
            assertReader("2/4/6/1 1,3,2,true", next());
        }
    }

    // Job 4: settings dialog saves the spinners and redraws drawer titles in TSC for a bundled face
    @Test
    public void settingsAreSavedAndDrawerConverted() {
        // Page 3 is seeded so the last value in the assertion below shows that saving settings
        // resets the page to 0.
        prefs.edit().putInt("page", 3).commit();
        LaunchActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.action_setting);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.dialog_spinner_fontface)).setSelection(1);
        ((Spinner) d.findViewById(R.id.dialog_spinner_font)).setSelection(4);
        ((Spinner) d.findViewById(R.id.dialog_spinner_mode)).setSelection(2);
        ((Spinner) d.findViewById(R.id.dialog_spinner_orientation)).setSelection(1);
        // Spinner positions are saved as given: face 1, size 4, layout 2, and orientation position
        // 1 is stored as true.
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1,4,2,true,0", prefs.getInt("fontFace", -1) + "," + prefs.getInt("fontSize", -1) + ","
                + prefs.getInt("layout", -1) + "," + prefs.getBoolean("orientation", false) + "," + prefs.getInt("page", -1));
        ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.exp_list_view)).getExpandableListAdapter();
        // Font face 1 makes the drawer show titles run through unicode2tsc, so the expectation is
        // built from the same converter instead of fixed bytes.
        assertEquals(UnicodeUtil.unicode2tsc("பகுதி - 1"), ad.getGroup(0));
        assertEquals(UnicodeUtil.unicode2tsc("முன்னுரை"), ad.getChild(0, 0));
    }

    // Job 5: reset in the drawer footer restores the defaults and keeps the section
    @Test
    public void resetRestoresDefaultsKeepingSection() {
        // Every setting is non-default here so the reset below is visible in each extra.
        prefs.edit().putInt("section", 2).putInt("chapter", 4).putInt("page", 3).putInt("fontSize", 4)
                .putInt("fontFace", 2).putInt("layout", 3).putBoolean("orientation", true).commit();
        LaunchActivity a = launch();
        // The footer is the last row of the flat adapter; the confirm dialog must be accepted
        // before anything changes.
        drawerPart(a, true).findViewById(R.id.btn_menu_reset_setting).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        drawerPart(a, false).findViewById(R.id.btn_menu_navigation_last_read).performClick();
        // Only the section survives the reset: chapter 1, page 0, font size 2, face 0, mode 1 and
        // orientation false are the defaults.
        assertReader("2/1/6/0 2,0,1,false", next());
    }

    // Job 6: bookmark list (7- and 8-field entries, others skipped), styling, none notice, open, delete
    @Test
    public void bookmarksListOpenAndDelete() {
        LaunchActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        // With no stored favorites, the menu item shows only this notice and the grid is not
        // switched to bookmarks.
        assertEquals("Currently you don't have any bookmarks.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Entries are separated by "~~", so the leading separator gives an empty first piece; the
        // last entry has six fields and is skipped, which leaves 2 rows.
        prefs.edit().putString("favoritePage", "~~" + BOOK_A + "~~" + BOOK_B + "~~2~2~0~1~2~0").commit();
        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        idle();
        GridView grid = a.findViewById(R.id.gridView_home);
        // Bookmarks use a single column, while the promotion and search grids use two.
        assertEquals(1, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        // The page number shown is the stored index plus one (2 gives "3"); reading mode 0 gives
        // white rows with black text.
        assertRow(row, "3", Color.WHITE, Color.BLACK);
        // BOOK_B has page 0, shown as "1", and reading mode 2, which gives the beige background
        // with dark brown text.
        assertRow(grid.getAdapter().getView(1, null, grid), "1", Color.rgb(0xE9, 0xD8, 0xBC), Color.rgb(0x44, 0x1F, 0x03));
        grid.performItemClick(row, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The reader gets BOOK_A's fields: section 1, chapter 3, page 2, font size 1, face 2, mode
        // 0 and orientation true.
        assertReader("1/3/6/2 1,2,0,true", next());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The negative button deletes the entry; the six-field entry that was never listed stays
        // in the stored string.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("~~" + BOOK_A + "~~2~2~0~1~2~0", prefs.getString("favoritePage", null));
        assertEquals(1, grid.getAdapter().getCount());
    }

    // Job 7: SHOW_SEARCH opens search; short key hint, one result per section, tap opens reader, none found
    @Test
    public void searchFindsOneChapterPerSection() {
        // One argument makes launch() put a boolean extra set to true.
        LaunchActivity a = launch("SHOW_SEARCH");
        // A key this short draws the "Search!" alert instead of a result list.
        search(ShadowDialog.getLatestDialog(), "தீ");
        assertEquals("Search!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        search(a, "தீவு");
        GridView grid = a.findViewById(R.id.gridView_home);
        // One matching chapter in each section gives two results, shown two per row.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        grid.performItemClick(null, 1, 1);
        // Result 1 opens section 2, chapter 1 with the default display settings and no page extra.
        assertReader("2/1/6/null 2,0,1,false", next());
        search(a, "இல்லாதசொல்");
        assertEquals("Results not found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // Job 8: promotion request, 2-column grid of the server's books, cache, and the three tap targets
    @Test
    public void promotionGridFromServerAndCache() throws Exception {
        // Started before launch() so the activity's request at startup reaches the server.
        AppHarness.startPromotionServer();
        LaunchActivity a = launch();
        // The service intent carries a JSON body whose appId is this package, sent with the POST
        // method.
        Intent service = AppHarness.runStartedService(app);
        assertEquals(app.getPackageName(), new JSONObject(service.getStringExtra("jsonDocument")).getString("appId"));
        assertEquals("POST", service.getStringExtra("method"));
        GridView grid = a.findViewById(R.id.gridView_home);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        // The server's books are cached in "app_promotion_data"; one title must be there and the
        // other checked title must not.
        assertTrue(prefs.getString("app_promotion_data", "").contains("நிலாக் கதைகள்"));
        assertFalse(prefs.getString("app_promotion_data", "").contains("இந்தச் செயலி"));
        AppHarness.stopPromotionServer();
        // With the server stopped, a new activity must fill the grid from the cached preferences
        // alone.
        grid = launch().findViewById(R.id.gridView_home);
        assertEquals("நிலாக் கதைகள்", grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        // An app id opens the store's details page, a plain link opens as given, and the third
        // tile restarts LaunchActivity.
        assertLink(Intent.ACTION_VIEW, "market://details?id=com.example.books.nila");
        grid.performItemClick(null, 1, 1);
        assertLink(Intent.ACTION_VIEW, "https://example.com/books/malai");
        grid.performItemClick(null, 2, 2);
        assertEquals(LaunchActivity.class.getName(), next().getComponent().getClassName());
    }

    // Job 9: rate prompt on the third open; Not Interested stops it
    @Test
    public void ratePromptEveryThirdOpenUntilDenied() {
        launch();
        launch();
        // The first two opens show no prompt; the third does.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please help us to improve!", shadowOf(d).getTitle().toString());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        for (int i = 0; i < 3; i++) {
            launch();
        }
        // Three more opens after "Not Interested" would reach another third open, yet the latest
        // dialog is still the one dismissed.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Job 10: drawer links, help dialog buttons and app_url / http_url launch extras
    @Test
    public void drawerLinksHelpAndLaunchLinks() {
        // The rate link is built from the package name, so it follows whichever application id the
        // tests run under.
        String rate = "market://details?id=" + app.getPackageName(), more = "market://search?q=pub:Example_Developer";
        View footer = drawerPart(launch(), true);
        footer.findViewById(R.id.btn_menu_navigation_rate).performClick();
        assertLink(Intent.ACTION_VIEW, rate);
        footer.findViewById(R.id.btn_menu_navigation_facebook).performClick();
        assertLink(Intent.ACTION_VIEW, "https://www.facebook.com/examplepage");
        footer.findViewById(R.id.btn_menu_navigation_more_apps).performClick();
        assertLink(Intent.ACTION_VIEW, more);
        footer.findViewById(R.id.btn_menu_navigation_mail).performClick();
        // Mail uses ACTION_SENDTO, and the '@' in the data string appears percent-encoded as %40.
        assertLink(Intent.ACTION_SENDTO, "mailto:developer%40mail.example");
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        String[] links = {rate, "mailto:developer%40mail.example", more};
        // The help dialog closes after each button, so it is reopened on each pass; positive,
        // neutral and negative map to rate, mail and more apps.
        for (int i = 0; i < 3; i++) {
            footer.findViewById(R.id.btn_menu_help).performClick();
            click(ShadowAlertDialog.getLatestAlertDialog(), buttons[i]);
            assertEquals(links[i], next().getDataString());
        }
        // Two arguments make launch() put a string extra: app_url is wrapped in a store details
        // link, and http_url is opened unchanged.
        launch("app_url", "com.example.books.nila");
        assertLink(Intent.ACTION_VIEW, "market://details?id=com.example.books.nila");
        launch("http_url", "https://example.com/books/malai");
        assertLink(Intent.ACTION_VIEW, "https://example.com/books/malai");
    }

    // Job 11: back from bookmarks (SHOW_BOOKMARK) and search returns to the grid; exit dialog No/Yes
    @Test
    public void backReturnsToPromotionThenAsksToExit() {
        // One bookmark and a cached promotion list give the grid content without a server; each
        // promotion field is itself a JSON array encoded as a string.
        prefs.edit().putString("favoritePage", "~~" + BOOK_A).putString("app_promotion_data", "[{\"promotionAppNames\":\"[\\\"A\\\"]\","
                + "\"promotionAppIds\":\"[\\\"\\\"]\",\"promotionImageURLs\":\"[\\\"\\\"]\",\"promotionAppRating\":\"[\\\"4\\\"]\","
                + "\"promotionAppDownloads\":\"[\\\"1\\\"]\"}]").commit();
        LaunchActivity a = launch("SHOW_BOOKMARK");
        TextView header = a.findViewById(R.id.txt_gridview_header_title);
        assertEquals("Bookmarks", header.getText().toString());
        // Back from the bookmarks view returns to the promotion grid instead of leaving the
        // activity.
        a.onBackPressed();
        assertPromotion(a);
        search(a, "தீவு");
        // Search results hide the title image; the next back press restores it in assertPromotion.
        assertEquals(View.GONE, a.findViewById(R.id.title_image).getVisibility());
        a.onBackPressed();
        assertPromotion(a);
        // A back press in the promotion state asks to exit: No keeps the activity running, Yes
        // finishes it.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_no_button).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes_button).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * No arguments sends the plain launcher intent, one adds a true boolean flag, two add a string
     * extra, and any other count adds nothing; setup() runs the lifecycle through resume.
     */
    private LaunchActivity launch(String... extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra.length == 1) {
            intent.putExtra(extra[0], true);
        } else if (extra.length == 2) {
            intent.putExtra(extra[0], extra[1]);
        }
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /**
     * Takes started intents in order, so each call consumes the intent that the check before it
     * triggered.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets posted work such as a new dialog or a grid refresh run before
     * the next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * getAdapter() returns the flat list with the drawer's header view first and its footer view
     * last, so index 0 or count - 1 picks one of them.
     */
    private static View drawerPart(LaunchActivity a, boolean footer) {
        ExpandableListView list = a.findViewById(R.id.exp_list_view);
        ListAdapter ad = list.getAdapter();
        return ad.getView(footer ? ad.getCount() - 1 : 0, null, list);
    }

    /**
     * Opens the search dialog from the menu, then fills it through the overload below.
     */
    private static void search(LaunchActivity a, String key) {
        shadowOf(a).clickMenuItem(R.id.action_search);
        search(ShadowDialog.getLatestDialog(), key);
    }

    private static void search(Dialog dialog, String key) {
        ((EditText) dialog.findViewById(R.id.edt_search_text)).setText(key);
        dialog.findViewById(R.id.btn_perform_search).performClick();
        idle();
    }

    /**
     * Fails with a ClassCastException when the background is not a plain colour.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Checks the page number text, the row background and that both the page and title texts use
     * the same colour.
     */
    private static void assertRow(View row, String pageNo, int background, int text) {
        TextView page = row.findViewById(R.id.pageNo);
        assertEquals(pageNo, page.getText().toString());
        assertEquals(background, background(row));
        assertEquals(text, page.getCurrentTextColor());
        assertEquals(text, ((TextView) row.findViewById(R.id.chapterTitle)).getCurrentTextColor());
    }

    /**
     * Idles first, since the switch back to the promotion grid is posted to the main looper.
     */
    private static void assertPromotion(LaunchActivity a) {
        idle();
        assertEquals(PROMO, ((TextView) a.findViewById(R.id.txt_gridview_header_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_image).getVisibility());
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView_home)).getNumColumns());
    }

    private void assertLink(String action, String uri) {
        Intent intent = next();
        // Action and data are joined into one string so a failed check reports both.
        assertEquals(action + " " + uri, intent.getAction() + " " + intent.getDataString());
    }

    private static void assertReader(String expected, Intent intent) {
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        Bundle b = intent.getExtras();
        // Bundle.get turns a missing extra into "null", which is how the expected strings tell
        // that no page was sent.
        assertEquals(expected, b.get("currentSection") + "/" + b.get("currentChapter") + "/" + b.get("totalChapters") + "/"
                + b.get("currentPageIndex") + " " + b.get("fontSize") + "," + b.get("fontFace") + ","
                + b.get("readingMode") + "," + b.get("screenOrientation"));
    }
}
