/*
 * Checks the three outcomes of the splash: the catalogue loaded into the main list; a refused
 * storage permission; and an unreachable catalogue. The last two leave the app on the splash with
 * a toast.
 */
package com.music.hamassia.zakaria01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLoadsTheCatalogueIntoTheMainList() {
        MainActivity main = startMain();
        assertEquals(4, SplashActivity.listAllRingtones.size());
        assertEquals("Rain Night, Morning Bells, Desert Wind, Old Phone", rows(main));
        assertEquals(string(R.string.app_name), title(main));
    }

    @Test
    public void refusedPermissionOpensNoList() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The request code 1 and the denial are delivered by hand, because Robolectric answers no
        // permission request.
        splash.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.you_need_permission_stockage), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(splash));
    }

    @Test
    public void failedCatalogueLoadOpensNoList() {
        // With the base's server stopped, the catalogue fetch fails.
        server.stop(0);
        assertNull(nextActivity(startSplash()));
        assertEquals(string(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
