/*
 * Drives the Criteo bidder through its two phases: a create call starts an auction whose result
 * arrives on the BluestackCriteoListener as loadCriteo or failCriteo, then a build call turns the
 * won Bid into an ad reported on a format listener. Every listener records into the shared calls
 * list and keeps its latest argument array, so bid can check the loadCriteo arguments by position.
 * Looper time is advanced with wait, and calls is cleared between phases so that each assertion
 * sees a single step.
 */
package com.lanrovo.mediation.criteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.criteo.publisher.Bid;
import com.mngads.MNGNativeObject;
import com.mngads.listener.BluestackCriteoListener;
import com.mngads.listener.CriteoBannerListener;
import com.mngads.listener.CriteoInterstitialListener;
import com.mngads.listener.CriteoNativeAdListener;
import com.mngads.util.MNGServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Criteo bidder as the Bluestack header-bidding stack drives it, over the Criteo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluestackBiddingHBCriteoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Arguments of the most recent call on any of the proxied listeners.
     */
    private Object[] lastArgs;

    /** Records each call as its name, keeping the arguments of the last one. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            lastArgs = a;
            return null;
        });
    }

    /**
     * Builds the parameter map the bidder reads through MNGServer; null values are stored as such,
     * which the missing-value cases rely on.
     */
    private BluestackBiddingHBCriteo bidder(String adUnitId, String slotSize, String timeoutMs) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("adUnitId", adUnitId);
        parameter.put("SlotSize", slotSize);
        parameter.put("timeoutms", timeoutMs);
        return new BluestackBiddingHBCriteo(new MNGServer(parameter), context, listener(BluestackCriteoListener.class), "token", true);
    }

    private void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the auction and returns the bid reported through loadCriteo. */
    private Bid bid(String price) {
        // Without a short timeout, 300 ms of looper time is enough for the auction to answer.
        wait(300);
        assertEquals("[loadCriteo]", calls.toString());
        // Positions 0, 3 and 4 of loadCriteo hold the token, the ad unit and the price; the 320x50
        // banner gives "token /1234/unit 1.6".
        assertEquals("token /1234/unit " + price, lastArgs[0] + " " + lastArgs[3] + " " + lastArgs[4]);
        // Position 1 starts with "crt:" followed by the ad unit.
        assertTrue(lastArgs[1].toString().startsWith("crt:/1234/unit"));
        calls.clear();
        // Position 6 is the Bid, handed back for the build call.
        return (Bid) lastArgs[6];
    }

    @Test
    public void bannerAndInfeedBidThenBuild() {
        BluestackBiddingHBCriteo banner = bidder("/1234/unit", "320x50", null);
        banner.createBanner();
        banner.bannerBuildCriteo(bid("1.6"), listener(CriteoBannerListener.class));
        // wait(0) runs the build callback that is already posted.
        wait(0);
        assertEquals("[bannerCriteoDidLoad]", calls.toString());

        calls.clear();
        // The infeed build reports on a CriteoBannerListener too, so it also ends with
        // bannerCriteoDidLoad.
        BluestackBiddingHBCriteo infeed = bidder("/1234/unit", "300x250", null);
        infeed.createInfeed();
        infeed.infeedBuildCriteo(bid("7.5"), listener(CriteoBannerListener.class));
        wait(0);
        assertEquals("[bannerCriteoDidLoad]", calls.toString());
    }

    @Test
    public void interstitialBidBuildAndShow() {
        // A 2000 ms timeout still lets the bid arrive within the 300 ms wait.
        BluestackBiddingHBCriteo interstitial = bidder("/1234/unit", "320x480", "2000");
        interstitial.createInterstitial();
        interstitial.interstitialBuildCriteo(bid("15.36"), listener(CriteoInterstitialListener.class));
        wait(0);
        // The ad counts as loaded once the build callback has run, before show is called.
        assertTrue(interstitial.isAdLoaded());
        interstitial.show();
        wait(0);
        assertEquals("[interstitialCriteoDidLoad, interstitialCriteoShown, interstitialCriteoDisappear]", calls.toString());
    }

    @Test
    public void nativeBidAndBuild() {
        BluestackBiddingHBCriteo nativeAd = bidder("/1234/unit", "0x0", null);
        nativeAd.createNative();
        Bid bid = bid("7.5");
        nativeAd.nativeAdBuildCriteo(bid, listener(CriteoNativeAdListener.class));
        // The native build needs looper time before nativeCriteoDidLoad arrives, unlike the banner
        // build.
        wait(300);
        assertEquals("[nativeCriteoDidLoad]", calls.toString());
        // The native object passed as the first argument carries the title "unit".
        assertEquals("unit", ((MNGNativeObject) lastArgs[0]).getTitle());

        // The won bid is what is shown: once shown, it brings no second ad.
        calls.clear();
        nativeAd.nativeAdBuildCriteo(bid, listener(CriteoNativeAdListener.class));
        wait(300);
        assertEquals("[nativeCriteoDidFail]", calls.toString());
    }

    @Test
    public void noBidOnTimeoutOrUnknownUnitOrMissingId() {
        // A 100 ms timeout expires inside the 300 ms wait; the fourth argument of failCriteo then
        // starts with "criteo status=3".
        bidder("/1234/unit", "320x50", "100").createBanner();
        wait(300);
        assertEquals("[failCriteo]", calls.toString());
        assertTrue(lastArgs[3].toString().startsWith("criteo status=3"));

        calls.clear();
        // An ad unit the auction does not know fails with "criteo status=2" in the same argument.
        bidder("unknown-unit", "320x50", null).createBanner();
        wait(300);
        assertEquals("[failCriteo]", calls.toString());
        assertTrue(lastArgs[3].toString().startsWith("criteo status=2"));

        calls.clear();
        // A null adUnitId fails in the constructor itself, with no create call and no wait.
        bidder(null, "320x50", null);
        assertEquals("[failCriteo]", calls.toString());

        calls.clear();
        // A null SlotSize fails as soon as createBanner is called, again without any wait.
        bidder("/1234/unit", null, null).createBanner();
        assertEquals("[failCriteo]", calls.toString());
    }
}
