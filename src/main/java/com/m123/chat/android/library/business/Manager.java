package com.m123.chat.android.library.business;

import android.os.Bundle;
import android.os.Handler;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.handler.SendMessageAutomaticHandler;
import com.m123.chat.android.library.http.contact.DeleteContact;
import com.m123.chat.android.library.http.contact.GetContacts;
import com.m123.chat.android.library.http.live.ConnectToLive;
import com.m123.chat.android.library.http.live.GetUsersAndBotsWithCriteriaToLive;
import com.m123.chat.android.library.http.live.message.GetMessages;
import com.m123.chat.android.library.http.live.message.MarkMessageAsRead;
import com.m123.chat.android.library.http.live.message.SendMessage;
import java.util.Date;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.activity.IntentForwardingActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.http.GetConfiguration;
import com.m123.chat.android.library.http.IsIPAddressBlocked;
import com.m123.chat.android.library.http.billing.GetLastRTDNProductsState;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.etoilediese.CreateUser;
import com.m123.chat.android.library.http.etoilediese.UpdateUser;
import com.m123.chat.android.library.http.live.GetUserToLive;
import com.m123.chat.android.library.http.live.UpdateGPSCoordinatesToLive;
import com.m123.chat.android.library.http.profile.GetActivationProfileReminderCount;
import com.m123.chat.android.library.http.profile.LoginProfile;
import com.m123.chat.android.library.http.profile.LogoutProfile;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.http.live.GetUsersCounterWithCriteriaToLive;
import com.m123.chat.android.library.http.live.message.GetNewMessagesCounter;
import com.m123.chat.android.library.http.live.message.ReportAbuseMessageToModeration;
import com.m123.chat.android.library.http.profile.GetProfileState;
import com.m123.chat.android.library.utils.result.Success;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.http.live.DeleteDescriptionProfile;
import com.m123.chat.android.library.http.profile.DeletePictureProfile;
import com.m123.chat.android.library.http.profile.GetPicureProfileCensored;
import com.m123.chat.android.library.http.profile.GetProfile;
import com.m123.chat.android.library.http.profile.UpdateDatingInformationsProfile;
import com.m123.chat.android.library.http.profile.UpdateDescriptionProfile;
import com.m123.chat.android.library.http.profile.UpdatePersonalInformationsProfile;
import com.m123.chat.android.library.http.profile.UploadPictureProfile;
import com.m123.chat.android.library.http.profile.album.DeclareContentToPictureProfile;
import com.m123.chat.android.library.http.profile.album.MoveContentAlbum;
import com.m123.chat.android.library.http.profile.album.RemoveContentAlbum;
import com.m123.chat.android.library.http.profile.album.UploadAlbumContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.android.billingclient.api.ProductDetails;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.BillingProductConf;
import com.m123.chat.android.library.bean.VoiceBillingCredit;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.http.etoilediese.GetUserInfo;
import com.m123.chat.android.library.http.voice.GetNewCredit;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;

/**
 * The central business object, one per application (held by ChatApplication). Its blocking calls
 * run on worker threads.
 */
public class Manager {

	// === core: state, sign-in, configuration (launcher) ===

	/** Code of the sign-in result when no account is available. */
	private static final int NO_USER = 4002;

	private final Context context;
	private final String configurationId = Constants.CONFIGURATION_ID;
	private AppPreferences preferences;
	private Configuration configuration;
	private User user;
	private String sessionIdentifier;
	/** New followers given by the last sign-in reply. */
	protected int nbNewFollowers;
	/** Account of the last sign-in, for a re-login: login and password, or the user id of a deeplink. */
	private String login;
	private String password;
	private int userId;
	/** Last known location of the device, null while unknown. */
	private Location location;
	private final Set<String> subscribedSkus = new HashSet<String>();

	public Manager(Context context) {
		this.context = context;
		this.preferences = new AppPreferences(context);
	}

	public User getUser() {
		return user;
	}

	public String getSessionIdentifier() {
		return sessionIdentifier;
	}

	public String getConfigurationId() {
		return configurationId;
	}

