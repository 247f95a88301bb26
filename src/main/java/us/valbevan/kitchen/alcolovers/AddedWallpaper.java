/*
 * Registers a wallpaper service whose engine adds no drawing or touch handling of its own, so only
 * the base engine's default behaviour runs.
 */
package us.valbevan.kitchen.alcolovers;

import android.service.wallpaper.WallpaperService;

/**
 *
 * Klasa tworzy Live Wallpaper.
 */

public class AddedWallpaper extends WallpaperService {


    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    private class MyWallpaperEngine extends WallpaperService.Engine {
        
        public MyWallpaperEngine()
        {
        	
        }
    }
}
