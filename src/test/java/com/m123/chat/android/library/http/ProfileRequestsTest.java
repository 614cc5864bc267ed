/*
 * Runs profile requests against the stub: sign-up, recovering login and password by e-mail, and
 * login by credentials or by id. It also covers e-mail DNS and domain checks, IP blocking, reading
 * another profile with its albums and state, and picture and album uploads with moderation. The
 * last test ends sessions by logout and by deletion. Each request is sent synchronously and its
 * reply is compared with the stub's Profile objects or with error codes. These include 4002 for an
 * unknown user or wrong password, 4004 for a login already taken and 3001 for a session that no
 * longer works.
 */
package com.m123.chat.android.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.live.DeleteDescriptionProfile;
import com.m123.chat.android.library.http.profile.*;
import com.m123.chat.android.library.http.profile.album.UploadAlbumContent;
import com.m123.chat.stub.ChatStubServer;
import com.m123.chat.stub.StubData.Profile;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up, sign-in, identifiers, e-mail and IP checks, profile reads, deletes and uploads. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRequestsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Returns the request itself, typed as given, so one expression can send it and read its
	 * results.
	 */
	private static <T extends ChatRequest> T send(T request) {
		request.synchronousSend();
		return request;
	}

	private static CreateProfile create(String login) throws Exception {
		return send(new CreateProfile("cfg", login, null, login + "@mail.org", 1,
				new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-02"), "FRA", "75", true, 2, 1, 1, false));
	}

	@Test
	public void createSignInAndIdentifiers() throws Exception {
		// The stub generates the password, and the reply's password must match the stored
		// profile's.
		CreateProfile created = create("ann");
		assertEquals(0, created.getErrorCode());
		assertEquals("ann", created.getPseudo());
		String pwd = created.getPassword();
		Profile ann = stub.server().profileByLogin("ann");
		assertEquals(pwd, ann.password);
		assertEquals("FRA", ann.country);
		// The age is derived from the birth date and checked only as a lower bound, so the test
		// keeps passing as time goes by.
		assertTrue(ann.age >= 24);
		// A second "ann" gives 4004 and "ANN" gets no pseudo back, so the clash ignores case; the
		// login "spammer" is refused with 2017.
		assertEquals(4004, create("ann").getErrorCode());
		assertNull(create("ANN").getPseudo());
		assertEquals(2017, create("spammer").getErrorCode());

		GetProfileIdentifiers ids = send(new GetProfileIdentifiers("cfg", "ANN@mail.org"));
		assertEquals("ann", ids.getPseudo());
		assertEquals(pwd, ids.getPassword());
		assertEquals(4002, send(new GetProfileIdentifiers("cfg", "nobody@mail.org")).getErrorCode());

		int bob = stub.addUser("bob", 0, 30), carl = stub.addUser("carl", 0, 40);
		stub.server().addBuddy(ann.id, bob);
		ann.blocked.add(carl);
		// Login returns the user, the buddy list (bob), the black list (carl) and a session id.
		// Login by numeric id works too, and bob has 1 new follower because ann added him. A wrong
		// password gives 4002 and no session.
		LoginProfile login = send(new LoginProfile("cfg", "ann", pwd));
		assertEquals(0, login.getErrorCode());
		assertEquals("ann", login.getUser().getNickname());
		assertEquals("bob", login.getBuddyList().get(0).getNickname());
		assertEquals("carl", login.getBlackList().get(0).getNickname());
		assertNotNull(login.getSessionIdentifier());
		LoginProfile byId = send(new LoginProfile("cfg", bob));
		assertEquals("bob", byId.getUser().getNickname());
		assertEquals(1, byId.getNbNewFollowers());
		LoginProfile bad = send(new LoginProfile("cfg", "ann", "wrong"));
		assertEquals(4002, bad.getErrorCode());
		assertNull(bad.getSessionIdentifier());
	}

	@Test
	public void emailChecksAndBlockedIp() {
		assertTrue(send(new CheckDnsForEmail("cfg", "a@mail.org")).isDnsValid());
		assertFalse(send(new CheckDnsForEmail("cfg", "a@localhost")).isDnsValid());
		assertTrue(send(new IsEmailDomainValid("cfg", "a@mail.org")).isDomainValid());
		assertFalse(send(new IsEmailDomainValid("cfg", "a@example.com")).isDomainValid());
		assertFalse(send(new IsIPAddressBlocked("cfg")).isBlocked());
		stub.server().blockIp("127.0.0.1");
		assertTrue(send(new IsIPAddressBlocked("cfg")).isBlocked());
	}

	@Test
	public void profileReadStateAndDescription() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30), other = stub.addUser("other", 1, 25);
		String sid = stub.session(me);
		Profile o = server.profile(other);
		o.description = "hello";
		o.interests.add("music");
		o.state = 0x200;
		// other gets one content with first argument 2 and one with first argument 1. me sees the
		// first only until other adds me as a buddy, after which the second shows too.
		server.addContent(other, 2, 0, new byte[] { 1 });
		server.addContent(other, 1, 0, new byte[] { 2 });
		User u = send(new GetProfile("cfg", sid, other, true, true, false)).getUser();
		assertEquals("hello", u.getComment());
		assertEquals("music", u.getInterests().get(0));
		assertEquals(1, u.getContentsAlbums(2, 0).size());
		assertEquals(0, u.getContentsAlbums(1, 0).size());
		server.addBuddy(other, me);
		u = send(new GetProfile("cfg", sid, other, true, false, false)).getUser();
		assertEquals(1, u.getContentsAlbums(1, 0).size());
		// Once other blocks me, GetProfile with the last flag false gives 4002, and with it true
		// still returns the user.
		o.blocked.add(me);
		assertEquals(4002, send(new GetProfile("cfg", sid, other, false, false, false)).getErrorCode());
		assertNotNull(send(new GetProfile("cfg", sid, other, false, false, true)).getUser());
		assertEquals(0x200, send(new GetProfileState("cfg", sid, other)).getState());
		// The stored state comes back unchanged, and an unknown id gives 4002.
		assertEquals(4002, send(new GetProfileState("cfg", sid, 999)).getErrorCode());

		server.profile(me).description = "mine";
		// Deleting the description acts on the session's own profile and sets it to null.
		assertEquals(0, send(new DeleteDescriptionProfile("cfg", sid)).getErrorCode());
		assertNull(server.profile(me).description);
	}

	@Test
	public void uploadsModerationAndPictureDelete() {
		ChatStubServer server = stub.server();
		int me = stub.addUser("me", 0, 30);
		String sid = stub.session(me);
		// File data is set before the send; the reply lists one content whose external URL has a
		// query string, and the stub marks the picture pending.
		UploadPictureProfile up = new UploadPictureProfile("cfg", sid);
		up.setFileData(new byte[] { 1, 2, 3 });
		assertEquals(1, send(up).getContents().size());
		assertTrue(up.getContents().get(0).getExternalUrl().contains("?"));
		assertTrue(server.profile(me).picture.pending);
		UploadPictureProfile again = new UploadPictureProfile("cfg", sid);
		again.setFileData(new byte[] { 4 });
		// A second picture upload gives 4003 with an empty contents list.
		assertEquals(4003, send(again).getErrorCode());
		assertTrue(again.getContents().isEmpty());
		// Censored reads false until server.moderate(me, false) and true after it; deleting the
		// picture then sets it to null on the profile.
		assertFalse(send(new GetPicureProfileCensored("cfg", sid)).getCensored());
		server.moderate(me, false);
		assertTrue(send(new GetPicureProfileCensored("cfg", sid)).getCensored());
		assertEquals(0, send(new DeletePictureProfile("cfg", sid)).getErrorCode());
		assertNull(server.profile(me).picture);

		// An album upload with data returns a content with status 1 and adds one album item; one
		// with first argument 2 and no file data gives 2001.
		UploadAlbumContent album = new UploadAlbumContent("cfg", sid, me, 1, 0);
		album.setFileData(new byte[] { 5 });
		assertEquals(1, send(album).getContents().get(0).getStatus());
		assertEquals(1, server.profile(me).album.size());
		assertEquals(2001, send(new UploadAlbumContent("cfg", sid, me, 2, 0)).getErrorCode());
	}

	@Test
	public void logoutAndDeleteEndSessions() {
		int me = stub.addUser("me", 0, 30);
		String sid = stub.session(me);
		// An unknown session gives 1001, but an ended one gives 3001. That happens both after
		// logout and after DeleteProfile, which also removes the profile from the stub.
		assertEquals(1001, send(new LogoutProfile("cfg", "unknown")).getErrorCode());
		assertEquals(0, send(new LogoutProfile("cfg", sid)).getErrorCode());
		assertEquals(3001, send(new GetProfileState("cfg", sid, me)).getErrorCode());
		sid = stub.session(me);
		assertEquals(0, send(new DeleteProfile("cfg", sid)).getErrorCode());
		assertNull(stub.server().profile(me));
		assertEquals(3001, send(new LogoutProfile("cfg", sid)).getErrorCode());
	}
}
