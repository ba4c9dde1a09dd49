package com.velteno.termsunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;

import java.lang.reflect.Method;
import java.util.HashMap;

/*
 * Class that receives calls from Unity code, passes them through 
 * to the Terms library, and then sends the returned data back onwards 
 * to the Unity code via its SendMessage mechanism.
 */
public class TermsUnity implements TermsListener {

	/**
	 * Every message below is logged under this tag.
	 */
	private static final String LOG_TAG = "TermsUnity";
	private Terms terms;
	private Activity mActivity;
	
	// see AgeVerificationCallbackIdentifier
	private final HashMap<String, String>[] callbacksArray;
	
	// values for passing data into Terms library at startup
	// default values are set here.
	private boolean preCOPPA = false;
	private boolean useCustomSkin = false;
	private Terms.TermsComplianceLevel complianceLevel;
	private TermsUIConfig  uiConfig;
	private boolean isChinaOnly = false;
	private String resourcePackageName = null;
	
	/**
	 * Java cannot create a generic array, so a raw HashMap array is cast to the typed one.
	 */
	@SuppressWarnings("unchecked")
	public TermsUnity(Activity activity) {
		Log.i(LOG_TAG, "Constructor called with currentActivity = " + activity);
		mActivity = activity;

		// TERMS_CALLBACK_LAST_ITEM only marks the end, so its ordinal is the slot count and it has
		// no slot of its own.
		callbacksArray = (HashMap<String, String>[]) new HashMap[AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal()];

		// initialise all the hashmaps
		for (int i=0; i<AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal(); i++) {
			// Starting with empty maps means a callback that fires before registration finds no
			// "object" and sends nothing.
			callbacksArray[i] = new HashMap<String, String>();
		}
	}

	@Override
	public void ageVerificationCriteriaMet() {
		Log.i(LOG_TAG, "ageVerificationCriteriaMet");
	    // The slot is found by ordinal, so it lines up with the ids given to
	    // registerForTermsNotification. An empty message is sent; the call itself is the signal.
	    int ident = AgeVerificationCallbackIdentifier.CRITERIA_MET.ordinal();
		HashMap<String, String> callback = callbacksArray[ident];
		String obj = callback.get("object");
		// A null or empty object name means nothing is registered for this event, so nothing is
		// sent.
		if (obj != null && obj.length() > 0) {
		  sendMessageViaUnity("", obj, callback.get("method"));
		}
	}

	@Override
	public void ageVerificationCriteriaNotMet() {
		Log.i(LOG_TAG, "ageVerificationCriteriaNotMet");
	    int ident = AgeVerificationCallbackIdentifier.CRITERIA_NOT_MET.ordinal();
	    HashMap<String, String> callback = callbacksArray[ident];
	    String obj = callback.get("object");
        if (obj != null && obj.length() > 0) {
            sendMessageViaUnity("", obj, callback.get("method"));
        }
	}

	@Override
	public void ageVerificationPendingDialogDisplay() {
		Log.i(LOG_TAG, "ageVerificationPendingDialogDisplay");
	    int ident = AgeVerificationCallbackIdentifier.PENDING_DIALOG_DISPLAY.ordinal();
	    HashMap<String, String> callback = callbacksArray[ident];
	    String obj = callback.get("object");
        if (obj != null && obj.length() > 0) {
        	sendMessageViaUnity("", obj, callback.get("method"));
        }
	}

	/**
	 * Once terms is null, the text and URL getters return null and isGAPPAdvisoryRequired returns
	 * false until a new session is made.
	 */
	public void closeTermsSession() {
		Log.d(LOG_TAG, "closeTermsSession");
		try {
			terms = null;
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Failed to close terms session");
			t.printStackTrace();
		}
        
	}
	
