/*
 * Runs one Criteo header-bidding request for a single ad slot, reports its outcome once to a
 * Bluestack listener, then builds the matching Criteo ad from the winning bid. The constructor
 * reads the ad unit id, slot size and optional timeout from the server parameters and creates a
 * banner, interstitial or native ad unit. A create call arms a main-looper timeout and asks Criteo
 * for a bid. Whichever comes first, bid or timeout, clears mCriteoActive, cancels the timer and
 * fires loadCriteo or failCriteo, and any later event is ignored. The build methods then load the
 * ad with the bid and forward its events, while in debug mode an MNGStackHB records start and end
 * status.
 */
package com.lanrovo.mediation.criteo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeLoader;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.advancednative.RendererHelper;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.criteo.publisher.model.NativeAdUnit;
import com.mngads.MNGNativeObject;
import com.mngads.listener.BluestackCriteoListener;
import com.mngads.listener.CriteoBannerListener;
import com.mngads.listener.CriteoInterstitialListener;
import com.mngads.listener.CriteoNativeAdListener;
import com.mngads.listener.MNGNativeObjectListener;
import com.mngads.util.MNGServer;
import com.mngads.util.MNGStackHB;
import com.mngads.util.MNGUtils;
import com.mngads.views.MAdvertiseNativeContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MNGNativeObjectListener because each native object built here is created with this
 * instance as its listener, so registerViewForInteraction calls come back to this class.
 */
public class BluestackBiddingHBCriteo implements MNGNativeObjectListener {
    /**
     * The SDK name used by the debug stack.
     */
    private static final String CRITEO_SDK = "criteo";
    /**
     * The default CRITEO Banner width
     */
    private static final int DEFAULT_WIDTH = 320;
    /**
     * The default CRITEO Banner height
     */
    private static final int DEFAULT_HEIGHT = 50;
    /**
     * The CRITEO 300X250 Banner size.
     */
    private static final String MAdvertiseCriteoBanner_300x250 = "300x250";
    /**
     * The CRITEO 320X50 Banner size.
     */
    private static final String MAdvertiseCriteoBanner_320x50 = "320x50";
    /**
     * The CRITEO 320X160 Banner size.
     */
    private static final String MAdvertiseCriteoBanner_320x160 = "320x160";
    /**
     * The CRITEO 320X100 Banner size.
     */
    private static final String MAdvertiseCriteoBanner_320x100 = "320x100";
    /**
     * The CRITEO 728X90 Banner size.
     */
    private static final String MAdvertiseCriteoBanner_728x90 = "728x90";
    /**
     * The CRITEO native size (0X0).
     */
    private static final String MAdvertiseCriteoBanner_Native = "0x0";

    /**
     * Banner dimensions paired with DEFAULT_WIDTH and DEFAULT_HEIGHT in getAdCriteoBanner; for
     * example "728x90" maps to AdSize(728, 90) and "320x160" to AdSize(320, 160).
     */
    private static final int AD_MAX_WIDTH_300 = 300;
    private static final int AD_MAX_HEIGHT_250 = 250;
    private static final int AD_MAX_WIDTH_728 = 728;
    private static final int AD_MAX_HEIGHT_90 = 90;
    private static final int AD_MAX_HEIGHT_100 = 100;
    private static final int AD_MAX_HEIGHT_160 = 160;
    /**
     * The AdUnit Id keyWord criteo
     */
    private static final String MAdvertiseAdUnitId = "adUnitId";
    /**
     * The SlotSize keyWord criteo
     */
    private static final String MAdvertiseSlotSize = "SlotSize";
    /**
     * The Price keyWord criteo
     */
    private static final String MAdvertiseCRTCPM = "crt_cpm";
    /**
     * The display URL keyWord criteo
     */
    private static final String MAdvertiseURLCriteo = "crt_displayUrl";
    /**
     * The timeout keyWord criteo
     */
    private static final String MNGTIMEOUTMS = "timeoutms";
    /**
     * Failed Load Criteo Message
     */
    private static final String TIME_OUT = "Time Out";
    /**
     * Failure reasons passed to criteoFail. The reason is not forwarded to the listener, and only
     * TIME_OUT changes the debug status; every other reason ends the stack with status "2".
     */
    private static final String ID_NULL = "AdUnit Id NULL";
    private static final String BID_NULL = "Bid NULL";
    private static final String BANNER_NULL = "Banner AdUnit NULL";
    private static final String INTER_NULL = "Interstitial AdUnit NULL";
    private static final String INFEED_NULL = "Infeed AdUnit NULL";
    private static final String NATIVE_NULL = "Native AdUnit NULL";

