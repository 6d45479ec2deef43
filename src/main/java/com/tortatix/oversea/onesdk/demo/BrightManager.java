/*
 * Changes only this window's brightness through its layout params, never the system setting.
 * mValue is the single state: the two public setters write it and onResume applies it again.
 */
package com.tortatix.oversea.onesdk.demo;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The game's screen brightness (0 to 1) on the activity's window, kept so that it is set again
 * when the game comes back.
 */
public class BrightManager
{
	private Activity mActivity;
	// BRIGHTNESS_OVERRIDE_NONE while nothing is kept
	private float mValue = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

	public BrightManager(Activity activity)
	{
		mActivity = activity;
	}

	// The plain call leaves the brightness to the system where the player chose automatic mode.
	public void BrightnessSetValue(float value, boolean force)
	{
		// A missing setting counts as manual, so only an explicit automatic mode blocks a call
		// made without force.
		int mode = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (!force && mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return;
		}
		mValue = value;
		apply();
	}

	public void BrightnessRecover()
	{
		mValue = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		apply();
	}

	public void onResume()
	{
		if (mValue != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
			apply();
		}
	}

	private void apply()
	{
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		params.screenBrightness = mValue;
		// The changed attributes take effect only once they are passed back through setAttributes.
		mActivity.getWindow().setAttributes(params);
	}
}
