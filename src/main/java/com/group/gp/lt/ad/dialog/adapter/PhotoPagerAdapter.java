/*
 * Feeds the string list to the dialog's ListView, one text row per string. Row views are reused
 * through a holder kept in the view's tag, and each row's background is picked by position so the
 * first and last rows get their own drawables.
 */
package com.group.gp.lt.ad.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.group.gp.lt.ad.dialog.PhotoPagerDialog;

import java.util.ArrayList;

public class PhotoPagerAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private Context context;

	public PhotoPagerAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder stored in the
		// tag saves a second findViewById when a row is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(PhotoPagerDialog.getResourceId(context, "item_dialog", "layout"),null);
			holder.textView = convertView.findViewById(PhotoPagerDialog.getResourceId(context, "tv_dialog", "id"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// With one item only the top drawable is used; with two, row 0 gets the top drawable and
		// row 1 the bottom one.
		if(position == 0){
			holder.textView.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector_top", "drawable"));
		}else if(position == getCount()-1){
			holder.textView.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector_bottom", "drawable"));
		}else{
			holder.textView.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector", "drawable"));
		}
		holder.textView.setText(items.get(position));
		return convertView;
	}
	
	class ViewHolder{
		TextView textView;
	}
}
