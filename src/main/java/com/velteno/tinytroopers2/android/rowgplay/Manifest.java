/*
 * Holds this package's custom permission name as a string constant.
 */
package com.velteno.tinytroopers2.android.rowgplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velteno.tinytroopers2.android.rowgplay.permission.C2D_MESSAGE";
    }
}
