/*
 * Provides wheel items as TextViews whose text comes from the subclass's getItemText. A
 * convertView that already is a TextView is reused; otherwise a new one is built with the stored
 * context. Empty slots get the same kind of view with no text. Observers are only kept in a list;
 * nothing in this class notifies them.
 */
package com.echo.doorlocker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter that shows each item as a TextView holding getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	/**
	 * Registering the same observer twice stores it twice. Each unregister call removes one
	 * occurrence.
	 */
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}

	private TextView getTextView(View convertView) {
		// A null convertView fails the instanceof test, so it gets a fresh TextView just like any
		// other view type.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		return new TextView(context);
	}
}
