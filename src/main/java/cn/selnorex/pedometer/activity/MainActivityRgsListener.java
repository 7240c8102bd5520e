/*
 * Restarts the main screen when the extra radio-group item at index 0 is checked. It starts a new
 * MainActivity with an empty dateType extra, finishes the current one and plays a slide
 * transition; other indices are only logged.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import apps.utils.Logger;

class MainActivityRgsListener extends FragmentTabAdapter.OnRgsExtraCheckedChangedListener {
    final MainActivity activity;

    MainActivityRgsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        Logger.i("MainActivity", "Extra---- " + index + " checked!!! ");
        if (index == 0) {
            Logger.i("MainActivity", ">>重新进入");
            Intent mIntent = new Intent(this.activity, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("dateType", "");
            mIntent.putExtras(bundle);
            this.activity.startActivity(mIntent);
            this.activity.finish();
            this.activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }
}
