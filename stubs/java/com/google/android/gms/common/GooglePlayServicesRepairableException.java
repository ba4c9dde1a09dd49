package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception: Play services needs an update or repair. The stand-in
 * client never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
