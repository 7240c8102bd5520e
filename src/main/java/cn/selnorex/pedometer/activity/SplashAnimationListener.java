/*
 * Starts MainActivity when the splash animation ends and finishes the splash screen, so back
 * navigation does not return to it; the start and repeat callbacks do nothing.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final SplashActivity activity;

    SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intent it = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(it);
        this.activity.finish();
    }
}
