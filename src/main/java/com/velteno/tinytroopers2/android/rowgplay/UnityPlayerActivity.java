/*
 * Subclasses UnityPlayerNativeActivity unchanged, exposing it under this package's activity name.
 */
package com.velteno.tinytroopers2.android.rowgplay;

public class UnityPlayerActivity extends  UnityPlayerNativeActivity {
	
}
