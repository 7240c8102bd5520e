package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells that the band's firmware is older than the one the server offers; Next goes back to the
 * bind, which then continues.
 */
public class UpdateFirmware extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatefireware);
		// Next only finishes, which uncovers the screen that started this one.
		findViewById(R.id.btn_next).setOnClickListener(v -> finish());
	}
}
