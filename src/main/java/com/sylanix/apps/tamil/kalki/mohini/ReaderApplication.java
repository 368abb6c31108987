/*
 * Keeps app-wide state and saves settings and counters in one private preferences file named by
 * AppConstants.APP_PREF_KEY. onCreate loads the installed version code and the first native-Tamil
 * section index, and canRatingNowShown and isSectionInTamilFormat depend on these. The rating
 * prompt uses an open counter plus rated and denied flags, which are cleared whenever a newer
 * version is seen. Other methods read or set the first-launch flag, the help-screen flags and the
 * font face index.
 */
package com.sylanix.apps.tamil.kalki.mohini;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class ReaderApplication extends Application {

	/**
	 * True below API 16. In that case getFontFaceName returns a named font instead of null for the
	 * default index.
	 */
	public boolean isOlderAndroidVersion;
	/**
	 * Stays 0 if the package lookup in onCreate fails. The stored version also defaults to 0, so a
	 * first run then counts as the same version.
	 */
	private int versionNo = 0;
	private String contentPath;
	private boolean imgsExist;
	/**
	 * Sections at or above this index are native Tamil. The value comes from a string resource,
	 * and parseInt throws in onCreate if that string is not an integer.
	 */
	private int bmlPartIndexForNativeTamil = 0;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		bmlPartIndexForNativeTamil = Integer.parseInt(getResources().getString(R.string.bml_part_index_for_native_text));

		isOlderAndroidVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

		try {
			versionNo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
	}

	/**
	 * False until markAppOpenedOnce has run; nothing in this class clears the flag.
	 */
	public boolean hasAppOpenedOnce() {

		SharedPreferences sp = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		return sp.getBoolean(AppConstants.APP_OPENED_FIRST_TIME, false);
	}

	public void markAppOpenedOnce() {
		SharedPreferences sp = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(AppConstants.APP_OPENED_FIRST_TIME, true);
		editor.apply();
	}

	/**
	 * With an index of 1, section 0 gives false and sections 1 and 2 give true.
	 */
	public boolean isSectionInTamilFormat(int sectionIndex) {
		return sectionIndex >= bmlPartIndexForNativeTamil;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public boolean isImgsExist() {
		return imgsExist;
	}

	public void setImgsExist(boolean imgsExist) {
		this.imgsExist = imgsExist;
	}

	/**
	 * Decides whether to show the rating prompt and updates the counter as a side effect. A newer
	 * version resets the rating data and counts this call as 1. Otherwise, with neither flag set,
	 * a counter above 1 returns true and zeroes the counter, and anything else adds one. After an
	 * upgrade, calls therefore give false, false, true, and this repeats every three calls until
	 * the user rates or denies.
	 */
	public boolean canRatingNowShown() {
		boolean result = false;
		Log.d("WHIREADER", "canRatingNowShown Invoked");

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		int lastAppVersion = settings.getInt("GAME_CURRENT_VERSION_NO", 0);

		if (lastAppVersion < versionNo) {
			Log.d("WHIREADER", "New Version, resetting the param");

			resetRateusParams();
			// Must follow resetRateusParams, which zeroes the counter; this later write leaves it
			// at 1.
			setTotalTimesPlayed(1);

		} else {

			boolean hasUserRated = settings.getBoolean("RATEUS_HAS_USER_RATED",
				false);
			boolean hasUserDenied = settings.getBoolean("RATEUS_HAS_USER_DENIED",
				false);

			int totalTimesOpened = settings.getInt("RATEUS_TOTAL_TIMES_OPENED",
				0);

			Log.d("WHIREADER", "Same version, checking the params [" + hasUserRated + "][" + hasUserDenied + "][" + totalTimesOpened + "]");

			if (!hasUserRated && !hasUserDenied && totalTimesOpened > 1) {

				resetTotalTimesPlayed();
				result = true;
			} else {
				setTotalTimesPlayed(settings.getInt("RATEUS_TOTAL_TIMES_OPENED", 0) + 1);
			}
		}
		return result;
	}

	public int getFontFaceIndex() {
		SharedPreferences sp = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		return sp.getInt(AppConstants.LAST_READ_FONT_FACE,
			AppConstants.DEFAULT_FONT_FACE_INDEX);
	}

	/**
	 * Index 0 means the default font. It gives null on API 16 and up, so callers must accept null,
	 * and the second array entry on older versions. Any other saved index is used directly as a
	 * position in R.array.font_type.
	 */
	public String getFontFaceName() {
		SharedPreferences sp = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		int fontFaceIndex = sp.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);

		String[] fontNames = getResources().getStringArray(R.array.font_type);

		if (fontFaceIndex == 0) {
			if (isOlderAndroidVersion) {
				return fontNames[1];
			} else {
				return null;
			}
		} else {
			return fontNames[fontFaceIndex];
		}
	}

	public void setFontFace(int fontIndex) {
		SharedPreferences sp = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontIndex);
		editor.apply();
	}

	public void resetTotalTimesPlayed() {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
		editor.apply();
	}

	public int getTotalTimesPlayed() {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		return settings.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);
	}

	/**
	 * Either this or setUserDenied stops canRatingNowShown from returning true until a newer
	 * version clears the flags.
	 */
	public void setUserRated() {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("RATEUS_HAS_USER_RATED", true);
		editor.apply();
	}

	public void setUserDenied() {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("RATEUS_HAS_USER_DENIED", true);
		editor.apply();
	}

	public void setTotalTimesPlayed(int totalTimesPlayed) {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("RATEUS_TOTAL_TIMES_OPENED", totalTimesPlayed);
		editor.apply();
	}

	/**
	 * Stores the current versionNo so that later calls in this version skip the reset, then clears
	 * the flags and the counter.
	 */
	private void resetRateusParams() {

		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("GAME_CURRENT_VERSION_NO", versionNo);
		editor.putBoolean("RATEUS_HAS_USER_RATED", false);
		editor.putBoolean("RATEUS_HAS_USER_DENIED", false);
		editor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
		editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);

		editor.apply();
	}

	public boolean hasShownSettingsHelp() {
		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		return settings.getBoolean("USER_HAD_SHOWN_SETTINGS_HELP", false);
	}

	public void userHadShownSettingsHelp() {
		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("USER_HAD_SHOWN_SETTINGS_HELP", true);
		editor.apply();
	}

	public boolean hasShownGesturesHelp() {
		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		return settings.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
	}

	public void userHadShownGesturesHelp() {
		SharedPreferences settings = this.getSharedPreferences(
			AppConstants.APP_PREF_KEY, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
		editor.apply();
	}
}
