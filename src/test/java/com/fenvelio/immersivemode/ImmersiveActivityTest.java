/*
 * Drives ImmersiveActivity through Robolectric and checks when it puts the decor view back into
 * full immersive mode: at start, at once on focus gain, within a second after the flags change,
 * and 500 ms after a volume key. The second test shows that a visibility of only the sticky flag
 * and a non-volume key leave the flags untouched. The first also checks the startup log tags and
 * that launchActivity starts this same activity.
 */
package com.fenvelio.immersivemode;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveActivityTest {

    /**
     * Compared by exact equality, so the activity must set all six flags and no others.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void gameStartsWithHooksAndKeepsTheBarsHidden() {
        ActivityController<ImmersiveActivity> controller = Robolectric.buildActivity(ImmersiveActivity.class).setup();
        ImmersiveActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();

        assertFalse(ShadowLog.getLogsForTag("CreateHook").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("StartupHook").isEmpty());
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        // The assert follows without idling the looper, so focus gain must apply the flags
        // synchronously.
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The two idles bound the delay: at 499 ms the flags are still 0 and one more millisecond
        // restores them, so the re-hide fires 500 ms after the key.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        ImmersiveActivity.launchActivity(activity);
        assertEquals(ImmersiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void focusCheckLeavesIntactFlagsAndOtherKeysAlone() {
        ActivityController<ImmersiveActivity> controller = Robolectric.buildActivity(ImmersiveActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();

        controller.windowFocusChanged(true);
        int sticky = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only the sticky flag is set here, and it survives a second of looper time, unlike the
        // LAYOUT_STABLE-only value in the first test.
        decor.setSystemUiVisibility(sticky);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(sticky, decor.getSystemUiVisibility());

        controller.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(sticky, decor.getSystemUiVisibility());
    }
}
