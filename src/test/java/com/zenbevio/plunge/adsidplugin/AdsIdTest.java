/*
 * Checks that AdsId.getIdThread returns null while Google Play services is absent. Once a package
 * of that name is installed in Robolectric's package manager, it must return a non-empty id that a
 * new AdsId returns again.
 */
package com.zenbevio.plunge.adsidplugin;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.fenvelio.immersivemode.ImmersiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsIdTest {

    @Test
    public void idComesFromPlayServicesAndIsNullWithoutIt() {
        Activity activity = Robolectric.buildActivity(ImmersiveActivity.class).setup().get();
        assertNull(new AdsId().getIdThread(activity));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only a bare package entry is installed, and that alone is expected to make an id
        // available.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        String id = new AdsId().getIdThread(activity);
        assertFalse(id.isEmpty());
        assertEquals(id, new AdsId().getIdThread(activity));
    }
}
