/*
 * Adapts AdMob custom-event banner requests to the MNG ads SDK. requestBannerAd initializes the
 * SDK with an app id looked up from the placement, builds a factory that reports back to this
 * object, and loads a banner whose size comes from getSize. The SDK's load and failure callbacks
 * are forwarded to the stored AdMob listener, and failures are turned into an error code by
 * MadvertiseTools.getErrorReason. The callbacks and onDestroy read the listener and factory
 * fields, so they depend on requestBannerAd having run first.
 */
package com.lanrovo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGBannerListener;
import com.mngads.util.MNGAdSize;
import com.mngads.util.MNGFrame;

public class MadvertiseCustomEventBanner implements MNGBannerListener, CustomEventBanner {

    /**
     * Replaced on every request and read by both SDK callbacks, so results go to the listener of
     * the latest request.
     */
    private CustomEventBannerListener mBannerListener;
    /**
     * Stays null until a request arrives with a non-empty server parameter, which is why onDestroy
     * checks it.
     */
    private MNGAdsFactory mngAdsBannerAdsFactory;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // The listener is stored before the check; a null or empty serverParameter starts no load
        // and fails at once.
        mBannerListener = listener;
        // The server parameter serves both as the MNG placement id and as the key for finding the
        // app id passed to initialize.
        if (serverParameter != null && !serverParameter.isEmpty()) {
            String appId = MadvertiseTools.getAppIdByPlacement(serverParameter);
            MNGAdsFactory.initialize(context, appId);
            mngAdsBannerAdsFactory = new MNGAdsFactory(context);
            // The listener and placement are set before loadBanner so the factory already knows
            // where to report the result.
            mngAdsBannerAdsFactory.setBannerListener(this);
            mngAdsBannerAdsFactory.setPlacementId(serverParameter);

            // MadvertiseTools.getPreference builds a preference from the bundle, request and
            // context only when a bundle exists; otherwise the banner loads with no preference.
            if (bundle != null) {
                mngAdsBannerAdsFactory.loadBanner(getSize(size, context), MadvertiseTools.getPreference(bundle, mediationAdRequest,context));
            } else
                mngAdsBannerAdsFactory.loadBanner(getSize(size, context));
        } else
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    /**
     * Exact AdMob sizes map to the matching MNG frame, and BANNER or unmatched sizes depend on the
     * device. For example, AdSize.BANNER on a tablet yields MNG_LEADERBOARD, while a custom size
     * on a phone falls through to MNG_DYNAMIC_BANNER.
     */
    private MNGFrame getSize(AdSize size, Context context) {
        if (size.equals(AdSize.LARGE_BANNER))
            return MNGAdSize.MNG_LARGE_BANNER;
        else if (size.equals(AdSize.MEDIUM_RECTANGLE))
            return MNGAdSize.MNG_MEDIUM_RECTANGLE;
        else if (size.equals(AdSize.FULL_BANNER))
            return MNGAdSize.MNG_FULL_BANNER;
        else if (size.equals(AdSize.LEADERBOARD))
            return MNGAdSize.MNG_LEADERBOARD;
        else if (size.equals(AdSize.BANNER))
            return MadvertiseTools.isTablet(context) ? MNGAdSize.MNG_LEADERBOARD : MNGAdSize.MNG_BANNER;
        else
            return MadvertiseTools.isTablet(context) ? MNGAdSize.MNG_DYNAMIC_LEADERBOARD : MNGAdSize.MNG_DYNAMIC_BANNER;
    }

    @Override
    public void bannerDidLoad(View view, int preferredHeightDp) {
        mBannerListener.onAdLoaded(view);
    }

    @Override
    public void bannerDidFail(Exception e) {
        // e.toString() passes the exception class and its message to getErrorReason, and AdMob
        // receives the result as the failure reason.
        mBannerListener.onAdFailedToLoad(MadvertiseTools.getErrorReason(e.toString()));
    }

    @Override
    public void bannerResize(MNGFrame mngFrame) {

    }

    @Override
    public void onDestroy() {
        // releaseMemory runs only if a load was started, because a rejected server parameter
        // leaves the factory null.
        if (mngAdsBannerAdsFactory != null) {
            mngAdsBannerAdsFactory.releaseMemory();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
