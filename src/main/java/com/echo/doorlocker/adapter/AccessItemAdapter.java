/*
 * Backs a list view in which each row shows a 1-based index, a name, either a decoded date or the
 * raw address text, and a delete button. The caller supplies parallel name and address lists
 * through the setters, plus a Handler that receives the row position when a delete button is
 * tapped. setIsRecent switches the date to a date-and-time format and hides the delete buttons.
 */
package com.echo.doorlocker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.echo.doorlocker.R;
import com.echo.doorlocker.service.BluetoothRevThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccessItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to mListAddr: getCount counts names, but getView reads the address at the same
	 * position, so both lists must have equal length.
	 */
	private ArrayList<String> mListName = new ArrayList<String>();
	private ArrayList<String> mListAddr = new ArrayList<String>();
	private int checkedindex = -1;
	private Handler mHandler;
	private boolean mSwitch = false;
	private boolean mIsRecent = false;
	private int connectcount = 0;
	private SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat myFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SharedPreferences sp;
	private ArrayList<Boolean> mCheckList = new ArrayList<Boolean>();

	public AccessItemAdapter(Context ctx) {
		mContext = ctx;
		sp = mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
	}
	
	public void setIsRecent(boolean isrecent){
		mIsRecent = isrecent;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and does not call notifyDataSetChanged, so the
	 * caller must do that after changing data.
	 */
	public void setLightNames(ArrayList<String> lightnames) {
		mListName = lightnames;
	}

	public void setLightAddrs(ArrayList<String> lightaddr) {
		mListAddr = lightaddr;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public int getCount() {
		return ((mListName != null) ? mListName.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((mListName != null && position >= 0 && position < mListName.size()) ? mListName
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.access_item, null);
		}
		
		TextView textView_index = ((TextView) view.findViewById(R.id.light_item_index));
		textView_index.setText(String.valueOf(position+1));
		
		TextView textView1 = ((TextView) view.findViewById(R.id.light_item_addr));
		
		String addrStr = mListAddr.get(position);
		// Only 12-character values are read as a timestamp; any other length is shown unchanged by
		// the else branch.
		if (addrStr.length() == 12) {
			// last 8 hex digits hold seconds since 2000-01-01
			addrStr = addrStr.substring(4, 12);
			Log.d("agui", "time str:"+addrStr);
			// The eight hex characters are turned into bytes and then into an int by the
			// BluetoothRevThread helpers.
			byte[] timeBytes = BluetoothRevThread.hexStringToBytes(addrStr);
			int distance = BluetoothRevThread.byte2int(timeBytes);
			
			Log.d("agui", "distance:"+distance);
			Date date2;
			try {
				date2 = myFormatter.parse("2000-01-01");
				// The base is midnight 2000-01-01 in the device's default time zone, so a distance
				// of 86400 shows 2000-01-02, or 2000-01-02 00:00:00 when mIsRecent is set.
				long timeDay = (date2.getTime()/1000) + distance;  
				Date nowData = new Date(timeDay *1000);
				if(mIsRecent){
					textView1.setText(myFormatter2.format(nowData));
				}else{
					textView1.setText(myFormatter.format(nowData));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}  
		}else{
			textView1.setText(mListAddr.get(position));
		}
		
		TextView textView = ((TextView) view.findViewById(R.id.light_item_name));
		textView.setText(mListName.get(position));
		
		Button delBtn = ((Button)view.findViewById(R.id.light_item_del)); 
		// The listener captures this row's position, so the Handler gets it as Message.what and
		// decides what to delete.
		delBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(position);
				}
			}
			
		});
		// In recent mode the rows are read-only, so the delete button is removed from the layout.
		if(mIsRecent){
			delBtn.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Returns checkedindex, which starts at -1.
	 */
	public int getCheckedIndex(){
		return checkedindex;
	}


}
