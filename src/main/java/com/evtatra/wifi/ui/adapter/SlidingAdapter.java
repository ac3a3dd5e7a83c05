/*
 * A list adapter for the side menu that builds each row from one JSONObject in a JSONArray. Each
 * object holds Android resource ids under fixed keys, plus an optional version text. Row views are
 * reused through a SlidingItem holder kept in the view's tag, so findViewById runs only when a row
 * is first inflated. setData swaps the whole array and redraws the list.
 */
package com.evtatra.wifi.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatra.wifi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左边MENU菜单
 *
 */
public class SlidingAdapter extends BaseAdapter {
	public static final String TAG = "SlidingAdapter";
	private JSONArray mArray;
	private Context mContext;
	private int mCurPos;

	public SlidingAdapter(Context context, JSONArray arrays) {
		mContext = context;
		mArray = arrays;
	}

	@Override
	public int getCount() {
		// mArray must be non-null, since a null array here would throw.
		return mArray.length();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null when pos is outside the array or its entry is not an object, because the
		// exception is swallowed.
		JSONObject object = null;
		try {
			object = mArray.getJSONObject(pos);
		} catch (JSONException e) {
		}

		return object;
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is just the position, so ids follow positions after setData replaces the array.
		return pos;
	}
	
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		SlidingItem item = null;
		if (view == null) {
			view = View.inflate(mContext, R.layout.slidingmenu_item, null);
			item = new SlidingItem();
			item.item = (RelativeLayout) view.findViewById(R.id.slidingmenu_item);
			item.header = (ImageView) view.findViewById(R.id.sliding_item_header);
			item.logo = (ImageView) view.findViewById(R.id.sliding_item_logo);
			item.logo_des = (ImageView) view.findViewById(R.id.sliding_item_logo_des);
			item.version = (TextView) view.findViewById(R.id.sliding_item_version);
			
			item.more= (ImageView) view.findViewById(R.id.sliding_item_more);
			
			// The holder kept in the tag lets the else branch reuse the child views without
			// looking them up again.
			view.setTag(item);
		} else {
			item = (SlidingItem) view.getTag();
		}

		try {
			JSONObject itemContent = mArray.getJSONObject(pos);
			// Each value must be an int resource id. A missing key throws, and the setters after
			// it in this block are skipped, so a recycled row keeps its earlier backgrounds for
			// those views.
			item.item.setBackgroundResource(itemContent.getInt("item_bg"));
			item.header.setBackgroundResource(itemContent.getInt("header"));
			item.logo.setBackgroundResource(itemContent.getInt("logo_id"));
			item.logo_des.setBackgroundResource(itemContent.getInt("logo_des_id"));
			item.more.setBackgroundResource(itemContent.getInt("more"));
			
			// Items without "version" hide it, so a reused row drops the label it showed before.
			if (itemContent.has("version")) {
				item.version.setText(itemContent.getString("version"));
				item.version.setVisibility(View.VISIBLE);
			} else {
				item.version.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	public void setData(JSONArray arrays) {
		// Stores the new array reference and asks the list to redraw from it.
		mArray = arrays;
		notifyDataSetChanged();
	}
	
	public static class SlidingItem {
		public RelativeLayout item; // 整个item的布局
		public ImageView header; // 每个item的头部icon
		public ImageView logo;
		public ImageView logo_des;
		public TextView version;// 只在数据中带有版本时显示
		public ImageView more;// 最右边的箭头
	}
}
