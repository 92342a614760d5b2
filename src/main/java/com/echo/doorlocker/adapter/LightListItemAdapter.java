/*
 * Backs a list of devices, showing each one's address and name. refresh rebuilds the adapter's
 * lists from the static BluetoothRevThread.mLeMapList and notifies the view. The setters let a
 * caller substitute its own name and address lists instead.
 */
package com.echo.doorlocker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.echo.doorlocker.R;
import com.echo.doorlocker.service.BluetoothRevThread;

import java.util.ArrayList;

public class LightListItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mListName = new ArrayList<String>();
	private ArrayList<String> mListAddr = new ArrayList<String>();
	private ArrayList<Boolean> mListLogin = new ArrayList<Boolean>();
	private ArrayList<Boolean> mListConnecting = new ArrayList<Boolean>();
	private ArrayList<Integer> mListPower = new ArrayList<Integer>();
	private ArrayList<Integer> mListMajor = new ArrayList<Integer>();
	private ArrayList<Integer> mListMinor = new ArrayList<Integer>();
	private int checkedindex = -1;
	private Handler mHandler;
	private boolean mSwitch = false;
	private int connectcount = 0;
	private SharedPreferences sp;
	private ArrayList<Boolean> mCheckList = new ArrayList<Boolean>();

	public LightListItemAdapter(Context ctx) {
		mContext = ctx;
		sp = mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
	}
	
	public void setLightNames(ArrayList<String> lightnames) {
		mListName = lightnames;
	}

	public void setLightAddrs(ArrayList<String> lightaddr) {
		mListAddr = lightaddr;
	}
	
	/**
	 * Clears the current lists in place, so lists a caller passed to the setters are emptied as
	 * well. Each map must hold a String under "addr" and "name" and a Boolean under "login" and
	 * "connecting"; another type makes the cast throw ClassCastException.
	 */
	public void refresh() {
		mListAddr.clear();
		mListName.clear();
		mListLogin.clear();
		mListConnecting.clear();
		checkedindex = -1;
		if (BluetoothRevThread.mLeMapList.size()>0) {
			for(int i=0; i<BluetoothRevThread.mLeMapList.size(); i++)
			{
				mListAddr.add((String)BluetoothRevThread.mLeMapList.get(i).get("addr"));
				mListName.add((String)BluetoothRevThread.mLeMapList.get(i).get("name"));
				// Login and connecting flags are collected alongside the other values, but getView
				// displays only address and name.
				mListLogin.add((Boolean)BluetoothRevThread.mLeMapList.get(i).get("login"));
				mListConnecting.add((Boolean)BluetoothRevThread.mLeMapList.get(i).get("connecting"));
			}
		}
		// Notifying here makes the list redraw from the rebuilt data; the plain setters do not
		// notify.
		this.notifyDataSetChanged();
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
					R.layout.light_list_item, null);
		}
		
		TextView textView1 = ((TextView) view.findViewById(R.id.light_item_addr));
		// Address and name are read at the same position while getCount follows the name list, so
		// the two lists must stay equal in length.
		textView1.setText(mListAddr.get(position));
		
		TextView textView = ((TextView) view.findViewById(R.id.light_item_name));
		textView.setText(mListName.get(position));
		
		return view;
	}
	
	public int getCheckedIndex(){
		return checkedindex;
	}
}
