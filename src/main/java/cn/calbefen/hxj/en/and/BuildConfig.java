package cn.calbefen.hxj.en.and;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
