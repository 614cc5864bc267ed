/*
 * Runs message requests against the stub server. SendMessage reports through an Android Handler
 * instead of result fields. handleMessage copies every posted message into posted, and post clears
 * that list, sends, then drains the main looper with Robolectric. post requires exactly one
 * message, whose what is 999008 on success or the error code on failure, with a data bundle. The
 * second test seeds messages on the stub directly and checks counters, dialog grouping, read
 * marks, abuse reports, dialog deletion and the Success or Error result wrappers.
 */
package com.m123.chat.android.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.live.message.*;
import com.m123.chat.android.library.utils.result.Error;
import com.m123.chat.android.library.utils.result.Success;
import com.m123.chat.stub.ChatStubServer;
import com.m123.chat.stub.StubData.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SendMessage's async results (999008 or the error code and bundle), dialogs, counters, read marks, reports. */
@RunWith(RobolectricTestRunner.class)
public class MessageRequestsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Filled on the main looper by handler and cleared by post, so it holds the messages of the
	 * latest send.
	 */
	private final List<android.os.Message> posted = new ArrayList<android.os.Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message.obtain(msg) takes a copy because the looper recycles the delivered message
			// after handleMessage returns, which would lose its what and data.
			posted.add(android.os.Message.obtain(msg));
		}
	};

	private static <T extends ChatRequest> T send(T request) {
		request.synchronousSend();
		return request;
	}

	/** Sends and returns the one message posted to the handler. */
	private android.os.Message post(SendMessage request) {
		posted.clear();
		send(request);
		// The result arrives as a posted message, so the main looper must be idled to run the
		// handler; without this, posted would still be empty at the size check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	@Test
	public void sendMessagePostsResultOrErrorBundle() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30), bob = stub.addUser("bob", 0, 31);
		String sid = stub.session(me), pBob = Integer.toString(bob), pMe = Integer.toString(me);
		// A plain send to bob succeeds with 999008. Its bundle carries messageId equal to the
		// stored message's id, the text, and the receiver as a parcelable under USER. It has no
		// messageAutomatic key.
		android.os.Message m = post(new SendMessage("cfg", handler, sid, 0, pBob, "hello", 0, null, "bob", (short) 1));
		assertEquals(999008, m.what);
		Msg stored = server.messages().get(0);
		assertEquals(stored.id, m.getData().getLong("messageId"));
		assertEquals("hello", stored.text);
		assertEquals("hello", m.getData().getString("messageText"));
		assertEquals("bob", ((User) m.getData().getParcelable("USER")).getNickname());
		assertFalse(m.getData().containsKey("messageAutomatic"));

		// The content id comes from an item added for me on the stub. Sending it with an empty
		// text and stored.id gives a message whose content and originalMessageId match, and the
		// bundle gains messageContents.
		Content photo = new Content();
		photo.setId(server.addContent(me, 2, 0, new byte[] { 1 }).id);
		photo.setType(0);
		m = post(new SendMessage("cfg", handler, sid, 0, pBob, "", stored.id, photo, "bob", (short) 1));
		assertEquals(999008, m.what);
		assertTrue(m.getData().containsKey("messageContents"));
		assertEquals(photo.getId(), server.messages().get(1).content.id);
		assertEquals(stored.id, server.messages().get(1).originalMessageId);

		// The form ending in pBob names a sender: with me as receiver, the stub stores an
		// automatic message from bob and the bundle sets messageAutomatic to true.
		m = post(new SendMessage("cfg", handler, sid, 0, pMe, "auto", 0, null, "me", (short) 1, pBob));
		assertTrue(m.getData().getBoolean("messageAutomatic"));
		assertTrue(server.messages().get(2).auto);
		assertEquals(bob, server.messages().get(2).fromId);
		// The form ending in pBob and true leaves out the nickname, and the stub stores the
		// message as already read.
		m = post(new SendMessage("cfg", handler, sid, 0, pMe, "read", 0, null, (short) 1, pBob, true));
		assertEquals(999008, m.what);
		assertTrue(server.messages().get(3).read);

		// The text "buy spam" is refused with 2017, yet the bundle still names the receiver under
		// messageReceiverPseudo.
		m = post(new SendMessage("cfg", handler, sid, 0, pBob, "buy spam", 0, null, "bob", (short) 1));
		assertEquals(2017, m.what);
		assertEquals("bob", m.getData().getString("messageReceiverPseudo"));
		server.profile(bob).blocked.add(me);
		// Once bob blocks me the send gives 4007 with an empty bundle; the nickname is null here.
		m = post(new SendMessage("cfg", handler, sid, 0, pBob, "hi", 0, null, null, (short) 1));
		assertEquals(4007, m.what);
		assertTrue(m.getData().isEmpty());
		// An unknown receiver gives 4002 with an empty bundle, and a bad session gives 1001.
		m = post(new SendMessage("cfg", handler, sid, 0, "999", "hi", 0, null, (short) 1, pMe, false));
		assertEquals(4002, m.what);
		assertTrue(m.getData().isEmpty());
		assertEquals(1001, post(new SendMessage("cfg", handler, "bad", 0, pBob, "hi", 0, null, null, (short) 1)).what);
		// Of the eight sends, only the four that returned 999008 were stored.
		assertEquals(4, server.messages().size());
	}

	@Test
	public void dialogsCountersReadReportsAndDelete() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30), bob = stub.addUser("bob", 0, 31), carl = stub.addUser("carl", 0, 32);
		String sid = stub.session(me);
		// Two messages reach me unread, from bob and from carl, and one goes from me to bob. So
		// the counter starts at 2, and GetMessages returns two dialogs, bob's first holding both
		// messages, with "hi" first.
		Msg fromBob = server.addMessage(bob, me, "hi");
		Msg mine = server.addMessage(me, bob, "yo");
		Msg fromCarl = server.addMessage(carl, me, "hey");
		// getResult gives a Success wrapper here, so the casts hold; with a bad session it is an
		// Error instead.
		assertEquals(Integer.valueOf(2), ((Success<Integer>) send(new GetNewMessagesCounter("cfg", sid)).getResult()).getValue());
		List<Dialog> dialogs = ((Success<ArrayList<Dialog>>) send(new GetMessages("cfg", sid)).getResult()).getValue();
		assertEquals(2, dialogs.size());
		assertEquals("bob", dialogs.get(0).getOtherUser().getNickname());
		assertEquals(2, dialogs.get(0).getMessages().size());
		assertEquals("hi", dialogs.get(0).getMessages().get(0).getText());
		assertEquals(Integer.toString(bob), dialogs.get(0).getMessages().get(0).getSenderPersistentIdentification());
		assertFalse(dialogs.get(0).getMessages().get(0).getIsRead());

		// Marking fromBob sets its read flag; marking me's own sent message gives 4005; the
		// counter then drops from 2 to 1.
		assertEquals(0, send(new MarkMessageAsRead("cfg", sid, fromBob.id)).getErrorCode());
		assertTrue(fromBob.read);
		assertEquals(4005, send(new MarkMessageAsRead("cfg", sid, mine.id)).getErrorCode());
		assertEquals(Integer.valueOf(1), ((Success<Integer>) send(new GetNewMessagesCounter("cfg", sid)).getResult()).getValue());

		// The stub stores the report's text and message id; an unknown message id gives 4005.
		assertEquals(0, send(new ReportAbuseMessageToModeration("cfg", sid, fromCarl.id, "rude")).getErrorCode());
		assertEquals("rude", server.reports().get(0).text);
		assertEquals(fromCarl.id, server.reports().get(0).messageId);
		assertEquals(4005, send(new ReportAbuseMessageToModeration("cfg", sid, 999, "x")).getErrorCode());

		// Deleting carl's dialog, named by his id as a string, leaves only bob's dialog.
		assertEquals(0, send(new DeleteDialog("cfg", sid, Arrays.asList(Integer.toString(carl)))).getErrorCode());
		dialogs = ((Success<ArrayList<Dialog>>) send(new GetMessages("cfg", sid)).getResult()).getValue();
		assertEquals(1, dialogs.size());
		assertTrue(send(new GetMessages("cfg", "bad")).getResult() instanceof Error);
	}
}