    /**
     * Messages for the Exception handed to a build listener when there is no view or ad unit to
     * load.
     */
    private static final String BANNER_FAIL = "Banner Fail";
    private static final String INTER_FAIL = "Interstitial Fail";
    private static final String INFEED_FAIL = "Infeed Fail";
    private static final String NATIVE_FAIL = "Native Fail";
    /**
     * status events Criteo(Bid ok)
     */
    private static final String EVENT_STATUS_BID_OK = "1";
    /**
     * status events Criteo(Bid not ok)
     */
    private static final String EVENT_STATUS_BID_NOT = "2";
    /**
     * status events Criteo(Bid time out)
     */
    private static final String EVENT_STATUS_BID_OUT = "3";
    /**
     * Time out Criteo (1.1 second)
     */
    private static final int TIME_OUT_HB = 1100;
    /**
     * True from construction until the first outcome, bid or failure. It is the single gate that
     * makes loadCriteo and failCriteo fire at most once.
     */
    private boolean mCriteoActive;
    /**
     * Timeout in milliseconds: 1100 by default, replaced by the server's "timeoutms" value when
     * that value parses as a long.
     */
    private long mCriteoTimeout;
    /**
     * Created once in initTimeoutRunnable and set to null by cancelTimeOut, so after the first
     * outcome the timer cannot be armed again.
     */
    private Handler mTimeoutHandler;
    private Runnable mRunnable;
    /**
     * Criteo AdUnit Id
     */
    private String mAdUnitIdCriteo;
    /**
     * Criteo Context
     */
    private final Context mContext;
    /**
     * Criteo Banner AdUnit
     */
    private BannerAdUnit mBannerAdUnitCriteo;
    /**
     * Criteo Banner
     */
    private CriteoBannerView mCriteoBannerView;
    /**
     * Criteo Interstitial AdUnit
     */
    private InterstitialAdUnit mInterstitialAdUnitCriteo;
    /**
     * Criteo Interstitial
     */
    private CriteoInterstitial mInterstitialCriteo;

    /**
     * Criteo native AdUnit
     */
    private NativeAdUnit mNativeAdUnit;
    /**
     * Criteo native Loader
     */
    private CriteoNativeLoader mCriteoNativeLoader;

    /**
     * Criteo  native object
     */
    private MNGNativeObject mNativeObject;

    /**
     * Key criteo
     */
    private final String mTokenKey;
    /**
     * Criteo display URL
     */
    private String mCrtDisplayUrl;
    /**
     * When true, an MNGStackHB is created in initTimeout and records start and end status.
     */
    private final boolean mIsModeDebug;
    /**
     * Price of Criteo (impression)
     */
    private String mCriteoPrice;
    /**
     * Set to null after its first callback, so a second loadCriteo or failCriteo cannot reach it.
     */
    private BluestackCriteoListener mBluestackCriteoListener;
    /**
     * Stays null outside debug mode and is passed to the listener callbacks as it is, possibly
     * null.
     */
    private MNGStackHB mMNGStackHB;

    /**
     * The listener is stored before initKey runs because initialisation failures call criteoFail
     * synchronously, so failCriteo can fire before the constructor returns.
     */
    public BluestackBiddingHBCriteo(MNGServer mngServer, Context context, BluestackCriteoListener criteoListener, String tokenKey, boolean isModeDebug) {
        mCriteoActive = true;
        mCriteoTimeout = TIME_OUT_HB;
        mCrtDisplayUrl = "";
        mCriteoPrice = "";
        mIsModeDebug = isModeDebug;
        mTokenKey = tokenKey;
        mBluestackCriteoListener = criteoListener;
        this.mContext = context;
        initKey(mngServer);
    }

