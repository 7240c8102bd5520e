/*
 * Launcher screen that fades its layout from 30% to full opacity over 1.5 seconds and stores the
 * application context in PublicData; SplashAnimationListener, given this activity, handles the
 * animation's events.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import apps.utils.PublicData;

/**
 * The launcher: fades the splash in, then SplashAnimationListener opens MainActivity.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		PublicData.appContext2 = getApplicationContext();
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		animation.setAnimationListener(new SplashAnimationListener(this));
		view.startAnimation(animation);
	}
}
