/*
 * Simulates ad loading. The static initialize records app ids in a set that every factory shares.
 * Each instance's load call checks its placement against that set when called, then posts the
 * banner, interstitial or native answer to the main looper. The listener for the kind of ad loaded
 * must be set before the answer runs, because the posted code calls it directly. Interstitial
 * readiness belongs to each instance and is cleared by a display or by releaseMemory, which also
 * drops answers still queued.
 */
package com.mngads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;
import com.mngads.util.MNGUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Bluestack (mngads) SDK's ad factory: called members only. A placement id has
 * the form "/appId/name" and is known when its app id was initialised; a known placement loads a
 * plain ad (a banner view of the frame's size, an interstitial, a native object named after the
 * placement), any other placement fails. Answers come later on the main looper, as the SDK's do.
 * There is no screen: a displayed interstitial is shown and gone at once.
 */
public class MNGAdsFactory {
	private static final String TAG = "MNGAdsFactory";
	private static final Set<String> APP_IDS = new HashSet<>();
	private static MNGAdsSDKFactoryListener sdkListener;
	private static boolean debugMode;

	private final Context context;
	private final Handler handler;
	private String placementId;
	private MNGBannerListener bannerListener;
	private MNGInterstitialListener interstitialListener;
	private MNGNativeListener nativeListener;
	private MNGClickListener clickListener;
	private boolean interstitialReady;

	public MNGAdsFactory(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
	}

	public static void initialize(Context context, String appId) {
		if (appId == null || appId.isEmpty()) {
			if (sdkListener != null) {
				sdkListener.onMNGAdsSDKFactoryDidFailInitialization(new Exception("Invalid app id"));
			}
			return;
		}
		APP_IDS.add(appId);
		if (sdkListener != null) {
			sdkListener.onMNGAdsSDKFactoryDidFinishInitializing();
		}
	}

	public static boolean isInitialized() {
		return !APP_IDS.isEmpty();
	}

	public static void setMNGAdsSDKFactoryListener(MNGAdsSDKFactoryListener listener) {
		sdkListener = listener;
	}

	public static void setDebugModeEnabled(boolean enabled) {
		debugMode = enabled;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setBannerListener(MNGBannerListener listener) {
		bannerListener = listener;
	}

	public void setInterstitialListener(MNGInterstitialListener listener) {
		interstitialListener = listener;
	}

	public void setNativeListener(MNGNativeListener listener) {
		nativeListener = listener;
	}

	public void setClickListener(MNGClickListener listener) {
		clickListener = listener;
	}

	/** The name of a known placement, or null. */
	private String placementName(MNGPreference preference) {
		if (debugMode) {
			Log.d(TAG, "load " + placementId + (preference != null ? " keywords " + preference.getKeyword() : ""));
		}
		String[] parts = placementId == null ? new String[0] : placementId.split("/");
		return parts.length == 3 && parts[0].isEmpty() && APP_IDS.contains(parts[1]) && !parts[2].isEmpty() ? parts[2] : null;
	}

	private Exception unknownPlacement() {
		return new Exception("Invalid placement: " + placementId);
	}

	public void loadBanner(MNGFrame frame) {
		loadBanner(frame, null);
	}

	public void loadBanner(final MNGFrame frame, MNGPreference preference) {
		final String name = placementName(preference);
		handler.post(() -> {
			if (name == null) {
				bannerListener.bannerDidFail(unknownPlacement());
				return;
			}
			TextView banner = new TextView(context);
			banner.setText(name);
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frame.getHeight(), context.getResources().getDisplayMetrics());
			int width = frame.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
					: (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frame.getWidth(), context.getResources().getDisplayMetrics());
			banner.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			bannerListener.bannerDidLoad(banner, frame.getHeight());
		});
	}

	public void loadInterstitial(boolean autoDisplay) {
		loadInterstitial(null, autoDisplay);
	}

	public void loadInterstitial(MNGPreference preference, final boolean autoDisplay) {
		final String name = placementName(preference);
		handler.post(() -> {
			if (name == null) {
				interstitialListener.interstitialDidFail(unknownPlacement());
				return;
			}
			interstitialReady = true;
			interstitialListener.interstitialDidLoad();
			if (autoDisplay) {
				displayInterstitial();
			}
		});
	}

	public boolean isInterstitialReady() {
		return interstitialReady;
	}

	public void displayInterstitial() {
		if (interstitialReady) {
			interstitialReady = false;
			handler.post(() -> {
				interstitialListener.interstitialDidShown();
				interstitialListener.interstitialDisappear();
			});
		}
	}

	public void loadNative() {
		loadNative(null);
	}

	public void loadNative(MNGPreference preference) {
		final String name = placementName(preference);
		handler.post(() -> {
			if (name == null) {
				nativeListener.nativeObjectDidFail(unknownPlacement());
				return;
			}
			MNGNativeObject nativeObject = new MNGNativeObject(context, null);
			nativeObject.setTitle(name);
			nativeObject.setBody(placementId);
			nativeObject.setCallToAction("Open");
			nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
			nativeListener.nativeObjectDidLoad(nativeObject);
		});
	}

	/** Drops the answers not delivered yet; the factory loads nothing after this. */
	public void releaseMemory() {
		handler.removeCallbacksAndMessages(null);
		interstitialReady = false;
		placementId = null;
	}
}
