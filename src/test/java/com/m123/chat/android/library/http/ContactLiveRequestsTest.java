/*
 * Runs contact and live requests against the stub server. Each test seeds users and their
 * relations through StubServerRule and ChatStubServer, then opens a session. It sends requests
 * synchronously and compares the replies with the stub's Profile state. Contact lists are read by
 * kind (0 buddies, 1 blocked, 2 followers), and removals are checked on both users. The live calls
 * cover connecting, moving, user look-up, criteria search and counting, with error codes such as
 * 1001 for an unknown session and 4002 for an unknown user.
 */
package com.m123.chat.android.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.contact.DeleteContact;
import com.m123.chat.android.library.http.contact.GetContacts;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.live.*;
import com.m123.chat.stub.ChatStubServer;
import com.m123.chat.stub.StubData.Profile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact lists and removals; live presence, position, user look-up, search and counter. */
@RunWith(RobolectricTestRunner.class)
public class ContactLiveRequestsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Returns the request itself, with the type it was given, so one expression can send it and
	 * read its results; the tests read results as soon as synchronousSend returns.
	 */
	private static <T extends ChatRequest> T send(T request) {
		request.synchronousSend();
		return request;
	}

	/**
	 * Keeps nicknames in list order, so a result can be compared with its toString form such as
	 * "[a]".
	 */
	private static List<String> nicknames(List<User> users) {
		List<String> names = new ArrayList<String>();
		for (User u : users) {
			names.add(u.getNickname());
		}
		return names;
	}

	@Test
	public void contactListsAndRemovals() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30), a = stub.addUser("a", 1, 20), b = stub.addUser("b", 1, 21),
				c = stub.addUser("c", 0, 22);
		String sid = stub.session(me);
		// me adds a as a buddy and blocks b, and c adds me; that makes c me's only follower, so
		// kind 2 must list c alone.
		server.addBuddy(me, a);
		server.profile(me).blocked.add(b);
		server.addBuddy(c, me);
		assertEquals("[a]", nicknames(send(new GetContacts("cfg", sid, 0)).getUsers()).toString());
		assertEquals("[b]", nicknames(send(new GetContacts("cfg", sid, 1)).getUsers()).toString());
		// Reading kind 1 leaves newFollowers at 1, the count from c's addBuddy; only reading the
		// followers list (kind 2) resets it to 0.
		assertEquals(1, server.profile(me).newFollowers);
		assertEquals("[c]", nicknames(send(new GetContacts("cfg", sid, 2)).getUsers()).toString());
		assertEquals(0, server.profile(me).newFollowers);

		// Removing with kind 0 empties me's buddies and also a's followers; kind 1 unblocks b; id
		// 999 matches no user and gives 4002.
		assertEquals(0, send(new DeleteContact("cfg", sid, 0, a)).getErrorCode());
		assertTrue(server.profile(me).buddies.isEmpty());
		assertTrue(server.profile(a).followers.isEmpty());
		assertEquals(0, send(new DeleteContact("cfg", sid, 1, b)).getErrorCode());
		assertTrue(server.profile(me).blocked.isEmpty());
		assertEquals(4002, send(new DeleteContact("cfg", sid, 0, 999)).getErrorCode());
		// An unknown session identifier gives 1001.
		assertEquals(1001, send(new GetContacts("cfg", "bad", 0)).getErrorCode());
	}

	@Test
	public void connectMoveAndGetUser() {
		int me = stub.addUser("me", 0, 30), a = stub.addUser("a", 1, 20);
		String sid = stub.session(me);
		// The stub marks me connected, stores push-1 as the mobile id and returns a positive
		// volatile id that must equal the one kept on the profile.
		ConnectToLive connect = send(new ConnectToLive("cfg", sid, "48.85", "2.35", "push-1"));
		Profile p = stub.server().profile(me);
		assertTrue(connect.getVolatileId() > 0);
		assertEquals(p.volatileId, connect.getVolatileId());
		assertTrue(p.connected);
		assertEquals("push-1", p.mobileId);
		// Coordinates travel as one "lat,lon" string, and the stub keeps 45.76 as the latitude; a
		// string without that form, such as "nowhere", gives 2001.
		assertEquals(0, send(new UpdateGPSCoordinatesToLive("cfg", sid, "45.76,4.83")).getErrorCode());
		assertEquals("45.76", p.latitude);
		assertEquals(2001, send(new UpdateGPSCoordinatesToLive("cfg", sid, "nowhere")).getErrorCode());
		// The user id is sent as a decimal string; 999 matches nobody and gives 4002.
		assertEquals("a", send(new GetUserToLive("cfg", sid, Integer.toString(a))).getUser().getNickname());
		assertEquals(4002, send(new GetUserToLive("cfg", sid, "999")).getErrorCode());
	}

	@Test
	public void searchWithCriteriaAndCount() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30), ann = stub.addUser("ann", 1, 25), bob = stub.addUser("bob", 0, 40),
				bot = stub.addUser("botty", 1, 22);
		// ann is the only user marked connected and botty the only bot. With onlyConnected and max
		// 1, kind 0 yields [ann], while kind 1 yields [botty] even though botty is not marked
		// connected.
		server.profile(ann).connected = true;
		server.profile(bot).bot = true;
		String sid = stub.session(me);
		CriteriaUser online = new CriteriaUser();
		online.setOnlyConnected(true);
		online.setMax(1);
		assertEquals("[ann]", nicknames(send(new GetUsersAndBotsWithCriteriaToLive("cfg", sid, 0, online)).getUsers()).toString());
		assertEquals("[botty]", nicknames(send(new GetUsersAndBotsWithCriteriaToLive("cfg", sid, 1, online)).getUsers()).toString());

		// Of the three other users, kind 1 counts 2; after me blocks bob, kind -1 also counts 2.
		assertEquals(Integer.valueOf(2), send(new GetUsersCounterWithCriteriaToLive("cfg", sid, 1)).getCount());
		server.profile(me).blocked.add(bob);
		assertEquals(Integer.valueOf(2), send(new GetUsersCounterWithCriteriaToLive("cfg", sid, -1)).getCount());
	}
}
