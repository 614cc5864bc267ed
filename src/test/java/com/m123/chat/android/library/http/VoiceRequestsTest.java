/*
 * Runs voice requests against the stub in two groups. GetNewCredit asks the chat server for credit
 * for a store purchase, and the test sets the purchase state through the profile's rtdnStates map
 * under the sku. CreateUser, UpdateUser and GetUserInfo call the voice provider URL and report a
 * text code (OK, NOK, KO or null) instead of a number.
 */
package com.m123.chat.android.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.http.etoilediese.CreateUser;
import com.m123.chat.android.library.http.etoilediese.GetUserInfo;
import com.m123.chat.android.library.http.etoilediese.UpdateUser;
import com.m123.chat.android.library.http.voice.GetNewCredit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice credit from a purchase, and the voice provider's plain-text replies. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRequestsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void newCreditNeedsTheStoreRecordAndIsGrantedOncePerToken() {
		int me = stub.addUser("me", 0, 30);
		String sid = stub.session(me);
		// With no rtdnStates entry for the sku the stub answers 4005 and no credit; state 5 is
		// refused with 4005 as well.
		GetNewCredit unpaid = new GetNewCredit("cfg", sid, 1800, "voice.sku", "token-1", true);
		unpaid.synchronousSend();
		assertEquals(4005, unpaid.getErrorCode());
		assertNull(unpaid.getVoiceBillingCredit());
		stub.server().profile(me).rtdnStates.put("voice.sku", 5);
		GetNewCredit onHold = new GetNewCredit("cfg", sid, 1800, "voice.sku", "token-1", true);
		onHold.synchronousSend();
		assertEquals(4005, onHold.getErrorCode());

		// With state 4 the credit of 1800 is granted. The same token then gives 4006 and no
		// credit, even with the last flag false.
		stub.server().profile(me).rtdnStates.put("voice.sku", 4);
		GetNewCredit credit = new GetNewCredit("cfg", sid, 1800, "voice.sku", "token-1", true);
		credit.synchronousSend();
		assertEquals(1800, credit.getVoiceBillingCredit().getNewCredit());
		GetNewCredit again = new GetNewCredit("cfg", sid, 1800, "voice.sku", "token-1", false);
		again.synchronousSend();
		assertEquals(4006, again.getErrorCode());
		assertNull(again.getVoiceBillingCredit());
	}

	@Test
	public void providerRepliesOkNokExistingAndKo() {
		String uri = Constants.VOICE_PROVIDER_URL;
		// Creating sip1 stores its 600 of credit; creating it again with 10 still answers OK.
		CreateUser create = new CreateUser(uri, "u1", "pw", "sip1", "usip1", 600);
		create.synchronousSend();
		assertEquals("OK", create.getErrorCode());
		assertEquals(600, stub.server().voiceAccount("sip1").credit);
		CreateUser existing = new CreateUser(uri, "u1", "pw", "sip1", "usip1", 10);
		existing.synchronousSend();
		assertEquals("OK", existing.getErrorCode());

		UpdateUser topUp = new UpdateUser(uri, "u1", "pw", "sip1", "usip1", 60);
		topUp.synchronousSend();
		assertEquals("OK", topUp.getErrorCode());
		// Topping up with the right password answers OK; with a wrong one, NOK.
		UpdateUser badPassword = new UpdateUser(uri, "u1", "bad", "sip1", "usip1", 60);
		badPassword.synchronousSend();
		assertEquals("NOK", badPassword.getErrorCode());

		GetUserInfo info = new GetUserInfo(uri, "u1", "pw", "sip1", "usip1");
		info.synchronousSend();
		// Success leaves the code null. The credit is 660, that is 600 plus the 60 top-up, so the
		// repeated create's 10 was not added. An unknown account answers KO with credit 0.
		assertNull(info.getErrorCode());
		assertEquals(660, info.getCredit());
		GetUserInfo unknown = new GetUserInfo(uri, "u2", "pw", "sip2", null);
		unknown.synchronousSend();
		assertEquals("KO", unknown.getErrorCode());
		assertEquals(0, unknown.getCredit());
	}
}
