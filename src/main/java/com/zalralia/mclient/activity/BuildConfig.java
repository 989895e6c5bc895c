package com.zalralia.mclient.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
