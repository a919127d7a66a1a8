/*
 * Supplies text rows for a channel list, each showing the formatted channel number and name. Row
 * height is derived from the height given at construction.
 */
package com.alrevio.motutv1.live_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.LiveTvActivity;
import com.alrevio.motutv1.model.Channel;

import java.util.ArrayList;

public class LivePlayListAdapter extends BaseAdapter {

/**
 * Starts empty so getCount is 0 before setChannels is called.
 */
private ArrayList<Channel> channels = new ArrayList<Channel>();
private int width, height;

public LivePlayListAdapter() {
}

public LivePlayListAdapter(int width, int height) {
	this.width = width;
	this.height = height;
}

public void setChannels(ArrayList<Channel> channels) {
	this.channels = channels;
	notifyDataSetChanged();
}

@Override
public int getCount() {
	return channels != null ? channels.size() : 0;
}

@Override
public Object getItem(int position) {
	return channels.get(position);
}

@Override
public long getItemId(int position) {
	return 0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	// A view is inflated only when none is offered for reuse; recycled views are rebound below.
	if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.searchmenu_item, null);
	}

	Channel channel = channels.get(position);

	if (channel != null) {
		LinearLayout channel_item_layout = (LinearLayout) convertView.findViewById(R.id.search_channel_item_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) channel_item_layout.getLayoutParams();
		// Subtracting 90 px and dividing by ten lets ten rows fill the rest: a height of 1090
		// gives 100 px per row.
		params.height = (int) ( (float) (height - 90) / 10.0f );
		channel_item_layout.setLayoutParams(params);

		TextView channel_name = (TextView) convertView.findViewById(R.id.search_channel_name);
		// The row text is formatCode of the channel's sort value, then three spaces, then the
		// name.
		channel_name.setText( LiveTvActivity.formatCode( channel.getSort() ) + "   " + channel.getName());
	}
	return convertView;
}
}
