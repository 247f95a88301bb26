// Stand-in for the StartApp ad SDK's splash settings, which no registry serves.
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme { GLOOMY }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
