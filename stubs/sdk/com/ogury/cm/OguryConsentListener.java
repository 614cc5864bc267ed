package com.ogury.cm;

import com.ogury.core.OguryError;

/** Stand-in for the Ogury choice manager's consent listener. */
public interface OguryConsentListener {
	void onComplete(OguryChoiceManager.Answer answer);

	void onError(OguryError error);
}
