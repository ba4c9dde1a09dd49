/*
 * Forwards phone-state broadcasts to ImmersiveActivity, which messages Unity to turn sound off
 * when a call rings and back on when the line goes idle.
 */
package com.fenvelio.immersivemode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class TelephoneListener extends BroadcastReceiver{
	@Override
    public void onReceive(Context context, Intent intent){
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Any other state, such as off-hook, is ignored, so sound stays off through an answered
        // call.
        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
            ImmersiveActivity.onCallIncoming();

        }else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            ImmersiveActivity.onCallHangedUp();
        }
    }
}
