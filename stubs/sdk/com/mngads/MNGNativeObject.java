package com.mngads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mngads.listener.MNGNativeObjectListener;
import com.mngads.views.MAdvertiseNativeContainer;

/**
 * Stand-in for the Bluestack (mngads) SDK's native ad: its text assets, its badge, and the view
 * registration (handed to the listener of a bidder-built object, otherwise the cover is shown).
 */
public class MNGNativeObject {
	private final Context context;
	private final MNGNativeObjectListener listener;
	private String title;
	private String socialContext;
	private String body;
	private String callToAction;
	private String priceText;
	private Double starRating;
	private Bitmap badge;

	public MNGNativeObject(Context context, MNGNativeObjectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** The "Ad" badge view every native ad carries. */
	public static View getBadge(Context context) {
		TextView badge = new TextView(context);
		badge.setText("Ad");
		return badge;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSocialContext() {
		return socialContext;
	}

	public void setSocialContext(String socialContext) {
		this.socialContext = socialContext;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	public Double getStarRating() {
		return starRating;
	}

	public Bitmap getBadge() {
		return badge;
	}

	public void setBadge(Bitmap badge) {
		this.badge = badge;
	}

	public void registerViewForInteraction(MAdvertiseNativeContainer adContainer, ViewGroup cover, ImageView icon, View adChoice) {
		if (listener != null) {
			listener.registerViewForInteraction(adContainer, cover, icon, adChoice);
		} else if (cover != null) {
			displayCover(cover);
		}
	}

	/** Shows the ad's image (here its badge) in the cover group. */
	public void displayCover(ViewGroup cover) {
		ImageView image = new ImageView(context);
		image.setImageBitmap(badge);
		cover.removeAllViews();
		cover.addView(image);
	}
}
