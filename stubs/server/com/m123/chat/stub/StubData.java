package com.m123.chat.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory records of the chat-server stand-in ({@link ChatStubServer}). Public fields, so tests
 * can inspect and change them (hold the server's lock, i.e. synchronize on the server, while
 * the server runs).
 */
public final class StubData {

	private StubData() {
	}

	/** A member account, its public profile and its contact lists. */
	public static final class Profile {
		public int id;
		public String login, password, email, nickname, birthdate, country, department, description;
		/** 0 man, 1 woman (the app reads 0 as man). */
		public int sex, age;
		public int datingSex, datingType, serviceType;
		public Integer height, weight;
		public final List<String> interests = new ArrayList<String>();
		/** State bitmask sent by profile/get/state (0x200 and 0x108 ask for an activation). */
		public int state;
		/** Bots are listed by live/list/withbots whatever the online filter. */
		public boolean bot, optin;
		/** A VIP member (a badge in contact and map rows). */
		public boolean vip;
		/** Live presence: set by live/connect, cleared by logout. */
		public boolean connected;
		public long volatileId, lastConnection;
		public String latitude, longitude, mobileId;
		/** Profile picture (may be pending moderation) and whether moderation censored it. */
		public Content picture;
		public boolean pictureCensored;
		public final List<Content> album = new ArrayList<Content>();
		public final Set<Integer> buddies = new LinkedHashSet<Integer>(), blocked = new LinkedHashSet<Integer>(),
				followers = new LinkedHashSet<Integer>();
		/** Followers added since the owner last read the followers list. */
		public int newFollowers;
		/** Activation reminders sent (4 or -4: the profile was closed without activation). */
		public int activationReminders;
		/** Last store notification state (RTDN; 5 on hold) of each subscription sku. */
		public final Map<String, Integer> rtdnStates = new LinkedHashMap<String, Integer>();

		public String persistentId() {
			return Integer.toString(id);
		}
	}

	/** A picture, video or voice item: a profile picture or an album item. */
	public static final class Content {
		public String id;
		/** 0 photo, 1 video, 2 voice. */
		public int type;
		/** 1 private, 2 public album; 0 for a profile picture. */
		public int albumStatus;
		public int ownerId;
		/** Waiting for moderation (profile pictures only). */
		public boolean pending;
		public long uploaded;
		public byte[] data;
	}

	/** One message between two profiles; each side may delete its dialog. */
	public static final class Msg {
		public long id, date, originalMessageId;
		public int fromId, toId, priority;
		public String text;
		public boolean read, auto, deletedBySender, deletedByRecipient;
		public Content content;
	}

	/** An abuse report about a message. */
	public static final class Report {
		public long messageId;
		public int reporterId;
		public String text;
	}

	/** A voice-provider (SIP) account with its credit in seconds. */
	public static final class VoiceAccount {
		public String user, password, cptsip, usip;
		public int credit, duree;
	}
}