    /**
     * init the AdUnitId and SlotSize
     *
     * @param mngServer MNGServer
     */
    private void initKey(MNGServer mngServer) {
        // With no server, the method fails at once with ID_NULL. No timer or debug stack exists
        // yet, so failCriteo receives a null stack.
        if (mngServer != null) {
            mAdUnitIdCriteo = (String) mngServer.getParameter().get(MAdvertiseAdUnitId);
            String slotSize = (String) mngServer.getParameter().get(MAdvertiseSlotSize);
            // Runs before initSDK so the handler and, in debug mode, the stack already exist when
            // an invalid ad unit id fails the request.
            initTimeout(mngServer);
            initSDK(slotSize);
        } else {
            criteoFail(ID_NULL);
        }
    }

    /**
     * init the Criteo AdUnit if the AdUnitId is valid
     *
     * @param slotSize String
     */
    private void initSDK(String slotSize) {
        if (isValidIdCriteo(mAdUnitIdCriteo)) {
            initCriteo(slotSize);
        } else {
            criteoFail(ID_NULL);
        }
    }

    /**
     * init the timeout.
     *
     * @param mngServer MNGServer
     */
    private void initTimeout(MNGServer mngServer) {
        try {
            // A missing key leaves the 1100 ms default; for example "800" becomes 800 ms.
            String timeout = (String) mngServer.getParameter().get(MNGTIMEOUTMS);
            if (timeout != null) {
                mCriteoTimeout = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            // Any exception here, such as the NumberFormatException from "1.5s" or a non-String
            // parameter value, restores the 1100 ms default.
            mCriteoTimeout = TIME_OUT_HB;
        }
        if (mIsModeDebug) {
            mMNGStackHB = new MNGStackHB(CRITEO_SDK);
            // The stack is started with the timeout as text, for example "1100".
            mMNGStackHB.onStart(String.valueOf(mCriteoTimeout));
        }
        initTimeoutRunnable();
    }

    /**
     * init the timeout runnable(s) expired.
     */
    private void initTimeoutRunnable() {
        // Bound to the context's main looper, so the timeout runnable always runs on the main
        // thread.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // A bid that was already handled has cleared mCriteoActive, so a timeout that
                // fires late does nothing.
                if (mCriteoActive) {
                    criteoFail(TIME_OUT);
                }
            }
        };
    }

    /**
     * Start timeout.
     */
    private void scheduleTimeOut() {
        if (mTimeoutHandler != null) {
            // Becomes a no-op once cancelTimeOut has cleared the handler, so a second create call
            // arms no timer.
            mTimeoutHandler.postDelayed(mRunnable, mCriteoTimeout);
        }
    }

    /**
     * Cancel the timeout.
     */
    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            // The handler and runnable are cleared after removal, so this instance serves a single
            // bid request.
            mTimeoutHandler.removeCallbacks(mRunnable);
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Init the SDK Criteo
     *
     * @param slotSize String
     */
    private void initCriteo(String slotSize) {
        // A banner ad unit is built only for an exact banner size; for example "320x100" gives a
        // 320 by 100 unit and a matching CriteoBannerView.
        mBannerAdUnitCriteo = getAdCriteoBanner(mAdUnitIdCriteo, slotSize);
        if (mBannerAdUnitCriteo != null) mCriteoBannerView = new CriteoBannerView(mContext, mBannerAdUnitCriteo);
        // For a size that is not a banner size, "0x0" selects a native unit. Anything else,
        // including null or "300x600", selects an interstitial unit.
        if (mBannerAdUnitCriteo == null) {
            if (!MAdvertiseCriteoBanner_Native.equals(slotSize)) {
                mInterstitialAdUnitCriteo = new InterstitialAdUnit(mAdUnitIdCriteo);
            } else {
                mNativeAdUnit = new NativeAdUnit(mAdUnitIdCriteo);
            }
        }
    }

    /**
     * Create Banner Criteo
     */
    public void createBanner() {
        // Only a banner slot size sets mBannerAdUnitCriteo; otherwise the request fails with
        // BANNER_NULL, which does nothing if init already failed.
        if (mBannerAdUnitCriteo != null) {
            // The timer is armed before loadBid so that a bid response that never arrives still
            // ends the request.
            scheduleTimeOut();
            Criteo.getInstance().loadBid(mBannerAdUnitCriteo, new BidResponseListener() {
                @Override
                public void onResponse(Bid bid) {
                    // The map is filled by enrichAdObjectWithBid; criteoHardKey then reads the
                    // crt_displayUrl and crt_cpm entries from it.
                    Map<String, String> bidResponse = new HashMap<>();
                    if (bid != null) {
                        Criteo.getInstance().enrichAdObjectWithBid(bidResponse, bid);
                        criteoHardKey(bidResponse);
//                    load the mediation
                        criteoLoad(bid);
                    } else {
//                       fail the mediation
                        criteoFail(BID_NULL);
                    }
                }
            });
        } else {
            criteoFail(BANNER_NULL);
        }
    }

    /**
     * Create Infeed Criteo
     */
    public void createInfeed() {
        // Infeed uses the same banner ad unit as createBanner; only the failure reason differs
        // when the slot is not a banner size.
        if (mBannerAdUnitCriteo != null) {
            scheduleTimeOut();
            Criteo.getInstance().loadBid(mBannerAdUnitCriteo, bid -> {
                Map<String, String> bidResponse = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(bidResponse, bid);
                    criteoHardKey(bidResponse);
//                    load the mediation
                    criteoLoad(bid);
                } else {
//                    fail the mediation
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(INFEED_NULL);
        }
    }

    /**
     * Create Interstitial Criteo
     */
    public void createInterstitial() {
        // Set only when the slot size was neither a banner size nor "0x0".
        if (mInterstitialAdUnitCriteo != null) {
            scheduleTimeOut();
            Criteo.getInstance().loadBid(mInterstitialAdUnitCriteo, bid -> {
                Map<String, String> bidResponse = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(bidResponse, bid);
                    criteoHardKey(bidResponse);
//                    load the mediation
                    criteoLoad(bid);
                } else {
//                    fail the mediation
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(INTER_NULL);
        }
    }

    /**
     * Create Native Criteo
     */
    public void createNative() {
        // Set only when the slot size was exactly "0x0".
        if (mNativeAdUnit != null) {
            scheduleTimeOut();
            Criteo.getInstance().loadBid(mNativeAdUnit, bid -> {
                Map<String, String> bidResponse = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(bidResponse, bid);
                    criteoHardKey(bidResponse);
//                    load the mediation
                    criteoLoad(bid);
                } else {
//                    fail the mediation
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(NATIVE_NULL);
        }
    }

    /**
     * Get the display URL and price (impression) from the bid keys.
     *
     * @param bidResponse Map<String, String>
     */
    private void criteoHardKey(Map<String, String> bidResponse) {
        // An entry missing from the map keeps the previous value, which starts as "".
        if (bidResponse.get(MAdvertiseURLCriteo) != null) {
            mCrtDisplayUrl = bidResponse.get(MAdvertiseURLCriteo);
        }
        if (bidResponse.get(MAdvertiseCRTCPM) != null) {
            mCriteoPrice = bidResponse.get(MAdvertiseCRTCPM);
        }

    }

    /**
     * Check the Criteo AdUnitId
     */
    private boolean isValidIdCriteo(String adUnitId) {
        // Null and "" are rejected; a whitespace-only id such as " " passes.
        return adUnitId != null && !adUnitId.isEmpty();
    }

    /**
     * Build the Criteo Banner AdUnit for the slot size
     *
     * @param adUnitId String
     * @param slotSize String
     * @return BannerAdUnit, or null if the slot size is not a banner size
     */
    public static BannerAdUnit getAdCriteoBanner(String adUnitId, String slotSize) {
        // A missing slotSize is no banner size. Matching is exact: "300X250" or "320x50 " returns null.
        if (slotSize == null) {
            return null;
        }
        switch (slotSize) {
            case MAdvertiseCriteoBanner_300x250:
                return new BannerAdUnit(adUnitId, new AdSize(AD_MAX_WIDTH_300, AD_MAX_HEIGHT_250));
            case MAdvertiseCriteoBanner_320x50:
                return new BannerAdUnit(adUnitId, new AdSize(DEFAULT_WIDTH, DEFAULT_HEIGHT));
            case MAdvertiseCriteoBanner_320x100:
                return new BannerAdUnit(adUnitId, new AdSize(DEFAULT_WIDTH, AD_MAX_HEIGHT_100));
            case MAdvertiseCriteoBanner_320x160:
                return new BannerAdUnit(adUnitId, new AdSize(DEFAULT_WIDTH, AD_MAX_HEIGHT_160));
            case MAdvertiseCriteoBanner_728x90:
                return new BannerAdUnit(adUnitId, new AdSize(AD_MAX_WIDTH_728, AD_MAX_HEIGHT_90));
        }
        // No banner size matched, so initCriteo falls back to an interstitial or native unit.
        return null;
    }

    /**
     * Load the bid Criteo
     *
     * @param bid Bid
     */
    private void criteoLoad(Bid bid) {
        // First outcome wins: a bid arriving after the timeout has already failed the request is
        // dropped here.
        if (mCriteoActive) {
            mCriteoActive = false;
            // The timer is cancelled before the listener is notified, so the timeout cannot follow
            // this success with a failure.
            cancelTimeOut();
            loadStack();
            criteoLoadListener(bid);
        }
    }

    private void loadStack() {
        if (mIsModeDebug) {
            if (mMNGStackHB != null) {
                // Status "1" marks a received bid.
                mMNGStackHB.onEnd(EVENT_STATUS_BID_OK);
            }
        }
    }

    /**
     * send Data to the Mediation (Criteo SDK).
     *
     * @param bid Bid
     */
    private void criteoLoadListener(Bid bid) {
        if (mBluestackCriteoListener != null) {
            // The price sent is bid.getPrice(), not the crt_cpm text, and the bid's hashCode is
            // passed as text alongside the Bid itself.
            mBluestackCriteoListener.loadCriteo(mTokenKey, mCrtDisplayUrl, mMNGStackHB, mAdUnitIdCriteo, String.valueOf(bid.getPrice()), String.valueOf(bid.hashCode()), bid);
        }
        mBluestackCriteoListener = null;
    }

    /**
     * Fail the bid Criteo
     *
     * @param message String
     */
    private void criteoFail(String message) {
        // Every failure path, timeout included, funnels through this gate, so at most one
        // failCriteo call is made and none after a loadCriteo.
        if (mCriteoActive) {
            mCriteoActive = false;
            cancelTimeOut();
            failStack(message);
            criteoFailListener();
        }
    }

    /**
     * the stack Debug.
     *
     * @param message String
     */
    private void failStack(String message) {
        if (mIsModeDebug) {
            // A timeout ends the stack with status "3"; any other reason ends it with "2".
            if (TIME_OUT.equals(message)) {
                if (mMNGStackHB != null) {
                    mMNGStackHB.onEnd(EVENT_STATUS_BID_OUT);
                }
            } else {
                if (mMNGStackHB != null) {
                    mMNGStackHB.onEnd(EVENT_STATUS_BID_NOT);
                }
            }
        }
    }

    /**
     * send message of failed to load Criteo
     */
    private void criteoFailListener() {
        if (mBluestackCriteoListener != null) {
            // At this point the URL and price are still the initial "": they are filled only just
            // before criteoLoad, which clears mCriteoActive first.
            mBluestackCriteoListener.failCriteo(mTokenKey, mCrtDisplayUrl, mCriteoPrice, mMNGStackHB);
        }

        mBluestackCriteoListener = null;
    }

    /**
     * build Banner Criteo for the Mediation.
     *
     * @param enrichedBundle      Object
     * @param criteoBannerListener CriteoBannerListener
     */
    public void bannerBuildCriteo(Object enrichedBundle, CriteoBannerListener criteoBannerListener) {
        // Null when the slot size was not a banner size, which leads to the BANNER_FAIL exception.
        if (mCriteoBannerView != null) {
            mCriteoBannerView.setCriteoBannerAdListener(new CriteoBannerAdListener() {
                @Override
                public void onAdReceived(CriteoBannerView view) {

                    criteoBannerListener.bannerCriteoDidLoad(view);
                }

                @Override
                public void onAdFailedToReceive(CriteoErrorCode errorCode) {
                    // The Criteo error code's name becomes the exception message.
                    criteoBannerListener.bannerCriteoDidFail(new Exception(errorCode.name()));
                }

                @Override
                public void onAdClicked() {
                    criteoBannerListener.bannerCriteoDidClicked();
                }

                @Override
                public void onAdLeftApplication() {

                }
            });
            // enrichedBundle must be a Bid; the cast throws ClassCastException for any other type.
            mCriteoBannerView.loadAd((Bid) enrichedBundle);
        } else {
            // Reports the failure straight to this build listener; the Bluestack bidding listener
            // is not involved.
            criteoBannerListener.bannerCriteoDidFail(new Exception(BANNER_FAIL));
        }
    }

    /**
     * build interstitial Criteo for the Mediation.
     *
     * @param bid                          Bid
     * @param criteoInterstitialCriteoListener CriteoInterstitialListener
     */
    public void interstitialBuildCriteo(Bid bid, CriteoInterstitialListener criteoInterstitialCriteoListener) {
        // The ad unit is not checked here. Each call replaces the previous interstitial, and
        // isAdLoaded and show act on the latest one.
        mInterstitialCriteo = new CriteoInterstitial();
        mInterstitialCriteo.setCriteoInterstitialAdListener(new CriteoInterstitialAdListener() {
            @Override
            public void onAdReceived(CriteoInterstitial interstitial) {
                criteoInterstitialCriteoListener.interstitialCriteoDidLoad();
            }

            @Override
            public void onAdFailedToReceive(CriteoErrorCode errorCode) {
                criteoInterstitialCriteoListener.interstitialCriteoDidFail(new Exception(errorCode.toString()));
            }

            @Override
            public void onAdOpened() {
                criteoInterstitialCriteoListener.interstitialCriteoShown();
            }

            @Override
            public void onAdClosed() {
                criteoInterstitialCriteoListener.interstitialCriteoDisappear();
            }

            @Override
            public void onAdClicked() {
                criteoInterstitialCriteoListener.interstitialCriteoClicked();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // Loading is asynchronous; interstitialCriteoDidLoad signals the point from which
        // isAdLoaded can be true.
        mInterstitialCriteo.loadAd(bid);
    }

    /**
     * build infeed Criteo for the Mediation.
     *
     * @param bid                          Bid
     * @param criteoBannerListener CriteoBannerListener
     */
    public void infeedBuildCriteo(Bid bid, CriteoBannerListener criteoBannerListener) {
        // Same flow as bannerBuildCriteo, but the bid is already typed, so no cast is needed.
        if (mCriteoBannerView != null) {
            mCriteoBannerView.setCriteoBannerAdListener(new CriteoBannerAdListener() {
                @Override
                public void onAdReceived(CriteoBannerView view) {
                    criteoBannerListener.bannerCriteoDidLoad(view);
                }

                @Override
                public void onAdFailedToReceive(CriteoErrorCode errorCode) {
                    criteoBannerListener.bannerCriteoDidFail(new Exception(errorCode.name()));
                }

                @Override
                public void onAdClicked() {
                    criteoBannerListener.bannerCriteoDidClicked();
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            mCriteoBannerView.loadAd(bid);
        } else {
//            can't create the infeed.
            criteoBannerListener.bannerCriteoDidFail(new Exception(INFEED_FAIL));
        }
    }

    /**
     * build native Criteo for the Mediation.
     *
     * @param enrichedBundle                Object
     * @param criteoNativeAdCriteoListener CriteoNativeAdListener
     */
    public void nativeAdBuildCriteo(Object enrichedBundle, CriteoNativeAdListener criteoNativeAdCriteoListener) {
        // Set only for a "0x0" slot; any other slot fails with NATIVE_FAIL.
        if (mNativeAdUnit != null) {
            // The loader is built from mNativeAdUnit and renders the won bid; each call replaces the
            // previous loader.
            mCriteoNativeLoader = new CriteoNativeLoader(mNativeAdUnit, new com.criteo.publisher.advancednative.CriteoNativeAdListener() {
                @Override
                public void onAdReceived(CriteoNativeAd criteoNativeAd) {
                    // The Criteo ad is converted to an MNGNativeObject before it is passed on, so
                    // listeners never see the Criteo type.
                    MNGNativeObject mngNativeObject = buildNativObject(criteoNativeAd);
                    criteoNativeAdCriteoListener.nativeCriteoDidLoad(mngNativeObject);
                }

                @Override
                public void onAdFailedToReceive(CriteoErrorCode errorCode) {
                    criteoNativeAdCriteoListener.nativeCriteoDidFail(new Exception(errorCode.name()));
                }

                // Clicks, impressions and closes of the native ad are not forwarded.
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            }, new CriteoNativeRenderer() {
                @Override
                public View createNativeView(Context context, ViewGroup viewGroup) {
                    // The renderer returns an empty LinearLayout and draws nothing into it; the ad
                    // content travels through the MNGNativeObject instead.
                    return new LinearLayout(context);
                }

                @Override
                public void renderNativeView(RendererHelper rendererHelper, View view, CriteoNativeAd criteoNativeAd) {

                }
            });
            // enrichedBundle must be a Bid, as in bannerBuildCriteo.
            mCriteoNativeLoader.loadAd((Bid) enrichedBundle);
        } else {
//            can't create the native.
            criteoNativeAdCriteoListener.nativeCriteoDidFail(new Exception(NATIVE_FAIL));
        }
    }

    /**
     * Copies the Criteo native fields into a new MNGNativeObject. A null ad yields an object with
     * no fields and no badge.
     */
    public MNGNativeObject buildNativObject(CriteoNativeAd criteoNativeAd) {
        // Replaces any previous native object, so registerViewForInteraction always acts on the
        // most recently built one.
        mNativeObject = new MNGNativeObject(mContext, this);

        // Each text field is copied only when it is non-null, leaving the object's own value
        // otherwise.
        if (criteoNativeAd != null) {
            if (criteoNativeAd.getTitle() != null) {
                mNativeObject.setTitle(criteoNativeAd.getTitle());
            }
            if (criteoNativeAd.getDescription() != null) {
                mNativeObject.setBody(criteoNativeAd.getDescription());
            }
            if (criteoNativeAd.getPrice() != null) {
                mNativeObject.setPriceText(criteoNativeAd.getPrice());
            }
            if (criteoNativeAd.getLegalText() != null) {
                // The legal text is shown as the social-context text.
                mNativeObject.setSocialContext(criteoNativeAd.getLegalText());
            }

            if (criteoNativeAd.getCallToAction() != null) {
                mNativeObject.setCallToAction(criteoNativeAd.getCallToAction());
            }

            // The badge is drawn from a fresh badge view each time and stored as a bitmap.
            mNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(mContext)));

            // Logging only: the media objects' text is parsed as JSON to print their image URLs,
            // and a JSONException is logged without affecting the returned object.
            try {
                Log.e("NativeMedia1", new JSONObject(criteoNativeAd.getProductMedia().toString()).getString("imageUrl"));
                Log.e("NativeMedia2", new JSONObject(criteoNativeAd.getAdvertiserLogoMedia().toString()).getString("imageUrl"));
            } catch (JSONException e) {
                Log.e("NativeMedia2", e.toString());
            }
        }
        return mNativeObject;
    }

    /**
     * free memory
     */
    public void releaseMemory() {
        // Only the banner view is destroyed; the interstitial reference is dropped, so isAdLoaded
        // returns false and show does nothing afterwards.
        if (mCriteoBannerView != null) {
            mCriteoBannerView.destroy();
        }
        if (mInterstitialCriteo != null) {
            mInterstitialCriteo = null;
        }
    }

    /**
     * return true if the interstitial is loaded.
     *
     * @return boolean
     */
    public boolean isAdLoaded() {
        // Returns false until interstitialBuildCriteo has been called.
        if (mInterstitialCriteo != null) {
            return mInterstitialCriteo.isAdLoaded();
        }
        return false;
    }

    public void show() {
        // Does nothing if no interstitial was built.
        if (mInterstitialCriteo != null) {
            mInterstitialCriteo.show();
        }
    }

    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer adContainer, ViewGroup cover, ImageView iconCriteo, View adChoice) {
        // Only the cover view is used: the object displays its cover in it, while the container,
        // icon and ad-choice views are ignored.
        if (mNativeObject != null) {
            if (cover != null && mContext != null) {
                mNativeObject.displayCover(cover);

            }
        }
    }


}
