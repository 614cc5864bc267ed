/*
 * Robolectric tests that drive voice calls through MenuActivity. setUp registers ann and bob on
 * the stub server, signs ann in, resolves bob as a SIP caller and builds the activity. Each test
 * either starts an outgoing call with showOutgoingCall or makes the activity's LinphoneCore
 * receive one through ring. It then plays the far end with remoteAnswer or remoteHangUp and checks
 * the call state, the screen texts and the timer. Screens are checked as the fragment held in
 * R.id.content_frame. The timer values asserted depend on exactly how much main-looper time each
 * test advances.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/**
 * Voice calls from the menu, with the SIP stand-in playing the far end and the stub
 * server as the voice provider and the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Server ids returned by addUser; me finds ann's voice account and the messages she sent,
	 * bobId builds bob's SIP address.
	 */
	private int me, bobId;
	private User bob;
	private MenuActivity activity;

	@Before
	public void setUp() {
		AppLauncher.network(RuntimeEnvironment.getApplication(), null);
		me = stub.addUser("ann", 1, 30);
		bobId = stub.addUser("bob", 0, 33);
		// blockingGet makes the sign-in finish before the SIP caller is looked up and the activity
		// is built.
		assertTrue(manager().signInUser(new AppPreferences(RuntimeEnvironment.getApplication()), "ann", "pw").blockingGet().isSuccess());
		bob = manager().getSipCaller("sip:" + bobId + "@127.0.0.1");
		// setup() takes the activity through create, start and resume, so its views and its
		// LinphoneCore exist when the tests start.
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	private static Manager manager() {
		return ChatApplication.getInstance().getManager();
	}

	/**
	 * The same core is used both to read the current call and to act as the far end: receiving,
	 * answering and hanging up.
	 */
	private LinphoneCore core() {
		return activity.getLinphoneCore();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Moves the main looper's clock forward and runs everything posted in that span; idle(0) runs
	 * only what is already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void awaitScreen(Class<?> type) {
		// The type's simple name is the failure message; 10000 is the limit handed to pump.
		assertTrue(type.getSimpleName(), pump(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)), 10000));
	}

	private void awaitClosed(Class<?> type) {
		// One looper second first, so work posted with a delay when a call ends can run before the
		// screen is polled.
		idle(1);
		assertTrue("closed", pump(() -> !type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)), 5000));
	}

	/** The far end calls and the incoming call screen opens with the caller's card. */
	private void ring() {
		// Bob's SIP address becomes the remote party of the incoming call.
		core().receiveCall(manager().getSipAddress(bob));
		awaitScreen(IncomingCallFragment.class);
		assertEquals(LinphoneCall.State.IncomingReceived, activity.getCallState());
	}

	@Test
	public void outgoingCallProvisionsTheAccountRunsTheTimerAndEnds() {
		activity.showOutgoingCall(bob);
		awaitScreen(OutgoingCallFragment.class);
		// Provisioning and dialing finish asynchronously, so the test polls for OutgoingRinging
		// before reading the current call.
		assertTrue(pump(() -> activity.getCallState() == LinphoneCall.State.OutgoingRinging, 10000));
		assertEquals("sip:" + bob.getPersistentId() + "@127.0.0.1", core().getCurrentCall().getRemoteAddress());
		// After the call started, ann's voice account exists on the provider with zero credit.
		assertEquals(0, stub.server().voiceAccount(String.valueOf(me)).credit);
		// The Linphone configuration was written into the app's files directory.
		assertTrue(new File(activity.getFilesDir(), "linphonerc").length() > 0);

		core().remoteAnswer(core().getCurrentCall());
		// idle(0) delivers the answer; the 2500 ms after it make the whole-second timer show
		// 00:02.
		idle(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(activity.getString(R.string.callInProgress), text(R.id.textViewEndCall));
		assertEquals("00:02", text(R.id.textViewTimerCall));

		activity.findViewById(R.id.buttonEndCall).performClick();
		// The state is already null right after the click, before any looper idle.
		assertNull(activity.getCallState());
		assertEquals(activity.getString(R.string.callEnd), text(R.id.textViewEndCall));
		awaitClosed(OutgoingCallFragment.class);
		// what the call screen hid comes back
		assertTrue(activity.findViewById(R.id.buttonMessage).isShown());

		// the provider keeps the account and takes a top-up
		assertTrue(manager().createSipAccount());
		// The top-up is added to the zero credit seen above, so 600 is the full balance.
		assertTrue(manager().addSipCredit(600));
		assertEquals(600, stub.server().voiceAccount(String.valueOf(me)).credit);
	}

	/** The chat's voice-call item as the menu prepares it. */
	private boolean dialItemShown() {
		// A fresh menu on each call, so visibility reflects the activity's current state rather
		// than an earlier preparation.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_dial_voice).isVisible();
	}

	@Test
	public void chatCallItemIsBackOnceTheCallEnds() {
		// A message from bob gives ann a chat with him, so the chats screen has a page whose menu
		// offers the voice call.
		stub.server().addMessage(bobId, me, "call me");
		activity.openScreen(MenuActivity.SCREEN_CHATS);
		awaitScreen(ChatPagerFragment.class);
		// The chat loads asynchronously, so the item is polled until it shows.
		assertTrue(pump(this::dialItemShown, 10000));
		shadowOf(activity).clickMenuItem(R.id.menu_dial_voice);
		awaitScreen(OutgoingCallFragment.class);
		// While a call screen is up, the dial item is hidden.
		assertFalse(dialItemShown());
		assertTrue(pump(() -> activity.getCallState() == LinphoneCall.State.OutgoingRinging, 10000));
		core().remoteHangUp(core().getCurrentCall());
		idle(0);
		awaitClosed(OutgoingCallFragment.class);
		assertTrue(dialItemShown());
	}

	@Test
	public void outgoingCallEndsWhenTheVoiceProviderIsUnreachable() {
		// Points the provider at loopback port 1, where the provisioning request is expected to
		// fail, so the call ends with the callEnd text without any hang-up.
		Constants.VOICE_PROVIDER_URL = "http://127.0.0.1:1/voice/";
		activity.showOutgoingCall(bob);
		awaitScreen(OutgoingCallFragment.class);
		assertTrue(pump(() -> activity.getString(R.string.callEnd).equals(text(R.id.textViewEndCall)), 10000));
		assertNull(activity.getCallState());
		awaitClosed(OutgoingCallFragment.class);
	}

	@Test
	public void outgoingCallIsCancelledWhileRinging() {
		activity.showOutgoingCall(bob);
		awaitScreen(OutgoingCallFragment.class);
		assertTrue(pump(() -> activity.getCallState() == LinphoneCall.State.OutgoingRinging, 10000));
		activity.findViewById(R.id.buttonEndCall).performClick();
		assertNull(activity.getCallState());
		assertEquals(activity.getString(R.string.callEnd), text(R.id.textViewEndCall));
		awaitClosed(OutgoingCallFragment.class);
	}

	/** The timer of a running call, ticking 3 s after its screen was left by Back. */
	private void timerStopsWhenTheScreenIsLeft(Class<?> screen) {
		// The timer view is taken before Back, since after the fragment closes it can no longer be
		// found by id.
		TextView timer = activity.findViewById(R.id.textViewTimerCall);
		activity.onBackPressed();
		awaitClosed(screen);
		// The text is read once and compared 3 s later; any tick left running would change it.
		String shown = timer.getText().toString();
		idle(3);
		assertEquals(shown, timer.getText().toString());
	}

	@Test
	public void outgoingTimerStopsWhenTheScreenIsLeft() {
		activity.showOutgoingCall(bob);
		awaitScreen(OutgoingCallFragment.class);
		assertTrue(pump(() -> activity.getCallState() == LinphoneCall.State.OutgoingRinging, 10000));
		core().remoteAnswer(core().getCurrentCall());
		// Two seconds of a running call, so the timer has ticked before the screen is left.
		idle(2);
		timerStopsWhenTheScreenIsLeft(OutgoingCallFragment.class);
	}

	@Test
	public void incomingTimerStopsWhenTheScreenIsLeft() {
		// Granted before ringing so the accept button works at once; the microphone test shows it
		// starts disabled otherwise.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ring();
		activity.findViewById(R.id.buttonStartCall).performClick();
		assertEquals(LinphoneCall.State.StreamsRunning, activity.getCallState());
		idle(2);
		timerStopsWhenTheScreenIsLeft(IncomingCallFragment.class);
	}

	@Test
	public void incomingCallIsAcceptedOnceTheMicrophoneIsAllowedAndClosesWhenEnded() {
		ring();
		assertEquals("bob", text(R.id.textViewLogin).toLowerCase());
		// Accepting stays disabled until the microphone permission is held.
		assertFalse(activity.findViewById(R.id.buttonStartCall).isEnabled());

		// the permission asked through the fragment reaches the fragment
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The positive button of the dialog led to a permission request, recorded by Robolectric
		// with its code.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The grant goes to the activity with the fragment's request code; the enabled button then
		// shows it reached the fragment.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(activity.findViewById(R.id.buttonStartCall).isEnabled());

		activity.findViewById(R.id.buttonStartCall).performClick();
		// Accepting moves the state to StreamsRunning synchronously.
		assertEquals(LinphoneCall.State.StreamsRunning, activity.getCallState());
		// 1500 ms after accepting the timer shows 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:01", text(R.id.textViewTimerCall));

		core().remoteHangUp(core().getCurrentCall());
		idle(0);
		assertEquals(activity.getString(R.string.callEnd), text(R.id.textViewEndCall));
		awaitClosed(IncomingCallFragment.class);
	}

	@Test
	public void declineSendsTheMessageOfItsType() {
		// The arrays are paired by index: buttonEndCall sends the plain decline text, and each
		// message row sends its own text.
		int[] views = {R.id.buttonEndCall, R.id.textViewMessage1, R.id.textViewMessage2, R.id.textViewMessage3};
		int[] texts = {R.string.outgoingCallDeclined, R.string.outgoingCallDeclinedWithMsgAlreadyOnline,
				R.string.outgoingCallDeclinedWithMsgNotAvailable, R.string.outgoingCallDeclinedWithMsgRemindLater};
		for (int i = 0; i < views.length; i++) {
			// Each round rings again, which needs the previous round's screen closed by
			// awaitClosed.
			ring();
			activity.findViewById(views[i]).performClick();
			assertNull(activity.getCallState());
			assertEquals(activity.getString(R.string.callDeclined), text(R.id.textViewEndCall));
			String sent = activity.getString(texts[i]);
			// Only an automatic message from ann with exactly that text counts.
			assertTrue(sent, pump(() -> stub.server().messages().stream().anyMatch(m -> m.fromId == me && m.auto && sent.equals(m.text)), 10000));
			awaitClosed(IncomingCallFragment.class);
		}
	}
}
