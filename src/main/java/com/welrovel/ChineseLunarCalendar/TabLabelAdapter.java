/*
 * Adapter that supplies a FlickableTab's labels, read from a string array resource named in the
 * given attributes, as TextViews styled with the tab's text size and colour.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

public final class TabLabelAdapter extends BaseAdapter {
	private String[] labels;
	private Context context;
	private FlickableTab tab;

	public TabLabelAdapter(FlickableTab tab, Context context, TypedArray attrs) {
		super();
		this.tab = tab;
		this.context = context;
		// Index 0 of the attributes is taken as the labels array id. If it is absent, labels stays
		// null and the adapter reports no items.
		int labelsId = attrs.getResourceId(0, 0);
		if(labelsId != 0)
			this.labels = context.getResources().getStringArray(labelsId);
	}

	public final int getCount() {
		return labels == null ? 0 : labels.length;
	}

	public final Object getItem(int position) {
		// An out-of-range position gives null here and -1 from getItemId, rather than throwing.
		return (labels == null || position < 0 || position >= labels.length) ? null : labels[position];
	}

	public final long getItemId(int position) {
		return (labels == null || position < 0 || position >= labels.length) ? -1 : position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView label;
		// A recycled view is reused as it is; only a new view gets the tab's size, colour, top
		// padding and Gallery layout params.
		if(convertView != null) {
			label = (TextView)convertView;
		} else {
			label = new TextView(context);
			label.setTextSize(tab.textSize);
			label.setTextColor(tab.textColor);
			label.setPadding(0, 5, 0, 0);
			label.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Unlike getItem, this indexes labels directly, so position must be below getCount.
		label.setText(labels[position]);
		return label;
	}
}
