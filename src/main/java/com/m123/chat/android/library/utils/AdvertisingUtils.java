package com.m123.chat.android.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.business.Manager;
import com.mngads.MNGAdsFactory;
import com.mngads.MNGNativeObject;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGPreference;
import com.mngads.views.MAdvertiseNativeContainer;

/**
 * Ads of the screens (Bluestack) and the consent given to the ad vendors.
 */
public class AdvertisingUtils {

	private static final String TAG = "AdvertisingUtils";

	/** Prefix of the preference that keeps a vendor's consent (the vendor id follows). */
	public static final String PREFERENCES_VENDOR_CONSENT = "PREFERENCES_VENDOR_CONSENT_";

	/**
	 * Keeps the TCF v2 consent the user gave (or refused) to one ad vendor.
	 */
	public static void passConsentToVendorSdk(Context context, int vendorId, boolean accepted) {
		new AppPreferences(context).setBooleanPrefs(PREFERENCES_VENDOR_CONSENT + vendorId, accepted);
	}

	/**
	 * Requests a native ad for a screen (position -1: not in a list) into the screen's
	 * R.id.nativeAdContainer, unless the user holds a no-ads subscription (either billing
	 * generation). The container stays hidden when no ad comes.
	 */
	public static void requestNativeAd(final MenuActivity activity, Manager manager, int screenId, int position) {
		String appId = activity.getString(R.string.BLUESTACK_APP_ID);
		if ((manager != null && (manager.isSubscribed(activity.getString(R.string.NA_SUBSCRIPTION_ID)) || manager.isOptionAdSubscribed()))
				|| TextUtils.isEmpty(appId)) {
			return;
		}
		MNGAdsFactory.initialize(activity, appId);
		final MNGAdsFactory factory = new MNGAdsFactory(activity);
		factory.setPlacementId(activity.getString(R.string.BLUESTACK_NATIVE_PLACEMENT));
		factory.setNativeListener(new MNGNativeListener() {
			@Override
			public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
				ViewGroup container = activity.findViewById(R.id.nativeAdContainer);
				if (container == null) {
					return;
				}
				MAdvertiseNativeContainer adView = new MAdvertiseNativeContainer(activity);
				LinearLayout content = new LinearLayout(activity);
				content.setOrientation(LinearLayout.VERTICAL);
				ImageView icon = new ImageView(activity);
				icon.setImageBitmap(nativeObject.getBadge());
				TextView title = new TextView(activity);
				title.setText(nativeObject.getTitle());
				FrameLayout cover = new FrameLayout(activity);
				Button callToAction = new Button(activity);
				callToAction.setText(nativeObject.getCallToAction());
				content.addView(icon);
				content.addView(title);
				content.addView(cover);
				content.addView(callToAction);
				adView.addView(content);
				nativeObject.registerViewForInteraction(adView, cover, icon, callToAction);
				container.removeAllViews();
				container.addView(adView);
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void nativeObjectDidFail(Exception e) {
				Log.d(TAG, "native ad of screen " + screenId + " failed: " + e.getMessage());
			}
		});
		MNGPreference preference = new MNGPreference();
		preference.setKeyword("screen=" + screenId + (position >= 0 ? ";position=" + position : ""));
		factory.loadNative(preference);
	}
}
