package us.valbevan.kitchen.alcolovers;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
