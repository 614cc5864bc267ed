/*
 * Serves AdMob unified native requests from the MNG ads SDK. requestNativeAd rejects non-unified
 * requests and empty server parameters. Otherwise it initializes the SDK with the placement's app
 * id and loads a native object, with this class as the listener. On success the MNGNativeObject is
 * wrapped in MadvertiseCustomNativeAdMapper and handed to AdMob. On failure the exception text is
 * converted by MadvertiseTools.getErrorReason, and onDestroy frees the factory once one exists.
 */
package com.lanrovo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.mngads.MNGAdsFactory;
import com.mngads.MNGNativeObject;
import com.mngads.listener.MNGNativeListener;

public class MadvertiseCustomEventNativead implements CustomEventNative, MNGNativeListener {

    private CustomEventNativeListener mNativeListener;
    private MNGAdsFactory mngAdsNativeAdsFactory;

    /**
     * Kept from the request and used for SDK initialization, for the factory, and for
     * getPreference.
     */
    private Context mContext;

    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener listener, String serverParameter,
                                NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {
        // If unified native ad is not requested, fail.
        if (!nativeMediationAdRequest.isUnifiedNativeAdRequested()) {
            // Only unified native requests are served; others fail at once as an invalid request,
            // keeping no listener or context.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        mNativeListener = listener;
        mContext = context;

        // The server parameter is both the placement id and the key for finding the app id.
        if (serverParameter != null && !serverParameter.isEmpty()) {
            String appId = MadvertiseTools.getAppIdByPlacement(serverParameter);
            MNGAdsFactory.initialize(mContext, appId);
            mngAdsNativeAdsFactory = new MNGAdsFactory(mContext);
            mngAdsNativeAdsFactory.setNativeListener(this);
            mngAdsNativeAdsFactory.setPlacementId(serverParameter);

            // A preference object is built only when a bundle is supplied; otherwise loadNative
            // runs with no arguments.
            if (bundle != null)
                mngAdsNativeAdsFactory.loadNative(MadvertiseTools.getPreference(bundle, nativeMediationAdRequest, mContext));
            else
                mngAdsNativeAdsFactory.loadNative();
        } else {
            Log.d("MNG DFP", "Server Parameter not ok ");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void onDestroy() {
        if (mngAdsNativeAdsFactory != null) {
            mngAdsNativeAdsFactory.releaseMemory();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void nativeObjectDidLoad(MNGNativeObject mngNativeObject) {
        // The mapper copies the assets in its constructor, so AdMob sees the values the object
        // held at load time.
        MadvertiseCustomNativeAdMapper nativeAdMapper = new MadvertiseCustomNativeAdMapper(mngNativeObject);
        mNativeListener.onAdLoaded(nativeAdMapper);
    }

    @Override
    public void nativeObjectDidFail(Exception e) {
        // The exception's class and message become the error reason reported to AdMob.
        mNativeListener.onAdFailedToLoad(MadvertiseTools.getErrorReason(e.toString()));
    }
}
