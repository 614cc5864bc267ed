package com.m123.chat.android.library;

import com.m123.chat.stub.ChatStubServer;

import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;

/**
 * Starts the chat-server stand-in on a free loopback port for each test and points
 * Constants.SERVER_URL / VOICE_PROVIDER_URL at it (restored afterwards).
 * Use: {@code @Rule public StubServerRule stub = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {

	private ChatStubServer server;
	private String serverUrl, voiceUrl;

	@Override
	protected void before() throws Throwable {
		server = new ChatStubServer().start(0);
		serverUrl = Constants.SERVER_URL;
		voiceUrl = Constants.VOICE_PROVIDER_URL;
		Constants.SERVER_URL = server.getBaseUrl();
		Constants.VOICE_PROVIDER_URL = server.getVoiceUrl();
	}

	@Override
	protected void after() {
		server.stop();
		Constants.SERVER_URL = serverUrl;
		Constants.VOICE_PROVIDER_URL = voiceUrl;
	}

	public ChatStubServer server() {
		return server;
	}

	/** Adds a profile (password "pw") and returns its id. */
	public int addUser(String login, int sex, int age) {
		return server.addProfile(login, "pw", login, sex, age);
	}

	/** Opens a session for the profile and returns its session identifier. */
	public String session(int profileId) {
		return server.login(profileId);
	}

	/**
	 * In a handler: holds its answer until the latch opens, while the server goes on answering
	 * other requests.
	 */
	public void holdUntil(CountDownLatch latch) throws InterruptedException {
		while (latch.getCount() > 0) {
			server.wait(20);
		}
	}
}
