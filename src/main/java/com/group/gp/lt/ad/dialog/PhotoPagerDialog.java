/*
 * Shows a centered, cancelable list dialog of strings and lets the caller react to taps and close
 * it. Layouts, drawables and ids are all looked up by name at runtime through getResourceId, which
 * the adapter also uses. show must run before setItemClickListener or dismiss, because both use
 * the fields it sets.
 */
package com.group.gp.lt.ad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.group.gp.lt.ad.dialog.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

public class PhotoPagerDialog {
	private ListView listView;
	private AlertDialog dialog;

	public void show(Context context, ArrayList<String> items){
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(getResourceId(context, "dialog_photo_pager", "layout"),null);
		// show() is called before setContentView so that the inflated view replaces the layout the
		// dialog builds when it is first shown.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setBackgroundDrawableResource(getResourceId(context, "bg_dialog", "drawable"));
		listView = view.findViewById(getResourceId(context, "dialog_lv", "id"));
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(context, items);
		listView.setAdapter(adapter);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		listView.setOnItemClickListener(listener);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	/**
	 * Returns 0 when the name is not found or the lookup throws; the name is searched in the
	 * calling context's package.
	 */
	public static int getResourceId(Context context, String id, String resourceType){
		int rid = 0;
		try {
			Context applicationContext = context.getApplicationContext();
			rid = applicationContext.getResources().getIdentifier(id, resourceType,context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rid;
	}
}
