/*
 * Binds a list of reminders to rows that show a type icon, a time as HH:MM, the active weekdays
 * and an on/off toggle. The showDelButton flag switches every row between normal mode, where the
 * toggle is shown, and delete mode, where the delete button and next arrow are shown. Each row's
 * delete button and toggle carry their RemindNotesData as the view tag, so the shared click
 * listeners can tell which reminder was clicked. Replacing the list or the flag does not redraw
 * anything by itself; callers must call notifyDataSetChanged afterwards.
 */
package cn.selnorex.pedometer.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.RemindNotesData;

import java.util.ArrayList;
import java.util.List;

/**
 * RemindNotesAdapter
 */
public class RemindNotesAdapter extends BaseAdapter
{
	private final static String TAG = "RemindNotesAdapter";

	private LayoutInflater inflater;

	/**
	 * Replaced wholesale by the constructor and setRemindNotesDataList, and may become null;
	 * getCount, getItem and getItemId all allow for that.
	 */
	private List<RemindNotesData> mRemindNotesDataList = new ArrayList<RemindNotesData> ();

	private Context context;

	/**
	 * Reused across getView calls and always reassigned to the current row's holder before it is
	 * used.
	 */
	private Holder holder = null;
	
	private boolean showDelButton = false;
	
	private OnClickListener delItemClicked;
	private OnClickListener itemToggleButtonClicked;

	/**
	 * Constructor
	 * @param context
	 *            Context
	 */
	public RemindNotesAdapter(Context context, List<RemindNotesData> mRemindNotesDataList,OnClickListener delItemClicked,OnClickListener itemToggleButtonClicked, boolean showDelButton)
	{
		this.context = context;
		this.mRemindNotesDataList = mRemindNotesDataList;
		inflater = LayoutInflater.from(context);
		this.showDelButton = showDelButton;
		this.delItemClicked = delItemClicked;
		this.itemToggleButtonClicked = itemToggleButtonClicked;
	}
	
	public void setRemindNotesAdapterDelButton(boolean showDelButton)
	{
		this.showDelButton = showDelButton;
	}
	
	/**
	 * Stores the reference as given, so later changes to the caller's list show up at the next
	 * redraw.
	 */
	public void setRemindNotesDataList(List<RemindNotesData> mRemindNotesDataList)
	{
		this.mRemindNotesDataList = mRemindNotesDataList;
	}

	@Override
	public int getCount()
	{
		return mRemindNotesDataList != null ? mRemindNotesDataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mRemindNotesDataList == null || mRemindNotesDataList.size() <= 0 ? null : mRemindNotesDataList
				.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The reminder id serves as the row id, and 0 is returned when there is no data.
		return ((mRemindNotesDataList == null) || (mRemindNotesDataList.size() == 0)) ? 0 : mRemindNotesDataList
				.get(position).remind_id;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RemindNotesData mData = (RemindNotesData) getItem(position);
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.remind_notes_item_view, null);
			
			holder = new Holder();
			
			holder.imagebutton_del = (ImageButton) convertView.findViewById(R.id.imagebutton_del);
			holder.imageview_pic = (ImageView) convertView.findViewById(R.id.imageview_pic);
			holder.togglebutton = (ToggleButton) convertView.findViewById(R.id.togglebutton);
			
			holder.imageview_next = (ImageView) convertView.findViewById(R.id.imageview_next);
			
			holder.textview_remind_time = (TextView) convertView.findViewById(R.id.textview_remind_time);
			holder.textview_remind_week = (TextView) convertView.findViewById(R.id.textview_remind_week);
			
			// The holder is kept as the row's tag so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// Visibility is reset on every call, because a recycled row may come from the other mode.
		if(!showDelButton){
			holder.imagebutton_del.setVisibility(View.GONE);
			holder.togglebutton.setVisibility(View.VISIBLE);
			holder.imageview_next.setVisibility(View.GONE);
		}else{
			holder.imagebutton_del.setVisibility(View.VISIBLE);
			holder.togglebutton.setVisibility(View.GONE);
			holder.imageview_next.setVisibility(View.VISIBLE);
		}
		if (mData != null)
		{
			// The tag is rebound on every call, so a recycled row's listeners receive the reminder
			// now shown rather than an earlier one.
			holder.imagebutton_del.setTag(mData);
			holder.imagebutton_del.setOnClickListener(delItemClicked);
			
			holder.togglebutton.setTag(mData);
			holder.togglebutton.setOnClickListener(itemToggleButtonClicked);

			// Types 1–5 each have their own icon and any other value shows the custom icon; these
			// numbers match what HttpResDataService produces from cloud types.
			if (mData.remind_type == 1)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_sport1);
			} else if (mData.remind_type == 2)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_sleep);
			} else if (mData.remind_type == 3)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_eat);
			} else if (mData.remind_type == 4)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_medicine);
			} else if (mData.remind_type == 5)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_wakeup);
			} else
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_defined);
			}

			String strTime = "";
			// Values from 0 to 9 get a leading zero, so 7 hours and 5 minutes show as "07:05" and
			// 14:30 stays "14:30".
			if (mData.remind_time_hours >= 0 && mData.remind_time_hours < 10)
			{
				strTime = "0" + mData.remind_time_hours;
			} else
			{
				strTime = mData.remind_time_hours + "";
			}
			if (mData.remind_time_minutes >= 0 && mData.remind_time_minutes < 10)
			{
				strTime = strTime + ":0" + mData.remind_time_minutes;
			} else
			{
				strTime = strTime + ":" + mData.remind_time_minutes;
			}
			holder.textview_remind_time.setText(strTime);

			// remind_week is stored with Sunday first and Monday last
			StringBuffer strWeek = new StringBuffer();
			// A week string shorter than seven characters after trimming leaves the weekday text
			// empty.
			if (mData.remind_week != null && mData.remind_week.trim().length() >= 7)
			{
				if (mData.remind_week.trim().equals("1111111"))
				{
					strWeek.append(context.getString(R.string.every_day));
				} else
				{
					// Indexes run backwards from 6 for Monday to 0 for Sunday, so "0000011" shows
					// Monday and Tuesday.
					if (mData.remind_week.trim().substring(6, 7).equals("1"))
					{
						strWeek.append(context.getString(R.string.monday));
					}
					if (mData.remind_week.trim().substring(5, 6).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.tuesday));
					}
					if (mData.remind_week.trim().substring(4, 5).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.wednesday));
					}
					if (mData.remind_week.trim().substring(3, 4).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.thursday));
					}
					if (mData.remind_week.trim().substring(2, 3).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.friday));
					}
					if (mData.remind_week.trim().substring(1, 2).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.saturday));
					}
					if (mData.remind_week.trim().substring(0, 1).equals("1"))
					{
						strWeek.append(" " + context.getString(R.string.sunday));
					}
				}
			}
			// Every day after Monday is appended with a leading space, so the trim drops that
			// space when Monday is not set.
			holder.textview_remind_week.setText(strWeek.toString().trim());

			// Only a value of exactly 1 shows the toggle as on.
			if (mData.remind_set_ok == 1)
			{
				holder.togglebutton.setChecked(true);
			} else
			{
				holder.togglebutton.setChecked(false);
			}
		}

		return convertView;
	}

	/**
	 * View Holder
	 */
	static class Holder
	{
		ImageButton imagebutton_del;
		ImageView imageview_pic;
		ToggleButton togglebutton;
		ImageView imageview_next; 
		TextView textview_remind_time;
		TextView textview_remind_week;
	}
	
}
