package fr.elberex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
