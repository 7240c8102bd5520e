/*
 * Lists the reminders kept in DBService and keeps the list, its adapter and the empty-state view
 * in step through refresh, which rereads the database after every change. Deleting and toggling
 * write straight to the database; the cloud fetch started on creation answers through mHandler,
 * which parses the response body and refreshes again.
 */
package cn.selnorex.pedometer.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.RemindNotesAdapter;

import java.util.List;

/**
 * Tab c: the stored reminders, refreshed from the cloud when the tab opens. The edit button shows
 * the delete buttons; the toggle turns a reminder on or off.
 */
public class TabRemindsActivity extends Fragment {
	private DBService dbService;
	private RemindNotesAdapter adapter;
	private View view;
	private boolean showDelButton = false;
	private CloudDataService cloudDataService;

	/**
	 * Each message, whatever its what, is parsed with the type "10" from cloudDataService's last
	 * response body, then the list is reread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpResDataService httpResDataService = new HttpResDataService(getActivity());
			httpResDataService.setHandler(mHandler);
			httpResDataService.commonParse(msg.what, cloudDataService.respondBody, "10");
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.reminds_view, container, false);
		dbService = new DBService(getActivity());
		// The delete and toggle listeners find their reminder in the clicked view's tag.
		adapter = new RemindNotesAdapter(getActivity(), dbService.getRemindNotesList(), v -> {
			dbService.deleteRemindNoteByID(((RemindNotesData) v.getTag()).remind_id);
			refresh();
		}, v -> {
			RemindNotesData data = (RemindNotesData) v.getTag();
			// remind_set_ok is 1 when the toggle is checked, else 0.
			data.remind_set_ok = ((ToggleButton) v).isChecked() ? 1 : 0;
			dbService.saveRemindNotesData(data);
			refresh();
		}, showDelButton);
		((ListView) view.findViewById(R.id.listview_remind_notes)).setAdapter(adapter);
		view.findViewById(R.id.btn_notes_edit).setOnClickListener(v -> {
			// Flips the delete buttons and passes the new state to the adapter.
			showDelButton = !showDelButton;
			adapter.setRemindNotesAdapterDelButton(showDelButton);
			refresh();
		});
		// The stored list shows at once; the cloud answer refreshes it later.
		refresh();
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudRemindsData();
		return view;
	}

	private void refresh() {
		List<RemindNotesData> list = dbService.getRemindNotesList();
		adapter.setRemindNotesDataList(list);
		adapter.notifyDataSetChanged();
		// The no-reminders view shows only when the list is empty.
		view.findViewById(R.id.linelayout_no_remind_notes).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
