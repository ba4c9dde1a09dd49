/*
 * Sends phone-state broadcasts to the application and checks the Unity messages the listener
 * produces: ringing turns game sound off, going off-hook adds nothing, and returning to idle turns
 * it back on. Unity.messages() holds every message sent so far, so each assert lists the whole
 * history.
 */
package com.fenvelio.immersivemode;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelephoneListenerTest {

    private static void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets the receiver run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callMutesTheGameAndHangingUpRestoresIt() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Arrays.asList("LevelInit SoundMessage Off"), Unity.messages());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Arrays.asList("LevelInit SoundMessage Off"), Unity.messages());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList("LevelInit SoundMessage Off", "LevelInit SoundMessage On"), Unity.messages());
    }
}
