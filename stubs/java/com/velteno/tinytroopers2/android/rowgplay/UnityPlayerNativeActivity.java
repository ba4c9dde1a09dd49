package com.velteno.tinytroopers2.android.rowgplay;

/**
 * Stand-in for Unity's generated player activity: the same plain Unity player activity as the
 * prime31 stand-in.
 */
public class UnityPlayerNativeActivity extends com.prime31.UnityPlayerNativeActivity {
}
