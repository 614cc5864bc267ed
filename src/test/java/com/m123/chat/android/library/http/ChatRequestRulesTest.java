/*
 * Checks how a chat request turns a server reply into an error code, using IsIPAddressBlocked as
 * the example. Each case puts a canned XML body on the stub server's isipaddressblocked path,
 * sends the request synchronously and reads the code back. An errorCode element gives its own
 * number and a reply without one gives 0. An empty body, unclosed XML or a path the stub does not
 * serve all give -1.
 */
package com.m123.chat.android.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a request reads its reply: the error element, an absent one, empty, malformed and missing replies. */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestRulesTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Serves body as is for isipaddressblocked and sends that request. */
	private IsIPAddressBlocked reply(final String body) {
		// The body is registered before the request is built, so it is what the next send
		// receives; the reply is served as text/xml.
		stub.server().register("isipaddressblocked", c -> {
			c.type = "text/xml";
			return body;
		});
		IsIPAddressBlocked request = new IsIPAddressBlocked("cfg");
		request.synchronousSend();
		return request;
	}

	@Test
	public void errorElementSetsTheCode() {
		// 1234 comes straight from the errorCode element even though a value is also present; with
		// no such element the code is 0 and the value true still reads as blocked.
		assertEquals(1234, reply("<response><errorCode>1234</errorCode><value>false</value></response>").getErrorCode());
		IsIPAddressBlocked noCode = reply("<response><value>true</value></response>");
		assertEquals(0, noCode.getErrorCode());
		assertTrue(noCode.isBlocked());
	}

	@Test
	public void emptyMalformedOrMissingRepliesGiveMinusOne() {
		assertEquals(-1, reply("").getErrorCode());
		assertEquals(-1, reply("<response><value>true</value>").getErrorCode());
		// Moving the base URL under "missing/" points the request at a path the stub does not
		// serve, the third failing case, which must also come back as -1.
		Constants.SERVER_URL = stub.server().getBaseUrl() + "missing/";
		IsIPAddressBlocked request = new IsIPAddressBlocked("cfg");
		request.synchronousSend();
		assertEquals(-1, request.getErrorCode());
	}
}
