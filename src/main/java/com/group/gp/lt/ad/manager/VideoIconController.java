/*
 * Draws a pressable video icon in its own full-screen layer over the activity's content and
 * hit-tests Unity's touch coordinates against the icon's margins and size. A hit starts a video
 * show only when the icon was shown with adplay. show calls hide first, so at most one icon layer
 * is on screen.
 */
package com.group.gp.lt.ad.manager;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.group.gp.lt.ad.dialog.PhotoPagerDialog;
import com.norvofen.Sdk4Unity;

/**
 * The video icon drawn over the game. It takes no touches itself: Unity passes them to checkClick.
 */
public class VideoIconController {

	private static VideoIconController instance = null;
	private Activity activity;
	private ImageView icon = null;
	private boolean adplay = false;

	private VideoIconController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Later calls return the instance bound to the first activity, whatever activity they pass.
	 */
	public static VideoIconController getInstance(Activity activity) {
		if (instance == null) {
			instance = new VideoIconController(activity);
		}
		return instance;
	}

	public void show(String normal, String press, int scaleX, int scaleY, int x, int y, boolean adplay) {
		hide();
		this.adplay = adplay;
		StateListDrawable states = new StateListDrawable();
		// The pressed state goes in before the empty state set, because a StateListDrawable uses
		// the first matching entry and an empty set matches every state.
		states.addState(new int[]{android.R.attr.state_pressed},
				activity.getResources().getDrawable(PhotoPagerDialog.getResourceId(activity, press, "drawable")));
		states.addState(new int[]{},
				activity.getResources().getDrawable(PhotoPagerDialog.getResourceId(activity, normal, "drawable")));
		icon = new ImageView(activity);
		icon.setImageDrawable(states);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scaleX, scaleY, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = x;
		lp.topMargin = y;
		FrameLayout layer = new FrameLayout(activity);
		layer.addView(icon, lp);
		activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean checkClick(float x, float y) {
		if (icon == null || icon.getVisibility() != View.VISIBLE) {
			return false;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		// Left and top edges count as inside and right and bottom do not: an icon at x 100 with
		// width 50 covers x 100 to 149. This needs a pixel size in scaleX and scaleY, not
		// MATCH_PARENT or WRAP_CONTENT.
		boolean hit = x >= lp.leftMargin && x < lp.leftMargin + lp.width
				&& y >= lp.topMargin && y < lp.topMargin + lp.height;
		if (hit && adplay) {
			com.group.gp.lt.ad.AdManager.show(-1, Sdk4Unity.callback);
		}
		return hit;
	}

	public void hide() {
		if (icon != null) {
			// Removes the whole layer that show added, not only the icon, so no empty full-screen
			// layer is left behind.
			ViewGroup layer = (ViewGroup) icon.getParent();
			((ViewGroup) layer.getParent()).removeView(layer);
			icon = null;
		}
	}
}
