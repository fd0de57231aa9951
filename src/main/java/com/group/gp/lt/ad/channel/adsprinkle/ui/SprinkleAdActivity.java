/*
 * Shows one house ad full screen from static fields set before launch. The image comes from the
 * bitmap cache by its URL, a tap opens the store page and reports a click, and the close button
 * reports a close and finishes.
 */
package com.group.gp.lt.ad.channel.adsprinkle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.group.gp.lt.ad.channel.adsprinkle.listener.SprinkleListener;
import com.group.gp.lt.ad.channel.adsprinkle.manager.BitmapCache;
import com.group.gp.lt.ad.channel.adsprinkle.model.SprinkleItem;
import com.group.gp.lt.ad.channel.adsprinkle.util.CacheKeys;

/**
 * The full-screen house ad: a tap opens the store page, the close button ends it.
 */
public class SprinkleAdActivity extends Activity {

	/**
	 * Read in onCreate and again on each click, so it must be set before the activity starts and
	 * stay set while it is open.
	 */
	public static SprinkleItem adItem = null;
	public static SprinkleListener adListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The bitmap must already be in the cache under the image URL, because this activity never
		// downloads it.
		image.setImageBitmap(BitmapCache.getInstance().get(adItem.getImageUrl()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adItem.getPackageName()));
				// Limits the intent to the Play Store package, so the market link resolves only
				// there.
				goToMarket.setPackage("com.android.vending");
				startActivity(goToMarket);
				if (adListener != null) {
					// Reports the ad by name: an image URL ending in /img/ad_12.png gives ad_12.
					adListener.onAdClicked("full", CacheKeys.fromUrl(adItem.getImageUrl()));
				}
			}
		});
		root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClosed("full");
				}
				// The listener may be null, in which case the button only closes the activity.
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}
}
