/*
 * Checks the three custom events through the callbacks Google Mobile Ads mediation would receive.
 * Every listener is a dynamic proxy that appends "name(arg)" to the shared calls list and keeps
 * the first argument in lastArg, so a test compares the whole call sequence as one string and then
 * inspects the loaded object. Requests post their results to the main looper, so each test idles
 * it before asserting and clears calls between cases.
 */
package com.lanrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.mngads.views.MAdvertiseNativeContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The three custom events as Google Mobile Ads mediation calls them, over the Bluestack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MadvertiseCustomEventsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * First argument of the latest call, such as the banner View or the native ad mapper.
     */
    private Object lastArg;

    /** A listener that records each call as "name(arg)": ints as such, objects by class name. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Only the first argument is recorded; a call without parameters stores null.
            lastArg = a == null ? null : a[0];
            // Ints print as numbers and objects by simple class name: onAdFailedToLoad(1),
            // onAdLoaded(TextView), and onAdLoaded() for a call without arguments.
            calls.add(m.getName() + "(" + (a == null ? "" : a[0] instanceof Integer ? a[0] : a[0].getClass().getSimpleName()) + ")");
            return null;
        });
    }

    private static NativeMediationAdRequest nativeRequest(boolean unified) {
        // Boolean queries answer unified, int and float queries zero, everything else null, so the
        // unified flag is the only input a test varies.
        return (NativeMediationAdRequest) Proxy.newProxyInstance(NativeMediationAdRequest.class.getClassLoader(),
                new Class<?>[]{NativeMediationAdRequest.class}, (p, m, a) -> m.getReturnType() == boolean.class ? unified
                        : m.getReturnType() == int.class ? 0 : m.getReturnType() == float.class ? 0f : null);
    }

    private void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsForAKnownPlacementAndFailsForAnUnknownOne() {
        // Extras carry a targeting value in the first request; the second request passes null
        // extras.
        Bundle extras = new Bundle();
        extras.putString("age", "30");
        new MadvertiseCustomEventBanner().requestBannerAd(context, listener(CustomEventBannerListener.class), "/1234/banner", AdSize.BANNER, null, extras);
        idle();
        // A placement under "/1234/" loads, and the ad view handed over is a TextView.
        assertEquals("[onAdLoaded(TextView)]", calls.toString());
        // The loaded view's layout height follows the 50 of AdSize.BANNER.
        assertEquals(50, ((View) lastArg).getLayoutParams().height);

        calls.clear();
        // A placement without the "/1234/" prefix fails with code 1, whatever the ad size.
        new MadvertiseCustomEventBanner().requestBannerAd(context, listener(CustomEventBannerListener.class), "banner", AdSize.LEADERBOARD, null, null);
        idle();
        assertEquals("[onAdFailedToLoad(1)]", calls.toString());
    }

    @Test
    public void interstitialLoadsShowsAndCloses_orFails() {
        MadvertiseCustomEventInterstitial interstitial = new MadvertiseCustomEventInterstitial();
        interstitial.requestInterstitialAd(context, listener(CustomEventInterstitialListener.class), "/1234/inter", null, null);
        idle();
        // After the load, one show and one idle produce both the opened and the closed callback.
        interstitial.showInterstitial();
        idle();
        assertEquals("[onAdLoaded(), onAdOpened(), onAdClosed()]", calls.toString());

        calls.clear();
        new MadvertiseCustomEventInterstitial().requestInterstitialAd(context, listener(CustomEventInterstitialListener.class), "/inter", null, new Bundle());
        idle();
        assertEquals("[onAdFailedToLoad(1)]", calls.toString());
    }

    @Test
    public void nativeMapsTheAdAndRegistersItsViews_orFails() {
        new MadvertiseCustomEventNativead().requestNativeAd(context, listener(CustomEventNativeListener.class), "/1234/native", nativeRequest(true), null);
        idle();
        // The native ad reaches the listener as the mapper, read back from lastArg next.
        assertEquals("[onAdLoaded(MadvertiseCustomNativeAdMapper)]", calls.toString());
        MadvertiseCustomNativeAdMapper mapper = (MadvertiseCustomNativeAdMapper) lastArg;
        assertEquals("native", mapper.getHeadline());
        // The mapper carries its AdChoices view in the extras under AD_CHOICES_VIEW.
        assertTrue(mapper.getExtras().getParcelable("AD_CHOICES_VIEW") != null);
        FrameLayout layout = new FrameLayout(context);
        Map<String, View> assets = new HashMap<>();
        assets.put("3003", new ImageView(context));
        assets.put("3002", new View(context));
        assets.put("3008", layout);
        assets.put("3006", new TextView(context));
        assets.put("3010", new MAdvertiseNativeContainer(context));
        // trackViews receives the asset views keyed by their asset ids, with an empty map for the
        // other clickable views.
        mapper.trackViews(new FrameLayout(context), assets, new HashMap<>());
        // Exactly one child was added to the FrameLayout registered under 3008.
        assertEquals(1, layout.getChildCount());

        calls.clear();
        // A non-unified request fails even for a known placement, and a unified one fails for a
        // placement without the prefix; both failures arrive after one idle, in request order.
        new MadvertiseCustomEventNativead().requestNativeAd(context, listener(CustomEventNativeListener.class), "/1234/native", nativeRequest(false), null);
        new MadvertiseCustomEventNativead().requestNativeAd(context, listener(CustomEventNativeListener.class), "native", nativeRequest(true), null);
        idle();
        assertEquals("[onAdFailedToLoad(1), onAdFailedToLoad(1)]", calls.toString());
    }
}
