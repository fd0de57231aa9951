/*
 * Places a floating icon in its own full-screen layer over the activity, on the UI thread, and a
 * tap on it starts a video show when adplay was set. The single layer is held in a static field,
 * so showIcon replaces the previous icon and hideIcon removes it.
 */
package com.icon.floating;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.group.gp.lt.ad.dialog.PhotoPagerDialog;
import com.norvofen.Sdk4Unity;

/**
 * The floating icon over the game; a tap on it can play a rewarded video.
 */
public class ChannelScheduler {

	private static FrameLayout layer = null;

	public static void showIcon(Context context, final int x, final int y, final int width, final int height, final boolean adplay) {
		// The context must be an Activity, or this cast throws.
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeLayer();
				ImageView icon = new ImageView(activity);
				icon.setImageResource(PhotoPagerDialog.getResourceId(activity, "floating_icon", "drawable"));
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adplay) {
							com.group.gp.lt.ad.AdManager.show(-1, Sdk4Unity.callback);
						}
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
				lp.leftMargin = x;
				lp.topMargin = y;
				layer = new FrameLayout(activity);
				layer.addView(icon, lp);
				activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public static void hideIcon() {
		if (layer != null) {
			// Removal is posted to the layer's handler so that hideIcon can be called from any
			// thread. removeLayer reads the field again when the post runs, so it removes
			// whichever layer is current at that time.
			layer.post(new Runnable() {
				@Override
				public void run() {
					removeLayer();
				}
			});
		}
	}

	private static void removeLayer() {
		if (layer != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
			layer = null;
		}
	}
}
