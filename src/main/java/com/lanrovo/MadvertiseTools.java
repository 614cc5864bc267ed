package com.lanrovo;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.mngads.util.MNGPreference;

import java.util.Locale;

/**
 * Helpers shared by the Madvertise custom events: the Bluestack app id of a placement, targeting,
 * tablet check and the mapping of Bluestack failures to Google error codes.
 */
public final class MadvertiseTools {

    /**
     * A placement id has the form "/appId/name".
     *
     * @return the app id, or "" when the placement holds none
     */
    static String getAppIdByPlacement(String placementId) {
        String[] parts = placementId.split("/");
        return parts.length > 1 && parts[0].isEmpty() ? parts[1] : "";
    }

    /**
     * Targeting keywords: each custom-event extra as "key=value", then the request's keywords,
     * joined by ';'.
     */
    static MNGPreference getPreference(Bundle extras, MediationAdRequest mediationAdRequest, Context context) {
        StringBuilder keywords = new StringBuilder();
        for (String key : extras.keySet()) {
            keywords.append(keywords.length() > 0 ? ";" : "").append(key).append('=').append(extras.get(key));
        }
        if (mediationAdRequest != null && mediationAdRequest.getKeywords() != null) {
            for (String keyword : mediationAdRequest.getKeywords()) {
                keywords.append(keywords.length() > 0 ? ";" : "").append(keyword);
            }
        }
        MNGPreference preference = new MNGPreference();
        preference.setKeyword(keywords.toString());
        return preference;
    }

    /** Tablets are screens at least 600dp wide in their smallest width. */
    static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Maps the text of a Bluestack failure to a Google Mobile Ads error code. */
    static int getErrorReason(String exceptionText) {
        String text = exceptionText == null ? "" : exceptionText.toLowerCase(Locale.US);
        if (text.contains("no fill") || text.contains("no ad")) {
            return AdRequest.ERROR_CODE_NO_FILL;
        } else if (text.contains("invalid")) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else if (text.contains("network") || text.contains("timeout") || text.contains("time out")) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        }
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }
}