	/**
	 * @return the configuration read from the server (at sign-in, or by the launcher's checks), null before
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Signs in: with auto, the account kept in the preferences; otherwise the user id given (deeplink
	 * "ug"). Result code 4002 when there is no such account.
	 */
	public Single<CallResult> signInUser(final AppPreferences appPreferences, final boolean auto, final String user) {
		return Single.fromCallable(new Callable<CallResult>() {
			@Override
			public CallResult call() {
				preferences = appPreferences;
				if (auto) {
					String login = appPreferences.getStringPrefs(AppPreferences.PREFERENCES_LOGIN);
					String password = appPreferences.getStringPrefs(AppPreferences.PREFERENCES_PASSWORD);
					if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
						return new CallResult(NO_USER);
					}
					return signIn(login, password, 0);
				}
				try {
					return signIn(null, null, Integer.parseInt(user));
				} catch (NumberFormatException e) {
					return new CallResult(NO_USER);
				}
			}
		});
	}

	/**
	 * Signs in with a login and a password; on success the account is kept in the preferences for
	 * the next starts.
	 */
	public Single<CallResult> signInUser(final AppPreferences appPreferences, final String login, final String password) {
		return Single.fromCallable(new Callable<CallResult>() {
			@Override
			public CallResult call() {
				preferences = appPreferences;
				CallResult result = signIn(login, password, 0);
				if (result.isSuccess()) {
					appPreferences.setAccount(login, password);
				}
				return result;
			}
		});
	}

	/**
	 * Signs in again with the account of the last sign-in (blocking), e.g. when the server says the
	 * session ended (1001, 3001). If that fails, the launcher starts again from the activity.
	 */
	public void reconnectUser(Activity activity, PictureLoader pictureLoader) {
		if (!signIn(login, password, userId).isSuccess() && activity != null) {
			activity.startActivity(new Intent(activity, IntentForwardingActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Blocking sign-in (login and password, or user id when login is null); reads the configuration
	 * first when it is not known yet.
	 */
	private synchronized CallResult signIn(String login, String password, int userId) {
		if (configuration == null) {
			loadConfiguration();
		}
		LoginProfile request = login != null ? new LoginProfile(configurationId, login, password)
				: new LoginProfile(configurationId, userId);
		request.synchronousSend();
		if (request.getErrorCode() != 0) {
			return toCallResult(request);
		}
		this.user = request.getUser();
		this.sessionIdentifier = request.getSessionIdentifier();
		this.nbNewFollowers = request.getNbNewFollowers();
		this.login = login;
		this.password = password;
		this.userId = userId;
		sendLocation();
		return new CallResult(0);
	}

	private static CallResult toCallResult(ChatRequest request) {
		return new CallResult(request.getErrorCode(), request.getErrorCode() == ChatRequest.ERROR_NO_RESPONSE);
	}

	/**
	 * Reads the configuration from the server.
	 */
	public Single<CallResult> getConfigurationApplicationSingle() {
		return Single.fromCallable(new Callable<CallResult>() {
			@Override
			public CallResult call() {
				return loadConfiguration();
			}
		});
	}

	private CallResult loadConfiguration() {
		GetConfiguration request = new GetConfiguration(configurationId);
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			configuration = request.getConfiguration();
		}
		return toCallResult(request);
	}

	/**
	 * Asks the server whether the device's IP address is refused (VPN, proxy); blocking.
	 */
	public boolean isIPAddressBlocked() {
		IsIPAddressBlocked request = new IsIPAddressBlocked(configurationId);
		request.synchronousSend();
		return request.getErrorCode() == 0 && request.isBlocked();
	}

	/**
	 * Takes the newest last known location of the enabled providers (none without the location
	 * permission) and, when signed in, sends it to the live in the background.
	 */
	public void refreshLocation(LocationManager locationManager) {
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() >= location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			// no permission yet: the location stays as it was
		}
		sendLocation();
	}

	private void sendLocation() {
		if (location != null && sessionIdentifier != null) {
			new Thread(new UpdateGPSCoordinatesToLive(configurationId, sessionIdentifier,
					location.getLatitude() + "," + location.getLongitude())).start();
		}
	}

	/**
	 * When the app is not allowed in the device's country (by the configuration), the app to use
	 * there; blocking.
	 *
	 * @return {app name, url}, or null when the app is allowed
	 */
	public String[] getUrlRedirectIfNotAllowed() {
		if (configuration == null) {
			loadConfiguration();
		}
		String country = getCountry();
		return configuration == null || country == null ? null : configuration.getRedirect(country);
	}

	/**
	 * Country of the device (ISO 3166 alpha-2, upper case): of its location, else of its mobile
	 * network; null when unknown.
	 */
	private String getCountry() {
		if (location != null && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getCountryCode())) {
					return addresses.get(0).getCountryCode().toUpperCase(Locale.US);
				}
			} catch (Exception e) {
				// no geocoder answer: try the network
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
		return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
	}

	/**
	 * Activation reminders the server sent for my profile (blocking); 4 or -4: it was closed.
	 */
	public int getActivationProfileReminderCount() {
		GetActivationProfileReminderCount request = new GetActivationProfileReminderCount(configurationId, sessionIdentifier);
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getCount() : 0;
	}

	/**
	 * Ends the session (blocking) and forgets the user and the stored account.
	 */
	public void logout() {
		if (sessionIdentifier != null) {
			new LogoutProfile(configurationId, sessionIdentifier).synchronousSend();
		}
		user = null;
		sessionIdentifier = null;
		login = null;
		password = null;
		userId = 0;
		preferences.clearAccount();
	}

	/**
	 * Last store notification state of each of my subscriptions (blocking); null when unknown.
	 */
	public List<LastRTDNProductState> getLastRTDNProductsState() {
		GetLastRTDNProductsState request = new GetLastRTDNProductsState(configurationId, sessionIdentifier);
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getProductsState() : null;
	}

	/** Used by billing (BillingUtils). */
	public void setSubscribed(String sku, boolean subscribed) {
		synchronized (subscribedSkus) {
			if (subscribed) {
				subscribedSkus.add(sku);
			} else {
				subscribedSkus.remove(sku);
			}
		}
	}

	/** Used by chat (ChatMessagesAdapter) and advantages. */
	public boolean isSubscribed(String sku) {
		synchronized (subscribedSkus) {
			return subscribedSkus.contains(sku);
		}
	}

	/**
	 * Reads the state bits of my profile (blocking). Used by menu (ActivationAccountCheckThread).
	 *
	 * @return the state, 0 when it cannot be read
	 */
	public int getMyProfileState() {
		GetProfileState request = new GetProfileState(getConfigurationId(), getSessionIdentifier(), getUser().getId());
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getState() : 0;
	}

	/**
	 * Counts my new messages on the server (blocking). Used by menu (drawer badge).
	 *
	 * @return the count, 0 when it cannot be read
	 */
	public int getNewMessagesCounter() {
		GetNewMessagesCounter request = new GetNewMessagesCounter(getConfigurationId(), getSessionIdentifier());
		request.synchronousSend();
		return request.getResult() instanceof Success ? ((Success<Integer>) request.getResult()).getValue() : 0;
	}

	/**
	 * Counts the users on the live, offline ones included (blocking). Used by menu (drawer badge).
	 *
	 * @return the count, 0 when it cannot be read
	 */
	public int getUsersOnlineCounter() {
		GetUsersCounterWithCriteriaToLive request = new GetUsersCounterWithCriteriaToLive(getConfigurationId(), getSessionIdentifier(), -1);
		request.synchronousSend();
		return request.getErrorCode() == 0 && request.getCount() != null ? request.getCount() : 0;
	}

	/**
	 * Reports a message to moderation (blocking). Used by menu (abuse report of a chat).
	 *
	 * @return the server's error code, 0 when done
	 */
	public int reportAbuseMessage(long messageId, String commentary) {
		ReportAbuseMessageToModeration request = new ReportAbuseMessageToModeration(getConfigurationId(), getSessionIdentifier(), messageId, commentary);
		request.synchronousSend();
		return request.getErrorCode();
	}

	// === contacts, chat, map ===

	/** My dialogs: those read from the server, and the empty ones getDialog made for other users. */
	private final List<Dialog> dialogs = new ArrayList<Dialog>();
	/** One worker for the background tasks that must keep their order. */
	private final ExecutorService orderedTasks = Executors.newSingleThreadExecutor();

	/**
	 * Reads one of my contact lists (blocking).
	 *
	 * @param typeContact 0 buddies, 1 blocked users, other followers
	 * @return the users, null when the list cannot be read
	 */
	public ArrayList<User> getContacts(int typeContact) {
		GetContacts request = new GetContacts(configurationId, sessionIdentifier, typeContact);
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getUsers() : null;
	}

	/**
	 * Removes a user from one of my contact lists (0 buddies, other blocked users) in the
	 * background, then posts to replyTo what (the server's error code on failure) with the user as obj.
	 */
	public void removeContact(final int typeContact, final User contact, final Handler replyTo, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeleteContact request = new DeleteContact(configurationId, sessionIdentifier, typeContact, contact.getId());
				request.synchronousSend();
				replyTo.sendMessage(replyTo.obtainMessage(request.getErrorCode() == 0 ? what : request.getErrorCode(), contact));
			}
		}).start();
	}

	/**
	 * My dialog with a user, an empty one before its messages are read (or when there is none yet).
	 * The same user always gets the same dialog.
	 */
	public Dialog getDialog(User otherUser) {
		synchronized (dialogs) {
			for (Dialog dialog : dialogs) {
				if (otherUser.equals(dialog.getOtherUser())) {
					return dialog;
				}
			}
			Dialog dialog = new Dialog();
			dialog.setOtherUser(otherUser);
			dialogs.add(dialog);
			return dialog;
		}
	}

	/**
	 * Reads my dialogs from the server (blocking).
	 *
	 * @return the dialogs, null when they cannot be read
	 */
	public ArrayList<Dialog> readDialogs() {
		GetMessages request = new GetMessages(configurationId, sessionIdentifier);
		request.synchronousSend();
		return request.getResult() instanceof Success ? ((Success<ArrayList<Dialog>>) request.getResult()).getValue() : null;
	}

	/**
	 * Gives my dialogs the messages of the dialogs read from the server. On the main thread: lists
	 * show these messages.
	 */
	public void updateDialogs(List<Dialog> read) {
		for (Dialog dialogRead : read) {
			List<Message> messages = getDialog(dialogRead.getOtherUser()).getMessages();
			messages.clear();
			messages.addAll(dialogRead.getMessages());
		}
	}

	/**
	 * Sends a message to a user in the background; the request replies to handler (999008 with the
	 * message, else the error code).
	 */
	public void sendMessage(Handler handler, String text, User recipient) {
		new Thread(new SendMessage(configurationId, handler, sessionIdentifier, recipient.getVolatileId(), recipient.getPersistentId(),
				text, 0, null, recipient.getNickname(), (short) 0)).start();
	}

	/**
	 * Sends an automatic message in my name (e.g. when I take a user off my blocked list) in the
	 * background.
	 */
	public void sendMessage(SendMessageAutomaticHandler handler, String text, User recipient) {
		new Thread(new SendMessage(configurationId, handler, sessionIdentifier, recipient.getVolatileId(), recipient.getPersistentId(),
				text, 0, null, recipient.getNickname(), (short) 0, user.getPersistentId())).start();
	}

	/**
	 * Adds a sent message (the data of a SendMessage reply 999008) to my dialog with its
	 * recipient. On the main thread.
	 */
	public void addMessageSent(Bundle data) {
		Message message = new Message();
		message.setId(data.getLong("messageId"));
		message.setText(data.getString("messageText"));
		message.setSenderPersistentIdentification(user.getPersistentId());
		message.setDate(new Date());
		message.setPropertyMessageSendAuto(data.getBoolean("messageAutomatic"));
		if (data.getParcelable("messageContents") != null) {
			message.getContents().add((Content) data.getParcelable("messageContents"));
		}
		getDialog((User) data.getParcelable("USER")).getMessages().add(message);
	}

	/**
	 * Marks a message I received as read on the server, in the background.
	 */
	public void markMessageAsRead(Long messageId) {
		executeInOrder(new MarkMessageAsRead(configurationId, sessionIdentifier, messageId));
	}

	/**
	 * Runs a background task after those asked before it (a new-message count then sees the
	 * messages marked read just before).
	 */
	public void executeInOrder(Runnable task) {
		orderedTasks.execute(task);
	}

	/**
	 * @return the new followers count of the last sign-in
	 */
	public int getNbNewFollowers() {
		return nbNewFollowers;
	}

	/**
	 * @return true when this app is for men only (a build setting)
	 */
	public boolean isAppOnlyForMan() {
		return context.getResources().getBoolean(R.bool.isAppOnlyForMan);
	}

	/**
	 * Reads the users on the live (online users and bots) for the map (blocking). Joins the live
	 * first when I am not on it yet.
	 *
	 * @return the users, null when they cannot be read
	 */
	public ArrayList<User> getLiveUsers() {
		if (user.getVolatileId() == 0) {
			ConnectToLive connect = new ConnectToLive(configurationId, sessionIdentifier,
					location != null ? Double.toString(location.getLatitude()) : null, location != null ? Double.toString(location.getLongitude()) : null, null);
			connect.synchronousSend();
			if (connect.getErrorCode() == 0) {
				user.setVolatileId(connect.getVolatileId());
			}
		}
		GetUsersAndBotsWithCriteriaToLive request = new GetUsersAndBotsWithCriteriaToLive(configurationId, sessionIdentifier, 0, getLiveCriteria());
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getUsers() : null;
	}

	/**
	 * Criteria of the map: the first 50 users online, of either sex.
	 */
	private CriteriaUser getLiveCriteria() {
		CriteriaUser criteria = new CriteriaUser();
		criteria.setOnlyConnected(true);
		criteria.setMax(50);
		return criteria;
	}

	// === profile and album ===

	/** Contents stored by the last album upload (the profile screen reads them after ContentAlbumUploadEvent). */
	private List<Content> contentsUploaded = new ArrayList<Content>();

	/**
	 * Loads a profile with its albums and interests (blocking).
	 *
	 * @throws Exception when the server answers an error
	 */
	public User getUserData(User user) throws Exception {
		GetProfile request = new GetProfile(getConfigurationId(), getSessionIdentifier(), user.getId(), true, true, false);
		request.synchronousSend();
		if (request.getErrorCode() != 0 || request.getUser() == null) {
			throw new Exception("profile/get error " + request.getErrorCode());
		}
		return request.getUser();
	}

	/**
	 * Whether moderation refused my profile picture (blocking).
	 *
	 * @throws Exception when the server answers an error
	 */
	public boolean isProfilePictureCensored() throws Exception {
		GetPicureProfileCensored request = new GetPicureProfileCensored(getConfigurationId(), getSessionIdentifier());
		request.synchronousSend();
		if (request.getErrorCode() != 0) {
			throw new Exception("isprofilepicturecensored error " + request.getErrorCode());
		}
		return request.getCensored();
	}

	/**
	 * Replaces my description (blocking).
	 *
	 * @return the server's code: 0 done, 2017 text not allowed, 1001/3001 bad session
	 */
	public int updateDescriptionProfile(String description) {
		UpdateDescriptionProfile request = new UpdateDescriptionProfile(getConfigurationId(), getSessionIdentifier(), description);
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			getUser().setComment(description);
		}
		return request.getErrorCode();
	}

	/**
	 * Deletes my description (blocking).
	 *
	 * @return the server's code, 0 when done
	 */
	public int deleteDescription() {
		DeleteDescriptionProfile request = new DeleteDescriptionProfile(getConfigurationId(), getSessionIdentifier());
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			getUser().setComment(null);
		}
		return request.getErrorCode();
	}

	/**
	 * Whether the server marks the user VIP (then a description is published without moderation).
	 */
	public boolean isVIPUser(User user) {
		return user != null && user.isVip();
	}

	/**
	 * The contents stored by the last album upload.
	 */
	public List<Content> getContentsUploaded() {
		return contentsUploaded;
	}

	/**
	 * Uploads my new profile picture, which then waits for moderation (blocking).
	 *
	 * @return the server's code: 0 done, 4003 a picture is already in moderation
	 */
	public int uploadPictureProfile(byte[] data) {
		UploadPictureProfile request = new UploadPictureProfile(getConfigurationId(), getSessionIdentifier());
		request.setFileData(data);
		request.synchronousSend();
		if (request.getErrorCode() == 0 && !request.getContents().isEmpty()) {
			getUser().setContent(request.getContents().get(0));
		}
		return request.getErrorCode();
	}

	/**
	 * Uploads a photo (type 0) or a video (type 1) to my private (1) or public (2) album (blocking).
	 *
	 * @return the server's code, 0 when done
	 */
	public int uploadAlbumContent(byte[] data, int albumStatus, int type) {
		UploadAlbumContent request = new UploadAlbumContent(getConfigurationId(), getSessionIdentifier(), getUser().getId(), albumStatus, type);
		request.setFileData(data);
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			contentsUploaded = request.getContents();
		}
		return request.getErrorCode();
	}

	/**
	 * Deletes my profile picture (blocking).
	 *
	 * @return the server's code, 0 when done
	 */
	public int deletePictureProfile() {
		DeletePictureProfile request = new DeletePictureProfile(getConfigurationId(), getSessionIdentifier());
		request.synchronousSend();
		return request.getErrorCode();
	}

	/**
	 * Makes one of my album photos my profile picture, which then waits for moderation (blocking).
	 *
	 * @return the server's code: 0 done, 4003 a picture is already in moderation
	 */
	public int declareContentToPictureProfile(Content content) {
		DeclareContentToPictureProfile request = new DeclareContentToPictureProfile(getConfigurationId(), getSessionIdentifier(), content.getId());
		request.synchronousSend();
		if (request.getErrorCode() == 0 && !request.getContents().isEmpty()) {
			getUser().setContent(request.getContents().get(0));
		}
		return request.getErrorCode();
	}

	/**
	 * Moves one of my album items to the other album: 1 private, 2 public (blocking).
	 *
	 * @throws Exception when the server answers an error
	 */
	public void moveContentAlbum(Content content, int albumStatus) throws Exception {
		MoveContentAlbum request = new MoveContentAlbum(getConfigurationId(), getSessionIdentifier(), content.getId(), albumStatus);
		request.synchronousSend();
		if (request.getErrorCode() != 0) {
			throw new Exception("content/album/move error " + request.getErrorCode());
		}
		content.setStatus(albumStatus);
	}

	/**
	 * Deletes one of my album items (blocking).
	 *
	 * @throws Exception when the server answers an error
	 */
	public void removeContentAlbum(Content content) throws Exception {
		RemoveContentAlbum request = new RemoveContentAlbum(getConfigurationId(), getSessionIdentifier(), content.getId());
		request.synchronousSend();
		if (request.getErrorCode() != 0) {
			throw new Exception("content/album/remove error " + request.getErrorCode());
		}
	}

	/**
	 * Saves what I look for (blocking): service type 1 friendship, 2 dating, 3 both; sex and type
	 * of dating as in DatingInformations.
	 *
	 * @return the server's code, 0 when done
	 */
	public int updateDatingInformations(int serviceType, int datingSex, int datingType) {
		UpdateDatingInformationsProfile request = new UpdateDatingInformationsProfile(getConfigurationId(), getSessionIdentifier(), serviceType, datingSex, datingType);
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			DatingInformations datingInformations = new DatingInformations();
			datingInformations.setSex(datingSex);
			datingInformations.setType(datingType);
			getUser().setServiceType(serviceType);
			getUser().setDatingInformations(datingInformations);
		}
		return request.getErrorCode();
	}

	/**
	 * Saves my height (cm) and weight (kg), 0 = not given (blocking).
	 *
	 * @return the server's code, 0 when done
	 */
	public int updatePersonalInformations(int height, int weight) {
		UpdatePersonalInformationsProfile request = new UpdatePersonalInformationsProfile(getConfigurationId(), getSessionIdentifier(), height, weight);
		request.synchronousSend();
		if (request.getErrorCode() == 0) {
			getUser().setHeight(height > 0 ? height : null);
			getUser().setWeight(weight > 0 ? weight : null);
		}
		return request.getErrorCode();
	}

	// === advantages, billing, voice credit ===

	/** Store prices of the subscriptions of my advantages (null while the store gave none). */
	private String premiumPrice, voicePrice, msgPrice, adPrice;
	/** Subscriptions of my advantages the store says I own. */
	private boolean optionPremiumSubscribed, optionVoiceSubscribed, optionMsgSubscribed, optionAdSubscribed;
	/** The voice provider refused my account: no voice credit can be read. */
	private boolean badVipAccountForVoice;
	/** Voice credit in seconds: my balance at the voice provider, and the largest balance since the last grant. */
	private int voiceCreditRemaining, voiceCreditTotal;
	/** The store's details of the advantages of the list, by sku (empty while the store has not answered). */
	private final Map<String, ProductDetails> productDetails = new HashMap<String, ProductDetails>();

	public String getPremiumPrice() {
		return premiumPrice;
	}

	public void setPremiumPrice(String premiumPrice) {
		this.premiumPrice = premiumPrice;
	}

	public String getVoicePrice() {
		return voicePrice;
	}

	public void setVoicePrice(String voicePrice) {
		this.voicePrice = voicePrice;
	}

	public String getMsgPrice() {
		return msgPrice;
	}

	public void setMsgPrice(String msgPrice) {
		this.msgPrice = msgPrice;
	}

	public String getAdPrice() {
		return adPrice;
	}

	public void setAdPrice(String adPrice) {
		this.adPrice = adPrice;
	}

	public boolean isOptionPremiumSubscribed() {
		return optionPremiumSubscribed;
	}

	public void setOptionPremiumSubscribed(boolean optionPremiumSubscribed) {
		this.optionPremiumSubscribed = optionPremiumSubscribed;
	}

	public boolean isOptionVoiceSubscribed() {
		return optionVoiceSubscribed;
	}

	public void setOptionVoiceSubscribed(boolean optionVoiceSubscribed) {
		this.optionVoiceSubscribed = optionVoiceSubscribed;
	}

	public boolean isOptionMsgSubscribed() {
		return optionMsgSubscribed;
	}

	public void setOptionMsgSubscribed(boolean optionMsgSubscribed) {
		this.optionMsgSubscribed = optionMsgSubscribed;
	}

	public boolean isOptionAdSubscribed() {
		return optionAdSubscribed;
	}

	public void setOptionAdSubscribed(boolean optionAdSubscribed) {
		this.optionAdSubscribed = optionAdSubscribed;
	}

	/** True when I own the voice, message and ad options. */
	public boolean isAllOptionsSubscriber() {
		return optionVoiceSubscribed && optionMsgSubscribed && optionAdSubscribed;
	}

	/** True when the configuration sells the premium pack. */
	public boolean isPackPremiumAvailable() {
		return configuration != null && configuration.getBillingProductConf(context.getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID)) != null;
	}

	/** True once the voice provider refused my account (see getSipUserInfo). */
	public boolean isBadVipAccountForVoice() {
		return badVipAccountForVoice;
	}

	/**
	 * Reads my voice credit (balance) at the voice provider (blocking).
	 *
	 * @throws IOException when the provider refuses my account or cannot be reached
	 */
	public void getSipUserInfo() throws IOException {
		GetUserInfo request = new GetUserInfo(Constants.VOICE_PROVIDER_URL, Constants.VOICE_PROVIDER_LOGIN,
				Constants.VOICE_PROVIDER_PASSWORD, getUser().getPersistentId(), null);
		request.synchronousSend();
		if (request.getErrorCode() != null) {
			badVipAccountForVoice = true;
			throw new IOException("voice provider: " + request.getErrorCode());
		}
		badVipAccountForVoice = false;
		voiceCreditRemaining = request.getCredit();
		voiceCreditTotal = Math.max(voiceCreditTotal, voiceCreditRemaining);
	}

	/** My voice credit at the last reading, in seconds. */
	public int getVoiceCreditRemaining() {
		return voiceCreditRemaining;
	}

	/** The voice credit the bar is measured against, in seconds. */
	public int getVoiceCreditTotal() {
		return voiceCreditTotal;
	}

	public int getVoiceTimeRemainingInMinute() {
		return voiceCreditRemaining / 60;
	}

	/**
	 * Asks the chat server for the voice credit a store purchase grants (it checks the purchase
	 * token) and adds it to my account at the voice provider (blocking).
	 *
	 * @return the credit granted in seconds, 0 when none
	 */
	public int getNewCredit(String storeProductId, String token) {
		GetNewCredit request = new GetNewCredit(configurationId, sessionIdentifier, 0, storeProductId, token, true);
		request.synchronousSend();
		VoiceBillingCredit credit = request.getVoiceBillingCredit();
		if (credit == null || credit.getNewCredit() <= 0 || !createSipAccount() || !addSipCredit(credit.getNewCredit())) {
			return 0;
		}
		// the next reading of the balance is the new total
		voiceCreditTotal = 0;
		return credit.getNewCredit();
	}

	/**
	 * The advantages the configuration sells, by sku, in the list's order: the store's details when
	 * it answered, else the app's texts and default prices.
	 *
	 * @return null while the configuration is unknown
	 */
	public Map<String, BillingSkuDetails> getBillingSkusDetails() {
		if (configuration == null) {
			return null;
		}
		int[][] products = {
				{R.string.PP_SUBSCRIPTION_ID, R.string.myAdvantagesPremiumTitle, R.string.myAdvantagesPremiumDescription, R.string.advantagePremiumDefaultPrice},
				{R.string.VOICE_SUBSCRIPTION_ID, R.string.myAdvantagesVoiceTitle, R.string.myAdvantagesVoiceDescription, R.string.advantageVoiceDefaultPrice},
				{R.string.TM_SUBSCRIPTION_ID, R.string.myAdvantagesMessageTitle, R.string.myAdvantagesMessageDescription, R.string.advantageMsgDefaultPrice},
				{R.string.NA_SUBSCRIPTION_ID, R.string.myAdvantagesPubTitle, R.string.myAdvantagesPubDescription, R.string.advantagePubDefaultPrice}};
		Map<String, BillingSkuDetails> details = new LinkedHashMap<String, BillingSkuDetails>();
		for (int[] product : products) {
			String sku = context.getString(product[0]);
			BillingProductConf conf = configuration.getBillingProductConf(sku);
			if (conf != null) {
				details.put(sku, new BillingSkuDetails(sku, context.getString(product[1]), context.getString(product[2]),
						context.getString(product[3]), conf, productDetails.get(sku)));
			}
		}
		return details;
	}

	/** Keeps the store's details of the advantages of the list. */
	public void setProductDetails(List<ProductDetails> list) {
		for (ProductDetails details : list) {
			productDetails.put(details.getProductId(), details);
		}
	}


	// === calls and SIP account ===

	/** The SIP address of a user on the voice provider. */
	public String getSipAddress(User user) {
		return "sip:" + user.getPersistentId() + "@" + Uri.parse(Constants.VOICE_PROVIDER_URL).getHost();
	}

	/**
	 * Creates my SIP account on the voice provider; an existing one is kept (blocking).
	 *
	 * @return true when the account exists
	 */
	public boolean createSipAccount() {
		CreateUser request = new CreateUser(Constants.VOICE_PROVIDER_URL, Constants.VOICE_PROVIDER_LOGIN,
				Constants.VOICE_PROVIDER_PASSWORD, getUser().getPersistentId(), null, 0);
		request.synchronousSend();
		return "OK".equals(request.getErrorCode());
	}

	/**
	 * Adds credit to my SIP account on the voice provider (blocking).
	 *
	 * @return true when the provider took it
	 */
	public boolean addSipCredit(int credit) {
		UpdateUser request = new UpdateUser(Constants.VOICE_PROVIDER_URL, Constants.VOICE_PROVIDER_LOGIN,
				Constants.VOICE_PROVIDER_PASSWORD, getUser().getPersistentId(), null, credit);
		request.synchronousSend();
		return "OK".equals(request.getErrorCode());
	}

	/**
	 * Finds the user behind a SIP address made by getSipAddress (blocking).
	 *
	 * @return the user, null when unknown
	 */
	public User getSipCaller(String sipAddress) {
		String persistentId = sipAddress.substring(sipAddress.indexOf(':') + 1, sipAddress.indexOf('@'));
		GetUserToLive request = new GetUserToLive(getConfigurationId(), getSessionIdentifier(), persistentId);
		request.synchronousSend();
		return request.getErrorCode() == 0 ? request.getUser() : null;
	}
}
