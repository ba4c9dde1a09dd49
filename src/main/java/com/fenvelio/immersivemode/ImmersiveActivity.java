package com.fenvelio.immersivemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.startup.StartupHook;
import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import unnamed.CreateHook;

public class ImmersiveActivity extends UnityPlayerNativeActivity {
	private Handler mHandler = new Handler();

	/**
	 * Layout flags keep content sized as if the bars were hidden, so it does not jump when they
	 * appear. The sticky flag lets swiped-in bars hide again on their own.
	 */
	private int visibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	// This snippet hides the system bars.
	private Runnable resetImmersive = new Runnable() {
		@Override
		@SuppressLint("NewApi")
		public void run() {
			getWindow().getDecorView().setSystemUiVisibility(visibilityFlags);
		}
	};

	// Restores the system UI flags only if sticky immersive mode was cleared.
	private Runnable resetImmersiveIfNeeded = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {

			// Reapplies the flags only when something has cleared the sticky bit, so intact flags
			// are left alone.
			if ((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY & getWindow()
					.getDecorView().getSystemUiVisibility()) == 0) {
				getWindow().getDecorView().setSystemUiVisibility(
						visibilityFlags);
			}
		}
	};

	/**
	 * A convenience method for subclasses to launch the immersive activity.
	 * 
	 * @param activity
	 *            Source activity from whom the ImmersiveActivity will be
	 *            started
	 */
	public static void launchActivity(Activity activity) {
		Intent intent = new Intent(activity, ImmersiveActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Volume keys bring up the system volume panel. Immersive mode is reapplied 500 ms later, on
	 * API 19 and up only.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If KitKat or higher...
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			// If not the back key...
			if (keyCode != KeyEvent.KEYCODE_BACK) {

				// If a volume key...
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
						|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

					// Wait half a second before resetting the immersive mode
					mHandler.postDelayed(resetImmersive, 500);

				}
			}
		}

		// Call parent
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// CreateHook runs before the parent activity is set up, and StartupHook runs after it.
		CreateHook.beforeCreate(this);
		super.onCreate(savedInstanceState);
		
		StartupHook.init(this);

	}

	/**
	 * Flags are set again on every resume. API 19 is the first level that has the sticky immersive
	 * flag.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// If KitKat or higher...
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			// Reset Immersive mode
			getWindow().getDecorView().setSystemUiVisibility(visibilityFlags);
		}

		super.onResume();
	}

	/**
	 * On regaining focus the flags are applied at once. They are checked again after 1000 ms in
	 * case they were cleared in between.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// If KitKat or higher and we have focus...
		if (hasFocus && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			// Reset immersive mode
			getWindow().getDecorView().setSystemUiVisibility(visibilityFlags);

			// Check again in a second
			mHandler.postDelayed(resetImmersiveIfNeeded, 1000);
		}

		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Sends "On" or "Off" to SoundMessage on the Unity object LevelInit, so the game sound follows
	 * the call state.
	 */
	public static void onCallHangedUp() {
        Log.v("ImmersiveActivity", "HANGEDUP");
        UnityPlayer.UnitySendMessage("LevelInit", "SoundMessage", "On");
    }

    public static void onCallIncoming() {
        Log.v("ImmersiveActivity", "INCOMING");
        UnityPlayer.UnitySendMessage("LevelInit", "SoundMessage", "Off");
    }
}