    /*
     * Function called by Unity, runs closeTermsSession on the UI thread
     */
	public void closeTermsSessionOnUIThread() {
		Log.d(LOG_TAG, "closeTermsSessionOnUIThread");
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	closeTermsSession();
            }
        });
	}
	
	@Override
	public void countryIsRealNameSensitive() {
		Log.i(LOG_TAG, "countryIsRealNameSensitive");
	    int ident = AgeVerificationCallbackIdentifier.COUNTRY_IS_REAL_NAME_SENSITIVE.ordinal();
		HashMap<String, String> callback = callbacksArray[ident];
		String obj = callback.get("object");
		if (obj != null && obj.length() > 0) {
		  sendMessageViaUnity("", obj, callback.get("method"));
		}
	}
	
	@Override
	public void countryRequiresImpressum() {
		Log.i(LOG_TAG, "countryRequiresImpressum");
	    int ident = AgeVerificationCallbackIdentifier.COUNTRY_REQUIRES_IMPRESSUM.ordinal();
		HashMap<String, String> callback = callbacksArray[ident];
		String obj = callback.get("object");
		if (obj != null && obj.length() > 0) {
		  sendMessageViaUnity("", obj, callback.get("method"));
		}
	}
	

	@Override
	public void gappAdvisoryPendingDialogDisplay() {
		Log.i(LOG_TAG, "gappAdvisoryPendingDialogDisplay");
	    int ident = AgeVerificationCallbackIdentifier.GAPP_ADVISORY_PENDING_DIALOG_DISPLAY.ordinal();
	    HashMap<String, String> callback = callbacksArray[ident];
	    String obj = callback.get("object");
        if (obj != null && obj.length() > 0) {
        	sendMessageViaUnity("", obj, callback.get("method"));
        }
	}
	
    public void initialiseTermsSession() {
    	Log.d(LOG_TAG, "initialiseTermsSession");

    	// A custom skin is the game's own terms layout: an empty config keeps its styling, where no
    	// config gets the library's default theme.
    	uiConfig = useCustomSkin ? new TermsUIConfig() : null;

    	try {
    		// On failure terms keeps its previous value and the error is only logged, so Unity is
    		// not told.
    		terms = TermsFactory.getInstance(mActivity, this, preCOPPA, complianceLevel, uiConfig, isChinaOnly, resourcePackageName);
    	} catch (Throwable t) {
    		Log.e(LOG_TAG, "Failed to initialise terms session");
    		t.printStackTrace();
    	}

    }
 
    /*
     * Function called by Unity, stores the startup values and runs initialiseTermsSession on the UI thread
     */
    
    public void initialiseTermsSessionOnUIThread(boolean pre, boolean custom, int complianceLevelInt, boolean chinaOnly, String resPackageName) {
    	Log.d(LOG_TAG, "initialiseTermsSessionOnUIThread");
        // The values are stored before the post, so initialiseTermsSession reads them when it runs
        // on the UI thread.
        preCOPPA = pre;
        useCustomSkin = custom;
        // An index outside the enum's range throws here, on the caller's thread. preCOPPA and
        // useCustomSkin are then already updated, the rest are not, and no session is started.
        complianceLevel = Terms.TermsComplianceLevel.values()[complianceLevelInt]; // turn into enum
        isChinaOnly = chinaOnly;
        resourcePackageName = resPackageName;
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	initialiseTermsSession();
            }
        });
    }
	
	public boolean isGAPPAdvisoryRequired() {
		Log.d(LOG_TAG, "isGAPPAdvisoryRequired");
		// With no session, Unity gets false rather than an error.
		if (terms != null) {
			return terms.isGAPPAdvisoryRequired();
		} else {
			return false;
		}		
	}
	
    /*
     * Function called by Unity, stores the object and method that the terms callback
     * with the given id is passed back to via the UnitySendMessage method
     */
	public void registerForTermsNotification(int id, String obj, String method) {
		Log.d(LOG_TAG, "registerForTermsNotification");
		Log.d(LOG_TAG, "id = " + id);
		Log.d(LOG_TAG, "obj = " + obj);
		Log.d(LOG_TAG, "method = " + method);

		// Ids outside [0, slot count) are ignored, so a bad id cannot touch the array.
		if (id < 0 || id >= AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal()) {
			Log.d(LOG_TAG, "Identifier not valid");
			return;
		} else {
	    	  // A fresh map replaces any earlier one for this id. Passing a null or empty obj
	    	  // stops later events for it.
	    	  HashMap<String, String> callbackInfo = new HashMap<String, String>(2);
	    	  callbackInfo.put("object", obj);
	    	  callbackInfo.put("method", method);
	    	  callbacksArray[id] = callbackInfo;

		}
	}

	/*
	 * Unity needs a little bit of reflection help to run its methods
	 */
	void sendMessageViaUnity(String msg, String obj, String method) {
		// UnitySendMessage gets an empty string rather than null.
		if (msg == null) {
			msg = "";
		}
		// Any failure, such as the Unity player class being absent, is logged and swallowed. A
		// listener callback therefore never throws back into the Terms library.
		try {
			// use reflection to obtain a handle to the method in code included within the Unity player
			final Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			Method sendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
			// send the message with the method specified by the method, to the game object by name 
			Log.d(LOG_TAG, "Sending message " + msg + " to " + obj + " via " + method);
			// UnitySendMessage is static, so the receiver is null. The argument order is object,
			// method, message.
			sendMessage.invoke(null, obj, method, msg);
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Failed to send message to Unity");
			t.printStackTrace();
		}
	}
	
    public void showGAPPAdvisory() {
    	Log.d(LOG_TAG, "showGAPPAdvisory");

    	try {
    		// If no session exists, terms is null and this throws. The catch below logs it and no
    		// activity starts.
    		Intent i = terms.intentForGAPPAdvisory();
	    	if (i != null) {
	    		Log.d(LOG_TAG, "Starting GAPPAdvisory activity intent");
	    		mActivity.startActivity(i);
	    	}	
    	} catch (Throwable t) {
    		Log.e(LOG_TAG, "Failed to get intent for GAPPAdvisory Activity - is this set in the manifest?");
    		t.printStackTrace();
    	}
    	
    }
 
    /*
     * Function called by Unity, runs showGAPPAdvisory on the UI thread
     */
    
    public void showGAPPAdvisoryOnUIThread() {
    	Log.d(LOG_TAG, "showGAPPAdvisoryOnUIThread");
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showGAPPAdvisory();
            }
        });
    }
    
    public void showTermsUI() {
    	Log.d(LOG_TAG, "showTermsUI");
    	try {
    		// As in showGAPPAdvisory, a missing session or missing intent is logged, not reported
    		// to Unity.
    		Intent i = terms.intentForTermsDialogActivity();
	    	if (i != null) {
	    		Log.d(LOG_TAG, "Starting Terms activity intent");
	    		mActivity.startActivity(i);
	    	}	
    	} catch (Throwable t) {
    		Log.e(LOG_TAG, "Failed to get intent for terms Activity - is this set in the manifest?");
    		t.printStackTrace();
    	}
    }
 
    /*
     * Function called by Unity, runs showTermsUI on the UI thread
     */
    
    public void showTermsUIOnUIThread() {
    	Log.d(LOG_TAG, "showTermsUIOnUIThread");
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showTermsUI();
            }
        });
    }
		
	public String textForPrivacyPolicyButton() {
		if (terms != null) {
			return terms.textForPrivacyPolicyButton();
		} else {
			return null;
		}		
	}
	
	
	public String textForRealNameSensitiveDialog() {
		if (terms != null) {
			return terms.textForRealNameSensitiveDialog();
		} else {
			return null;
		}		
	}
	
	public String textForUserAgreementButton() {
		if (terms != null) {
			return terms.textForUserAgreementButton();
		} else {
			return null;
		}		
	}
	
	public String urlForPrivacyPolicy() {
		if (terms != null) {
		    Intent privacyIntent = terms.intentForPrivacyPolicy();
		    return privacyIntent.getDataString();
		} else {
			return null;
		}		
	}
	
	public String urlForUserAgreement() {
		if (terms != null) {
			return terms.intentForUserAgreement().getDataString();
			
		} else {
			return null;
		}
	}

}
