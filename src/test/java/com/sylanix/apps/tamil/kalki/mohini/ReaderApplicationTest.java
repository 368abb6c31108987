package com.sylanix.apps.tamil.kalki.mohini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    private ReaderApplication app;

    @Before
    public void setUp() {
        app = (ReaderApplication) RuntimeEnvironment.getApplication();
    }

    // job 9: rate prompt every third open, never after "Not Interested", restarted by a new version
    @Test
    public void ratingCycle() {
        assertEquals("FFTF", opens(4));
        app.setUserDenied();
        assertEquals("FFF", opens(3));
        app.getSharedPreferences(AppConstants.APP_PREF_KEY, 0).edit().putInt("GAME_CURRENT_VERSION_NO", 0).commit();
        assertEquals("FFTFFT", opens(6));
    }

    // jobs 4 and 15: face 0 is the system font, others the bundled font_type file
    @Test
    public void fontFaceName() {
        assertNull(app.getFontFaceName());
        app.setFontFace(1);
        assertEquals("Mylai", app.getFontFaceName());
        app.setFontFace(5);
        assertEquals("Sai", app.getFontFaceName());
    }

    private String opens(int count) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count; i++) {
            shown.append(app.canRatingNowShown() ? "T" : "F");
        }
        return shown.toString();
    }
}
