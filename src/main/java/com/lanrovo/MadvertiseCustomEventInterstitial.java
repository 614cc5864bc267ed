/*
 * Bridges AdMob custom-event interstitials to the MNG ads SDK. requestInterstitialAd initializes
 * the SDK for the placement's app id and creates a factory with this object as both its click and
 * interstitial listener. It then starts a load. The SDK calls back into this object, which relays
 * load, failure, close and click events to the stored AdMob listener. showInterstitial uses the
 * factory created by that request and displays only when the factory reports the ad ready, and
 * onDestroy releases the factory.
 */
package com.lanrovo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;

public class MadvertiseCustomEventInterstitial implements CustomEventInterstitial, MNGInterstitialListener, MNGClickListener {

    /**
     * Read by every SDK callback and by showInterstitial.
     */
    private CustomEventInterstitialListener mInterstitialListener;
    private MNGAdsFactory mInterstitialFactory;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // Stored before validation; a null or empty serverParameter is logged and fails at once.
        mInterstitialListener = customEventInterstitialListener;
        if (serverParameter != null && !serverParameter.isEmpty()) {
            String appId = MadvertiseTools.getAppIdByPlacement(serverParameter);
            MNGAdsFactory.initialize(context, appId);
            mInterstitialFactory = new MNGAdsFactory(context);
            mInterstitialFactory.setPlacementId(serverParameter);
            mInterstitialFactory.setClickListener(this);
            mInterstitialFactory.setInterstitialListener(this);

            if (bundle != null) {
                // Both branches pass false. A preference is built by MadvertiseTools.getPreference
                // only when a bundle is supplied.
                mInterstitialFactory.loadInterstitial(MadvertiseTools.getPreference(bundle, mediationAdRequest, context), false);
            } else
                mInterstitialFactory.loadInterstitial(false);
        } else {
            Log.d("MNG DFP", "Server Parameter not ok ");
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void showInterstitial() {
        // When the ad is not ready the call does nothing, so AdMob gets no onAdOpened and nothing
        // is displayed.
        if (mInterstitialFactory.isInterstitialReady()) {
            // onAdOpened is reported before displayInterstitial is called, so AdMob sees the open
            // as display begins.
            mInterstitialListener.onAdOpened();
            mInterstitialFactory.displayInterstitial();
        }
    }

    @Override
    public void interstitialDidShown() {
    }

    @Override
    public void interstitialDidLoad() {
        mInterstitialListener.onAdLoaded();
    }

    @Override
    public void interstitialDisappear() {
        // Disappearing maps to onAdClosed. The shown notice above sends nothing, because
        // onAdOpened already went out in showInterstitial.
        mInterstitialListener.onAdClosed();
    }

    @Override
    public void interstitialDidFail(Exception e) {
        // The exception text is converted by MadvertiseTools.getErrorReason into the failure
        // reason AdMob receives.
        mInterstitialListener.onAdFailedToLoad(MadvertiseTools.getErrorReason(e.toString()));
    }

    @Override
    public void onAdClicked() {
        mInterstitialListener.onAdClicked();
    }

    @Override
    public void onDestroy() {
        // Null when the server parameter was rejected, in which case no load was started.
        if (mInterstitialFactory != null) {
            mInterstitialFactory.releaseMemory();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
