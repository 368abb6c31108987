/*
 * Robolectric tests that open ReaderActivity through the intents LaunchActivity starts and check
 * page drawing, page and chapter turns, the menu bar, reading tools, drawer, tour and saved
 * position. Page text is read by drawing the current page of bookPageAnimator onto a 320×400
 * bitmap and inspecting the ShadowCanvas text events, where the first is the heading and the last
 * is the page counter. setUp marks the gestures help as seen so no tour covers the page; only the
 * tour test removes that mark. Every reader() call replaces the controller field, so display() and
 * lifecycle calls act on the latest reader.
 */
package com.sylanix.apps.tamil.kalki.mohini;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.kalki.mohini.data.MenuData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so tests can pause and resume the reader and read its display metrics.
     */
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() {
        // AsyncTask bodies run on the calling thread, so page loading started during setup has
        // finished when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SYLANIX_READER_APP", Context.MODE_PRIVATE);
        // Without this flag the first-run tour dialogs would open over the page in every test.
        prefs.edit().putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true).commit();
    }

    private LaunchActivity launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LaunchActivity.class, main).setup().get();
    }

    private ReaderActivity reader(Intent intent) {
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // Advances the main looper clock by two seconds, so delayed posts from startup have run
        // before the page is read.
        idleMainLooper(2, SECONDS);
        return controller.get();
    }

    /**
     * With nothing seeded, the title image opens the saved position, which is section 1, chapter
     * 1, page 0 by default.
     */
    private Intent continueIntent() {
        LaunchActivity launch = launch();
        launch.findViewById(R.id.title_image).performClick();
        return shadowOf(launch).getNextStartedActivity();
    }

    private ReaderActivity openChapter(int group, int child) {
        LaunchActivity launch = launch();
        clickChild(launch.findViewById(R.id.exp_list_view), group, child);
        return reader(shadowOf(launch).getNextStartedActivity());
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // The packed group/child position is turned into a flat list position, so header and group
        // rows are counted as the drawer sees them.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        idleMainLooper(1, SECONDS);
    }

    /**
     * Expected headings come from the same MenuData titles the reader uses, not from fixed
     * strings.
     */
    private static String title(int group, int child) {
        return new MenuData().getSubmenuTitles().get(group).get(child);
    }

    private static ShadowCanvas draw(ReaderActivity reader) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        ((ViewAnimator) reader.findViewById(R.id.bookPageAnimator)).getCurrentView().draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * Later pages put " - " plus more text after the title, which is cut to " -": page 1 gives "T
     * | 1 / 2" and page 2 gives "T - | 2 / 2".
     */
    private static String shown(ReaderActivity reader) {
        ShadowCanvas canvas = draw(reader);
        return text(canvas, 0).replaceAll(" - .*", " -") + " | " + text(canvas, canvas.getTextHistoryCount() - 1);
    }

    private static String text(ShadowCanvas canvas, int index) {
        return canvas.getDrawnTextEvent(index).text;
    }

    /**
     * Per the tests: 300→100 swipes forward, 100→300 back, 20→40 taps the left side (back),
     * 300→280 taps the right side (forward), and 200→202 toggles the menu bar.
     */
    private static void touch(ReaderActivity reader, float fromX, float toX) {
        View pages = reader.findViewById(R.id.bookPageAnimator);
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 200, 0));
        idleMainLooper(1, SECONDS);
    }

    private DisplayMetrics display() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics come from the current controller, so after a second reader() they describe the
        // newer activity.
        controller.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog readingTools(ReaderActivity reader) {
        reader.findViewById(R.id.btn_menu_reading_tools).performClick();
        // The dialog is captured before idling, so the handle is the one this click opened.
        AlertDialog tools = latestAlert();
        idleMainLooper();
        return tools;
    }

    private static void select(AlertDialog tools, int spinner, int position) {
        ((Spinner) tools.findViewById(spinner)).setSelection(position);
        idleMainLooper();
    }

    private static Intent click(ReaderActivity reader, int row, int id) {
        ExpandableListView list = reader.findViewById(R.id.exp_list_view);
        ListAdapter rows = list.getAdapter();
        // A negative row selects the drawer footer; the method returns the intent the click
        // started, or null if none.
        rows.getView(row < 0 ? rows.getCount() - 1 : row, null, list).findViewById(id).performClick();
        idleMainLooper();
        return shadowOf(reader).getNextStartedActivity();
    }

    private static String saved(Intent intent) {
        String values = "";
        for (String key : new String[]{"currentSection", "currentChapter", "currentPageIndex", "fontSize", "fontFace", "readingMode"}) {
            // Missing int extras show as -1, and a missing orientation shows as true.
            values += intent.getIntExtra(key, -1) + " ";
        }
        return values + intent.getBooleanExtra("screenOrientation", true);
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this package, which decides whether the brightness
        // change is applied or first asks for permission.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    // Job 12
    @Test
    public void drawsChapterTitleParagraphsAndLaterPageHeading() {
        ReaderActivity reader = reader(continueIntent());
        assertEquals(title(0, 0) + " | 1 / 2", shown(reader));
        // Text events 1 and 2 are the first two paragraphs, drawn after the heading.
        assertTrue(text(draw(reader), 1).startsWith("இந்தக் கதை"));
        assertTrue(text(draw(reader), 2).startsWith("இது ஒரு"));
        touch(reader, 300, 100);
        assertEquals(title(0, 0) + " - | 2 / 2", shown(reader));
    }

    // Job 13
    @Test
    public void swipesAndSideTapsTurnPagesAndChapters() {
        ReaderActivity reader = reader(continueIntent());
        touch(reader, 20, 40);
        // A back tap on the first page of the book only shows a toast.
        assertEquals("You are at beginning of the book", ShadowToast.getTextOfLatestToast());
        touch(reader, 300, 100);
        // From page 2 of 2, a right-side tap goes to the next chapter's first page.
        touch(reader, 300, 280);
        assertEquals(title(0, 1) + " | 1 / 2", shown(reader));
        touch(reader, 20, 40);
        // A left-side tap on a chapter's first page goes to the last page of the previous chapter.
        assertEquals(title(0, 0) + " - | 2 / 2", shown(reader));
        touch(reader, 100, 300);
        assertEquals(title(0, 0) + " | 1 / 2", shown(reader));
    }

    // Job 13: section boundary both ways, end of the book
    @Test
    public void crossesSectionsBothWaysAndStopsAtTheEnd() {
        // Chapter (0, 5) is the last of the first section, so two forward swipes cross into
        // section 2, chapter (1, 0).
        ReaderActivity reader = openChapter(0, 5);
        touch(reader, 300, 100);
        touch(reader, 300, 100);
        assertEquals(title(1, 0) + " | 1 / 2", shown(reader));
        touch(reader, 100, 300);
        assertEquals(title(0, 5) + " - | 2 / 2", shown(reader));
        // Chapter (1, 5) is the last of the book: the second swipe shows the end toast and the
        // page stays at 2 / 2.
        reader = openChapter(1, 5);
        touch(reader, 300, 100);
        touch(reader, 300, 100);
        assertEquals("You are at end of the book", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(reader).endsWith("| 2 / 2"));
    }

    // Job 14
    @Test
    public void menuBarTogglesOnTapAndItsButtonsWork() {
        ReaderActivity reader = reader(continueIntent());
        View bar = reader.findViewById(R.id.menuBar);
        // The bar starts hidden, moved up by its own height; a centre tap shows it and a second
        // one hides it again.
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0);
        touch(reader, 200, 202);
        assertEquals(0, bar.getTranslationY(), 0);
        touch(reader, 200, 202);
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0);
        reader.findViewById(R.id.btn_menu_bookmark).performClick();
        assertEquals("The page has been added to your favorites list.", shadowOf(latestAlert()).getMessage().toString());
        String stored = prefs.getString("favoritePage", "");
        // The new entry holds section 1, chapter 1, page 0, mode 1, size 2, face 0, then the page
        // text, and ends with orientation false.
        assertTrue(stored, stored.startsWith("~~1~1~0~1~2~0~இது ஒரு") && stored.endsWith("~false"));
        reader.findViewById(R.id.btn_menu_rotate).performClick();
        idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // After the rotate button the heading's x equals 3% of the longer display side; a reader
        // started with landscape qualifiers uses 3% of the shorter side.
        assertEquals(0.03f * Math.max(display().widthPixels, display().heightPixels), draw(reader).getDrawnTextEvent(0).x, 0.01f);
        RuntimeEnvironment.setQualifiers("+land");
        reader = reader(continueIntent());
        assertEquals(0.03f * Math.min(display().widthPixels, display().heightPixels), draw(reader).getDrawnTextEvent(0).x, 0.01f);
        reader.findViewById(R.id.btn_menu_search).performClick();
        // The search button starts LaunchActivity with SHOW_SEARCH set to true.
        assertTrue(shadowOf(reader).getNextStartedActivity().getBooleanExtra("SHOW_SEARCH", false));
    }

    // Issue 7: with nine bookmarks the new one replaces the oldest
    @Test
    public void tenthBookmarkDropsTheOldest() {
        String nine = "";
        for (int page = 1; page <= 9; page++) {
            // Nine entries at pages 1 to 9, each with the leading "~~" separator.
            nine += "~~1~1~" + page + "~1~2~0~text~false";
        }
        prefs.edit().putString("favoritePage", nine).commit();
        reader(continueIntent()).findViewById(R.id.btn_menu_bookmark).performClick();
        String[] stored = prefs.getString("favoritePage", "").split("~~");
        // Ten pieces are the empty piece before the first "~~" and nine entries: page 1 is gone,
        // page 2 is first, and the new page-0 entry is last.
        assertEquals(10, stored.length);
        assertEquals("", stored[0]);
        assertEquals("1~1~2~1~2~0~text~false", stored[1]);
        assertTrue(stored[9], stored[9].startsWith("1~1~0~1~2~0~இது"));
    }

    // Job 15
    @Test
    public void readingToolsRecolourResizeAndConvertTheText() {
        ReaderActivity reader = reader(continueIntent());
        // The heading position is recorded before the font size changes so the later y can be
        // compared.
        float titleY = draw(reader).getDrawnTextEvent(0).y;
        touch(reader, 300, 100);
        AlertDialog tools = readingTools(reader);
        // The page must still be 2 / 2 after the dialog opens, so the tools act on the current
        // page.
        assertTrue(shown(reader).endsWith("| 2 / 2"));
        select(tools, R.id.spinner_mode, 2);
        // Mode 2 sets the root background to this beige and draws the heading in black.
        assertEquals(Color.argb(255, 233, 216, 188), ((ColorDrawable) reader.findViewById(R.id.root_layout).getBackground()).getColor());
        assertEquals(Color.BLACK, draw(reader).getDrawnTextEvent(0).paint.getColor());
        select(tools, R.id.spinner_font_size, 4);
        // Font size 4 is larger than the default, so the heading is drawn lower than before.
        assertTrue(draw(reader).getDrawnTextEvent(0).y > titleY);
        select(tools, R.id.spinner_font_face, 1);
        // Face 1 makes the reader draw unicode2tsc output instead of the Unicode title.
        assertEquals(UnicodeUtil.unicode2tsc(title(0, 0)), text(draw(reader), 0));
    }

    // Job 15: brightness
    @Test
    public void brightnessAsksForWritePermissionThenSetsTheWindow() {
        ReaderActivity reader = reader(continueIntent());
        SeekBar bar = readingTools(reader).findViewById(R.id.bar_dialog_menu_brightness);
        // The brightness is progress / 255, so 51 gives 0.2 once the setting is allowed.
        bar.setProgress(51);
        writeSettings(AppOpsManager.MODE_ERRORED);
        // setProgress does not fire the stop-tracking callback, so it is called directly; with the
        // app-op denied it only asks for the permission.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Intent ask = shadowOf(reader).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.2f, reader.getWindow().getDecorView().getViewRootImpl().mWindowAttributes.screenBrightness, 0.001f);
    }

    // Job 16
    @Test
    public void drawerLoadsChaptersAndItsButtonsResetAndRelaunch() {
        // The saved chapter 3 of section 2 is highlighted first; clicking child 4 loads that
        // chapter in place and moves the highlight to it.
        prefs.edit().putInt("section", 2).putInt("chapter", 3).putInt("page", 1).putInt("fontSize", 4).putInt("layout", 2).commit();
        ReaderActivity reader = reader(continueIntent());
        ExpandableListView list = reader.findViewById(R.id.exp_list_view);
        clickChild(list, 1, 4);
        assertEquals(title(1, 4) + " | 1 / 2", shown(reader));
        for (int child = 2; child <= 4; child += 2) {
            View row = list.getExpandableListAdapter().getChildView(1, child, false, null, list);
            assertEquals(child == 4, ((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT);
        }
        Intent bookmarks = click(reader, -1, R.id.btn_menu_navigation_bookmark);
        assertEquals(LaunchActivity.class, shadowOf(bookmarks).getIntentClass());
        assertTrue(bookmarks.getBooleanExtra("SHOW_BOOKMARK", false));
        click(reader, -1, R.id.btn_menu_reset_setting);
        // Accepting the reset reloads section 2, chapter 1 at page 1.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(title(1, 0) + " | 1 / 2", shown(reader));
        // Pausing saves the position, so the last-read button sends the values left by the reset.
        controller.pause().resume();
        Intent lastRead = click(reader, 0, R.id.btn_menu_navigation_last_read);
        assertEquals(ReaderActivity.class, shadowOf(lastRead).getIntentClass());
        // Section 2, chapter 1, page 0, then the default size 2, face 0, mode 1 and orientation
        // false replace the seeded size 4 and layout 2.
        assertEquals("2 1 0 2 0 1 false", saved(lastRead));
        Intent home = click(reader, 0, R.id.btn_menu_navigation_home);
        assertEquals(LaunchActivity.class, shadowOf(home).getIntentClass());
        // Home must carry FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    // Job 16: links and help
    @Test
    public void drawerLinksAndHelpOpenTheirPages() {
        ReaderActivity reader = reader(continueIntent());
        String rate = "market://details?id=" + app.getPackageName();
        String mail = "mailto:feedback@reader-app.example";
        String more = "market://search?q=pub:Sample_Publisher";
        String[] links = {rate, mail, more};
        int[] footer = {R.id.btn_menu_navigation_rate, R.id.btn_menu_navigation_mail, R.id.btn_menu_navigation_more_apps};
        for (int i = 0; i < 3; i++) {
            // Uri.decode undoes the percent-encoding of the mail link, so all three links compare
            // as plain strings.
            assertEquals(links[i], Uri.decode(click(reader, -1, footer[i]).getDataString()));
        }
        assertTrue(click(reader, -1, R.id.btn_menu_navigation_facebook).getDataString().startsWith("https://www.facebook.com/"));
        click(reader, -1, R.id.btn_menu_help);
        AlertDialog help = latestAlert();
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            // The help dialog stays open across the three buttons here, so one handle serves every
            // pass.
            help.getButton(buttons[i]).performClick();
            idleMainLooper();
            assertEquals(links[i], Uri.decode(shadowOf(reader).getNextStartedActivity().getDataString()));
        }
    }

    // Job 17
    @Test
    public void firstRunTourRunsOnce() {
        // Without the flag the tour runs; each guide dialog moves on when cancelled, ending in
        // MenuHelpDialog.
        prefs.edit().remove("USER_HAD_SHOWN_GESTURES_HELP").commit();
        reader(continueIntent());
        for (String text : new String[]{"Change font size", "Select Bookmarks"}) {
            AlertDialog guide = latestAlert();
            assertTrue(((TextView) guide.findViewById(R.id.txt_tour_dialog)).getText().toString().startsWith(text));
            guide.cancel();
            idleMainLooper();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuHelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reader(continueIntent());
        // The flag is stored after the first tour, so a second reader shows only its progress
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    // Job 18
    @Test
    public void positionSavedOnOpenPauseAndBackIsContinued() {
        prefs.edit().putInt("fontSize", 3).putInt("layout", 2).commit();
        ReaderActivity reader = openChapter(0, 2);
        // Opening chapter (0, 2) saves chapter 3 at once, since saved chapters are 1-based.
        assertEquals(3, prefs.getInt("chapter", 0));
        touch(reader, 300, 100);
        controller.pause();
        Intent next = continueIntent();
        // Pausing saved page 1, and the continue intent carries it together with size 3, face 0
        // and layout 2.
        assertEquals("1 3 1 3 0 2 false", saved(next));
        reader = reader(next);
        assertEquals(title(0, 2) + " | 2 / 2", shown(reader));
        touch(reader, 100, 300);
        reader.onBackPressed();
        // Going back to page 0 and pressing back stores 0; the default of 9 would show if nothing
        // had been written.
        assertEquals(0, prefs.getInt("page", 9));
    }
}
