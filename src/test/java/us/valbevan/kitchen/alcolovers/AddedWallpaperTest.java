/*
 * Checks that the manifest registers AddedWallpaper as a live wallpaper service with its wallpaper
 * XML, and that the service hands out a new engine on every request.
 */
package us.valbevan.kitchen.alcolovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddedWallpaperTest {

    @Test
    public void registeredAsALiveWallpaperThatMakesANewEngineEachCall() {
        // GET_META_DATA is needed here: without it serviceInfo.metaData is null, and the getInt
        // call on the wallpaper XML id would throw.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one match, so no other service in the app answers the wallpaper interface.
        assertEquals(1, found.size());
        assertEquals(AddedWallpaper.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        assertEquals(R.xml.wallpaper, found.get(0).serviceInfo.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        AddedWallpaper wallpaper = Robolectric.setupService(AddedWallpaper.class);
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        assertNotNull(engine);
        // A second call must give a different object, because the system may hold more than one
        // engine at once, for example a preview beside the live one.
        assertNotSame(engine, wallpaper.onCreateEngine());
    }
}
