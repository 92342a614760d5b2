/*
 * Backs a grid of pictures in which each cell shows an image resource and, when its flag is set, a
 * checked overlay. The image ids and selection flags are arrays shared with the caller. The caller
 * can therefore flip flags and call notifyDataSetChanged to redraw.
 */
package com.echo.doorlocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.echo.doorlocker.R;

public class PicTableAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mList;
	private boolean[] mListSelection;

	public PicTableAdapter(Context ctx, int[] list, boolean[] selections) {
		mContext = ctx;
		mList = list;
		mListSelection = selections;
	}
	
	@Override
	public int getCount() {
		// The count comes from the selection array, so mList must be at least as long or getView
		// throws ArrayIndexOutOfBoundsException.
		return ((mListSelection != null) ? mListSelection.length : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((mListSelection != null && position >= 0 && position < mListSelection.length) ? mListSelection[position] : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a new view is inflated every time; convertView is not reused
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.background_img_item, null);
		ImageView titlePic_iv = ((ImageView) view.findViewById(R.id.item_image));
		RelativeLayout bottomLayout = ((RelativeLayout) view.findViewById(R.id.checked_rl));
		titlePic_iv.setImageResource(mList[position]);
		// checked_rl is the overlay: true shows it, false removes it from the layout.
		if (mListSelection[position]) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		
		return view;
	}
}
