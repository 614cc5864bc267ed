package com.ogury.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ogury.core.OguryError;

/**
 * Stand-in for the Ogury consent manager (CMP): called members only. It shows no consent screen;
 * it answers from the TCF v2 vendor consents already stored on the device (the IAB
 * "IABTCF_VendorConsents" bit string in the default shared preferences, bit N = vendor N), through
 * the listener, on the main looper. No stored string means no answer yet.
 */
public final class OguryChoiceManager {
	static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";
	private static String vendorConsents = "";

	/** What the user answered. */
	public enum Answer {
		FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER
	}

	public static void ask(final Activity activity, final OguryConsentListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (activity == null || activity.isFinishing()) {
				listener.onError(new OguryError(1, "No activity to ask from"));
				return;
			}
			String consents = PreferenceManager.getDefaultSharedPreferences(activity).getString(VENDOR_CONSENTS, null);
			vendorConsents = consents == null ? "" : consents;
			if (consents == null || consents.isEmpty()) {
				listener.onComplete(Answer.NO_ANSWER);
			} else if (!consents.contains("1")) {
				listener.onComplete(Answer.REFUSAL);
			} else {
				listener.onComplete(consents.contains("0") ? Answer.PARTIAL_APPROVAL : Answer.FULL_APPROVAL);
			}
		});
	}

	/** TCF v2 consents of the last answer. */
	public static final class TcfV2 {
		public static boolean isAccepted(int vendorId) {
			return vendorId >= 1 && vendorId <= vendorConsents.length() && vendorConsents.charAt(vendorId - 1) == '1';
		}
	}
}
