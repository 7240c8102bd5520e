/*
 * Entry of the main screen: it stores this activity and the application context in PublicData,
 * loads the stored sync ranges and the binding flag, takes the requested day from the launching
 * intent, and sets up the four tab fragments in the tab_content container under the tabs_rg
 * RadioGroup.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.RadioGroup;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs, sports of today, last night's sleep, reminders and settings.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";

	/** the day the sports tab asks for; empty: today */
	public String dateType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		PublicData.mainContext = this;
		PublicData.appContext2 = getApplicationContext();
		CommonUtil.refreshCacheRegion(this);
		// A band counts as bound whenever the stored bound serial is non-empty.
		PublicData.BindingPedometer = !"".equals(ConfigHelper.GetBind_DN(this));
		if (getIntent().getStringExtra("dateType") != null) {
			dateType = getIntent().getStringExtra("dateType");
		}
		Logger.i(TAG, "dateType=" + dateType);

		// The list order must match the order of the RadioGroup's children, since
		// FragmentTabAdapter maps child i to fragment i; the first one is shown at once.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new TabSportsNewActivity());
		fragments.add(new TabSportsNewSleepDayActivity());
		fragments.add(new TabRemindsActivity());
		fragments.add(new AdvancedActivity());
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,
				(RadioGroup) findViewById(R.id.tabs_rg));
		tabAdapter.setOnRgsExtraCheckedChangedListener(new MainActivityRgsListener(this));
	}
}
