/*
 * Presents a loaded MNGNativeObject as an AdMob unified native ad. The constructor copies the
 * title, social context, body, call to action and star rating into the AdMob fields. It also
 * stores the object's badge in the extras under "AD_CHOICES_VIEW". trackViews later picks the
 * icon, call-to-action, cover and media views from the clickable asset views and registers them
 * with the native object. handleClick and recordImpression do nothing here.
 */
package com.lanrovo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.mngads.MNGNativeObject;
import com.mngads.views.MAdvertiseNativeContainer;

import java.util.Map;

public class MadvertiseCustomNativeAdMapper extends UnifiedNativeAdMapper {
    /**
     * Kept so that setAdChoices and trackViews can reach the SDK object after construction.
     */
    private final MNGNativeObject mMNGNativeObject;

    public MadvertiseCustomNativeAdMapper(MNGNativeObject nativeObj) {
        mMNGNativeObject = nativeObj;
        setHeadline(nativeObj.getTitle());
        // The SDK's social context is shown as the advertiser line.
        setAdvertiser(nativeObj.getSocialContext());

        setBody(nativeObj.getBody());
        setCallToAction(nativeObj.getCallToAction());
        setStarRating(nativeObj.getStarRating());
        setAdChoices();
    }

    private void setAdChoices() {
        Bundle extras = new Bundle();
        // The badge is stored as a Parcelable, so any code reading the extras must use this exact
        // key string.
        extras.putParcelable("AD_CHOICES_VIEW", mMNGNativeObject.getBadge());
        setExtras(extras);
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        ImageView iconView = null;
        View mediaView = null;
        View callToActionView = null;
        View coverView = null;

        // Pick the asset views by their mediation asset keys
        for (Map.Entry<String, View> entry : clickableAssetViews.entrySet()) {
            // Only the clickable map is searched; an asset passed in nonClickableAssetViews is
            // never found and so blocks registration. Map keys are unique, so each local is set at
            // most once.
            if (entry.getKey().equals("3003")) {
                iconView = (ImageView) entry.getValue();
            }
            if (entry.getKey().equals("3002")) {
                callToActionView = entry.getValue();
            }
            if (entry.getKey().equals("3008")) {
                coverView = entry.getValue();
            }
            if (entry.getKey().equals("3010")) {
                mediaView = entry.getValue();
            }
        }

        // Registration happens only when all four keys are present; otherwise nothing is tracked.
        // The casts throw if the media or cover views have other types.
        if (iconView != null && coverView != null && callToActionView != null && mediaView != null) {
            // The argument order is media container, cover group, icon, then call-to-action view.
            mMNGNativeObject.registerViewForInteraction((MAdvertiseNativeContainer) mediaView, (ViewGroup) coverView, iconView, callToActionView);
        }
    }

    @Override
    public void untrackView(View view) {
        // Delegates only to the base class; the native object gets no matching unregister call
        // here.
        super.untrackView(view);
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void recordImpression() {
    }
}
