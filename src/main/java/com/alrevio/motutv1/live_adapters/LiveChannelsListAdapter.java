/*
 * Feeds channel tiles to a list view, one per channel. Views are recycled through an ItemEntry
 * holder kept in each view's tag. Each bind shows the channel's own bitmap with rounded corners,
 * else its logo drawn by MakeShot.fromView, else a default TV image.
 */
package com.alrevio.motutv1.live_adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.LiveTvActivity;
import com.alrevio.motutv1.Utils.DeviceScreenDimensions;
import com.alrevio.motutv1.Utils.MakeShot;
import com.alrevio.motutv1.model.Channel;

import java.util.List;

public class LiveChannelsListAdapter extends BaseAdapter {

	class ItemEntry {
		public int position;
		public int marker;
		public ImageView sort;
		public ImageView sortBorder;
		public LinearLayout layout;
	}

	List<Channel> channels;
	/**
	 * Passed to MakeShot when drawing; the three-argument constructor leaves it null.
	 */
	public LiveTvActivity live;
	int selectedIndex = -1;
	boolean compact;
	int itemWidth;
	int itemHeight;

	public LiveChannelsListAdapter(boolean compact, int itemWidth, int itemHeight) {
		this.compact = compact;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	public LiveChannelsListAdapter(boolean compact, int itemWidth, int itemHeight, LiveTvActivity live) {
		this.compact = compact;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.live = live;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {

		// An empty or unset list gives null; otherwise position must lie within the list or get
		// throws.
		return getCount() > 0 ? channels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemEntry ent;
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(parent.getContext());
			convertView = li.inflate(R.layout.item_channel, null);
			ent = new ItemEntry();
			ent.sort = (ImageView) convertView.findViewById(R.id.txt_channel_sort);
			ent.sortBorder = (ImageView) convertView.findViewById(R.id.txt_channel_sort_border);
			ent.layout = (LinearLayout) convertView.findViewById(R.id.txt_channel_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The tile is square, the parent's measured height divided by 4.2, so 840 px gives 200
			// px. It is set only when a view is first inflated, so recycled views keep their size.
			lp.width = lp.height = (int) ( parent.getMeasuredHeight() / 4.2 );
			ent.layout.setLayoutParams(lp);
			ent.position = position;
			ent.marker = -1;
			convertView.setTag(ent);
		} else {
			ent = (ItemEntry) convertView.getTag();
		}

		Bitmap image = channels.get(position).getBitmap();

		// Clearing the previous picture keeps a recycled view from showing another channel's
		// image.
		ent.sort.setBackgroundColor(0);
		ent.sort.setImageURI(null);
		Channel c = channels.get(position);
		if (image != null) {		
			ent.sort.setImageBitmap(MakeShot.roundCorners(image, live));
			
		} else if (c.getLogo()!= null) {
			// Integer division happens first: a default width of 1920 gives 19 * 11 = 209 px.
			int size = DeviceScreenDimensions.getDefaultWidth()/100 * 11;
			MakeShot.fromView(live, ent.sort, c.getLogo(), size, size, true);
			// The cast needs the image's parent in item_channel to be a FrameLayout. Logos get a 7
			// px inset, which the default image resets to zero.
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ent.sort.getLayoutParams();
			int margin = 7;
			p.setMargins(margin, margin, margin, margin);
			ent.sort.setLayoutParams(p);

		} else {
			ent.sort.setImageResource(R.drawable.tv_default);
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ent.sort.getLayoutParams();
			p.setMargins(0, 0, 0, 0);
			ent.sort.setLayoutParams(p);
		}
		return convertView;
	}

}
