package cn.selnorex.pedometer.activity;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
