/*
 * Drives the three mediation custom events and the Criteo bidder under Robolectric and prints
 * every callback they make. Each listener is a dynamic proxy built by printer, which also copies
 * any Bid passing through it into the shared wonBid field. The Criteo loop reads that field after
 * the auction wait to decide whether an ad can be built. Callbacks are posted to the main looper,
 * so the order request, wait, then show or build is what both loops depend on.
 */
package com.lanrovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.criteo.publisher.Bid;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.lanrovo.mediation.criteo.BluestackBiddingHBCriteo;
import com.mngads.listener.BluestackCriteoListener;
import com.mngads.listener.CriteoBannerListener;
import com.mngads.listener.CriteoInterstitialListener;
import com.mngads.listener.CriteoNativeAdListener;
import com.mngads.util.MNGServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * README example: does the hosts' part for the ad plug-ins and prints what comes back. Google
 * Mobile Ads mediation creates each custom event from its class name and calls it with a listener;
 * the Bluestack header-bidding stack builds the Criteo bidder from an MNGServer, asks it for a bid,
 * then builds the ad with the bid. Run it with
 * {@code mvn -q test -Dtest=AdPluginsExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginsExample {
    /**
     * Last Bid seen among the arguments of any proxied call; cleared before each Criteo slot so
     * that a bid won for an earlier slot is never built again.
     */
    private Bid wonBid;

    public static void main(String[] args) {
        // Lets the example run as a plain Java program: JUnitCore runs the class with the
        // Robolectric runner named in its annotation.
        JUnitCore.main(AdPluginsExample.class.getName());
    }

    /** A listener (or request) that prints each call it gets, unless who is null, and keeps a bid it is given. */
    @SuppressWarnings("unchecked")
    private <T> T printer(Class<T> type, String who) {
        // One handler answers every method of the interface, so the same helper serves the
        // listeners and the native ad request.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            List<String> args = new ArrayList<>();
            // a is null for methods without parameters, so an empty array stands in and the loop
            // simply does nothing.
            for (Object arg : a == null ? new Object[0] : a) {
                // Only a Bid argument replaces wonBid; any other argument leaves the field as it
                // was.
                wonBid = arg instanceof Bid ? (Bid) arg : wonBid;
                // Null, strings, numbers and com.mngads.util objects print by value; anything else
                // prints by simple class name, so a loaded banner view prints as its View class.
                args.add(arg == null || arg instanceof String || arg instanceof Number || arg.getClass().getName().startsWith("com.mngads.util")
                        ? String.valueOf(arg) : arg.getClass().getSimpleName());
            }
            if (who != null) {
                System.out.println(who + " -> " + m.getName() + args);
            }
            // Boolean methods answer true only for isUnifiedNativeAdRequested, so the native
            // request asks for a unified ad and every other boolean query answers false;
            // non-boolean methods return null.
            return m.getReturnType() == boolean.class ? m.getName().equals("isUnifiedNativeAdRequested") : null;
        });
    }

    private static void wait(int ms) {
        // Moves the main looper clock forward by ms and runs whatever becomes due; 0 runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object create(String className) throws Exception {
        // Builds the custom event by class name through its no-argument constructor, as the
        // mediation SDK does.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first placement is served by the plug-ins; "unknown" produces the failure callbacks
        // instead.
        for (String placement : new String[]{"/1234/home", "unknown"}) {
            CustomEventBanner banner = (CustomEventBanner) create("com.lanrovo.MadvertiseCustomEventBanner");
            banner.requestBannerAd(context, printer(CustomEventBannerListener.class, "banner " + placement), placement, AdSize.BANNER, null, null);
            CustomEventInterstitial interstitial = (CustomEventInterstitial) create("com.lanrovo.MadvertiseCustomEventInterstitial");
            interstitial.requestInterstitialAd(context, printer(CustomEventInterstitialListener.class, "interstitial " + placement), placement, null, null);
            CustomEventNative nativeAd = (CustomEventNative) create("com.lanrovo.MadvertiseCustomEventNativead");
            nativeAd.requestNativeAd(context, printer(CustomEventNativeListener.class, "native " + placement), placement,
                    printer(NativeMediationAdRequest.class, null), null);
            // Runs the load callbacks posted to the main looper before the interstitial is asked
            // to show.
            wait(0);
            // Called for both placements, so the output also shows what the event reports when
            // nothing has loaded.
            interstitial.showInterstitial();
            wait(0);
        }

        // Each pair is adUnitId and SlotSize: 320x480 takes the interstitial branch, 0x0 the
        // native branch, anything else the banner branch.
        for (String[] slot : new String[][]{{"/1234/unit", "320x50"}, {"/1234/unit", "320x480"}, {"/1234/unit", "0x0"}, {"unknown-unit", "320x50"}}) {
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("adUnitId", slot[0]);
            parameter.put("SlotSize", slot[1]);
            // The bidder reads all three values from the MNGServer parameter map; the timeout is
            // passed as a string.
            parameter.put("timeoutms", "1000");
            String who = "criteo " + slot[0] + " " + slot[1];
            BluestackBiddingHBCriteo bidder = new BluestackBiddingHBCriteo(new MNGServer(parameter), context,
                    printer(BluestackCriteoListener.class, who), "token", true);
            // Cleared so the check after the wait sees only a bid delivered for this slot.
            wonBid = null;
            if (slot[1].equals("0x0")) {
                bidder.createNative();
            } else if (slot[1].equals("320x480")) {
                bidder.createInterstitial();
            } else {
                bidder.createBanner();
            }
            // Gives the auction 300 ms of looper time to report loadCriteo, which carries the Bid,
            // or failCriteo.
            wait(300);
            // No bid, as for unknown-unit: there is nothing to build, so the slot is skipped.
            if (wonBid == null) {
                continue;
            }
            if (slot[1].equals("0x0")) {
                bidder.nativeAdBuildCriteo(wonBid, printer(CriteoNativeAdListener.class, who));
            } else if (slot[1].equals("320x480")) {
                bidder.interstitialBuildCriteo(wonBid, printer(CriteoInterstitialListener.class, who));
                // Lets the interstitial build callback run before show is called.
                wait(0);
                bidder.show();
            } else {
                bidder.bannerBuildCriteo(wonBid, printer(CriteoBannerListener.class, who));
            }
            // Lets the build or show callbacks of this slot print before the next slot starts.
            wait(300);
        }
    }
}
