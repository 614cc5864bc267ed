/*
 * Drives MenuActivity under Robolectric against the StubServerRule server. Each test seeds users,
 * messages, buddies or profile state on the server, then signs "me" in through the application
 * manager. It launches the menu with an optional GO_TO_SCREEN extra and checks drawer badges, the
 * fragment in content_frame, handler messages and dialogs. Workers answer from other threads, so
 * results are awaited with pump, which idles the main looper between short sleeps until a
 * condition holds or time runs out. Some tests swap the activity's interstitial or new-message
 * thread for one on a short interval, shutting the old one down first so only one posts to the
 * handler.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.business.thread.InterstitialAdThread;
import com.m123.chat.android.library.business.thread.NewMsgThread;
import com.m123.chat.android.library.fragment.AboutFragment;
import com.m123.chat.android.library.fragment.AdvantagesTest;
import com.m123.chat.android.library.fragment.ChatPagerFragment;
import com.m123.chat.android.library.fragment.ContactFragment;
import com.m123.chat.android.library.fragment.CustomMapFragment;
import com.m123.chat.android.library.fragment.MyAdvantagesFragment;
import com.m123.chat.android.library.fragment.MyProfileFragment;
import com.m123.chat.stub.StubData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The menu against the stub server: drawer screens and badges, GO_TO_SCREEN, the
 * interstitial timer and the banner, the activation check and the abuse report.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test method, so each test
	 * seeds the server it then reads.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Server id of "me", returned by addUser and used as sender, recipient or buddy owner when
	 * seeding data.
	 */
	private int me;

	@Before
	public void signIn() {
		me = stub.addUser("me", 0, 30);
		// A 60 s delay keeps the delayed activation check out of tests that wait only a few
		// seconds; activationCheckAsksForStateBits lowers it to 2.
		stub.server().checkStateAfterConnectionTime = 60;
	}

	private MenuActivity start(String screen) {
		return launch(screen).get();
	}

	/**
	 * Blocks on the sign-in result so the activity starts with a session; setup() takes the
	 * activity through create, start and resume, and the controller is returned so a test can
	 * pause and resume the same activity.
	 */
	private ActivityController<MenuActivity> launch(String screen) {
		assertTrue(ChatApplication.getInstance().getManager()
				.signInUser(new AppPreferences(ChatApplication.getContext()), "me", "pw").blockingGet().isSuccess());
		Intent intent = new Intent(ChatApplication.getContext(), MenuActivity.class).putExtra("GO_TO_SCREEN", screen);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup();
	}

	/** Runs the main looper until the condition holds (workers answer in between). */
	private static boolean pump(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked after each idle, so one already met returns true after a single
		// pass even with millis 0; false comes only once the deadline passes without it. pump(()
		// -> false, n) is used as a plain wait of about n ms with the looper running.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The sleep gives worker threads time to post their replies to the main looper before
			// the next idle.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private static Fragment screen(MenuActivity activity) {
		// The menu places each screen in content_frame, so this is the screen currently shown.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String badge(ListView drawer, int position) {
		// Positions passed in are item indexes, so the header count is added to reach the adapter
		// row.
		View row = drawer.getAdapter().getView(position + drawer.getHeaderViewsCount(), null, drawer);
		TextView badge = row.findViewById(R.id.textViewBadge);
		// Null means no badge shown, which is what the assertNull checks below rely on.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	@Test
	public void drawerShowsServerCountsAndOpensEachScreen() throws Exception {
		int ann = stub.addUser("ann", 1, 25), bob = stub.addUser("bob", 0, 40);
		stub.server().addMessage(ann, me, "hi");
		stub.server().addMessage(ann, me, "still there?");
		stub.server().addMessage(bob, me, "hello");
		// Counted for the chats badge: ann's two messages plus bob's one give 3; this message goes
		// from me to bob and is not one of mine to read.
		stub.server().addMessage(me, bob, "read by nobody yet");
		stub.server().addBuddy(ann, me);
		stub.server().addBuddy(bob, me);
		// ann and bob added me, giving 2 followers; my own buddy entry for ann is not a follower
		// of mine.
		stub.server().addBuddy(me, ann);
		MenuActivity activity = start(null);
		ListView drawer = activity.findViewById(R.id.listViewDrawer);

		// 3 new messages, 2 other users on the live, 2 new followers; position 1 never has a badge
		assertTrue(pump(() -> "3".equals(badge(drawer, MenuActivity.SCREEN_CHATS)), 5000));
		assertEquals("2", badge(drawer, MenuActivity.SCREEN_MAP));
		assertEquals("2", badge(drawer, MenuActivity.SCREEN_CONTACTS));
		assertNull(badge(drawer, MenuActivity.SCREEN_MY_ADVANTAGES));
		assertNull(badge(drawer, MenuActivity.SCREEN_BLOCKED));

		// the home button shows the drawer, an item opens its screen and closes it
		Class<?>[] screens = {MyProfileFragment.class, MyAdvantagesFragment.class, AboutFragment.class,
				ChatPagerFragment.class, CustomMapFragment.class, ContactFragment.class, ContactFragment.class};
		// Expected fragment per drawer position in order; the last two positions both open
		// ContactFragment and are told apart by TYPE_CONTACT.
		for (int position = 0; position < screens.length; position++) {
			// The home button must be pressed on every pass, since the previous item click closed
			// the drawer.
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertEquals(View.VISIBLE, drawer.getVisibility());
			// performItemClick takes the list position including headers, while the id argument is
			// the bare position.
			drawer.performItemClick(null, position + drawer.getHeaderViewsCount(), position);
			final Class<?> expected = screens[position];
			// The replacement is applied on the main looper, so pump idles until the new fragment
			// appears; the class name labels a failure.
			assertTrue(expected.getSimpleName(), pump(() -> expected.isInstance(screen(activity)), 5000));
			assertEquals(View.GONE, drawer.getVisibility());
			if (position == MenuActivity.SCREEN_CHATS) {
				// my two dialogs, one page each
				assertEquals(2, screen(activity).getArguments().getParcelableArrayList("USERS").size());
			} else if (position >= MenuActivity.SCREEN_BLOCKED) {
				// Positions from SCREEN_BLOCKED on are contact screens: blocked gets TYPE_CONTACT
				// 1, the position after it 0.
				assertEquals(position == MenuActivity.SCREEN_BLOCKED ? 1 : 0, screen(activity).getArguments().getInt("TYPE_CONTACT"));
			}
		}
	}

	@Test
	public void goToScreenOpensThatScreen() throws Exception {
		// Each start signs in again and launches a new activity; "blocked" maps to the contact
		// list with TYPE_CONTACT 1.
		assertEquals(1, screen(start("blocked")).getArguments().getInt("TYPE_CONTACT"));
		assertTrue(screen(start("about")) instanceof AboutFragment);
		MenuActivity activity = start("map");
		assertTrue(screen(activity) instanceof CustomMapFragment);
		// Opening the map through GO_TO_SCREEN also sets the activity title to the map menu
		// string.
		assertEquals(activity.getString(R.string.mapMenu), activity.getTitle().toString());
		// no screen or an unknown one: the contacts
		Fragment contacts = screen(start("nowhere"));
		assertTrue(contacts instanceof ContactFragment);
		assertEquals(0, contacts.getArguments().getInt("TYPE_CONTACT"));
	}

	@Test
	public void interstitialThreadPostsPausesAndResumes() throws Exception {
		MenuActivity activity = start(null);
		// The thread started by the activity is shut down first, so only the replacement below
		// posts to the handler.
		activity.interstitialAdThread.shutdown();
		InterstitialAdThread thread = new InterstitialAdThread(activity.handler, 0);
		activity.interstitialAdThread = thread;
		thread.start();
		// Two rounds show that after each show the resumed thread runs its timer again and posts
		// again.
		for (int post = 0; post < 2; post++) {
			// posts 999014 after its timer (0: one second) and pauses
			long end = System.currentTimeMillis() + 3000;
			// Polls without idling the main looper, so the posted message stays queued and
			// hasMessages can still see it.
			while (!thread.isPause() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue("post " + post, thread.isPause());
			assertTrue(activity.handler.hasMessages(999014));
			// paused: nothing more while the menu has not shown the interstitial
			Thread.sleep(1300);
			assertTrue(thread.isPause());
			// the menu shows it and resumes the thread
			shadowOf(Looper.getMainLooper()).idle();
			// Idling runs the handler, which consumes the queued 999014 and resumes the thread
			// before isPause is read.
			assertFalse(activity.handler.hasMessages(999014));
			assertFalse(thread.isPause());
		}
		// Stops the thread so it does not keep posting to the handler after the test.
		thread.shutdown();
	}

	@Test
	public void newMessageReachesTheBadgeWithinTheInterval() throws Exception {
		int ann = stub.addUser("ann", 1, 25);
		MenuActivity activity = start(null);
		ListView drawer = activity.findViewById(R.id.listViewDrawer);
		// About a second with the looper running and no message on the server: the chats badge
		// must stay hidden.
		pump(() -> false, 1000);
		assertNull(badge(drawer, MenuActivity.SCREEN_CHATS));
		// the same thread on a one-second interval
		activity.newMsgThread.shutdown();
		// The interval argument 1 makes the thread poll every second, well inside the 3 s wait
		// below.
		activity.newMsgThread = new NewMsgThread(activity.handler, 1);
		activity.newMsgThread.start();
		// Added only after the new thread started, so it has to be picked up by a later poll, not
		// at launch.
		stub.server().addMessage(ann, me, "hi");
		assertTrue(pump(() -> "1".equals(badge(drawer, MenuActivity.SCREEN_CHATS)), 3000));
		activity.newMsgThread.shutdown();
	}

	@Test
	public void bannerHidesOnceTheNoAdsOptionIsBought() throws Exception {
		// PaidStore with no owned SKUs grants any purchase flow; the finally block binds null
		// again so later tests see no store.
		InAppBillingService.setBoundService(new AdvantagesTest.PaidStore());
		try {
			ActivityController<MenuActivity> controller = launch("advantages");
			ViewGroup banner = controller.get().findViewById(R.id.adViewContainer);
			assertEquals(View.VISIBLE, banner.getVisibility());
			assertTrue(banner.getChildAt(0) instanceof AdView);
			// Clicking the no-ads free-period price starts a purchase flow, which PaidStore
			// completes at once.
			controller.get().findViewById(R.id.textViewMyAdvantagesOptionPubFreePeriodPrice).performClick();
			assertTrue(pump(() -> ChatApplication.getInstance().getManager().isOptionAdSubscribed(), 5000));
			// back on the menu: no banner
			controller.pause().resume();
			assertEquals(View.GONE, banner.getVisibility());
		} finally {
			InAppBillingService.setBoundService(null);
		}
	}

	/**
	 * Sets my profile state, launches the menu and checks whether the activation dialog shows
	 * within 1 s (atOnce) and within 3 s more (later). asked matches only a dialog whose message
	 * is the activation text, so a dialog shown at once still counts for later because it stays
	 * the latest. reset clears the latest dialog and finish ends this activity before the helper
	 * is called again.
	 */
	private void activationCheck(int state, boolean atOnce, boolean later) throws Exception {
		stub.server().profile(me).state = state;
		MenuActivity activity = start(null);
		String message = activity.getString(R.string.activationAccountMessage);
		BooleanSupplier asked = () -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(atOnce, pump(asked, 1000));
		// the second check waits checkStateAfterConnectionTime (2 s here)
		assertEquals(later, pump(asked, 3000));
		ShadowAlertDialog.reset();
		activity.finish();
	}

	@Test
	public void activationCheckAsksForStateBits() throws Exception {
		stub.server().checkStateAfterConnectionTime = 2;
		// With the 2 s delay: 0x200 is asked at once, 0x108 only after the delay, 0x100 and 0x008
		// never.
		activationCheck(0x200, true, true);
		activationCheck(0x108, false, true);
		activationCheck(0x100, false, false);
		activationCheck(0x008, false, false);
	}

	@Test
	public void activationCheckShutDownDuringItsDelayPostsNothing() throws Exception {
		stub.server().profile(me).state = 0x108;
		MenuActivity activity = start(null);
		// The thread object is kept because the field is read again below to shut it down and this
		// reference is joined.
		Thread check = activity.activationAccountCheckThread;
		// State 0x108 is asked only after the delay, so the check thread is parked in a timed wait
		// here.
		assertTrue(pump(() -> check.getState() == Thread.State.TIMED_WAITING, 5000));
		activity.activationAccountCheckThread.shutdown();
		// Shutting down during that wait must end the thread within 2 s and leave no 999015
		// message on the handler.
		check.join(2000);
		assertFalse(check.isAlive());
		assertFalse(activity.handler.hasMessages(999015));
	}

	@Test
	public void abuseReportNeedsTheNotRobotBox() throws Exception {
		int ann = stub.addUser("ann", 1, 25);
		StubData.Msg sent = stub.server().addMessage(ann, me, "spam");
		MenuActivity activity = start(null);
		Message message = new Message();
		message.setId(sent.id);
		// recaptchaVerification leaves this button enabled when the report is refused and disables
		// it once the report is sent.
		Button anchor = new Button(activity);

		// First attempt presses the positive button with the box unchecked: a refusal toast, the
		// anchor still enabled and no report on the server.
		activity.recaptchaVerification(anchor, null, false, false, true, message, "ann");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.reportAbuseNotVerified), ShadowToast.getTextOfLatestToast());
		assertTrue(anchor.isEnabled());
		assertTrue(stub.server().reports().isEmpty());

		// Second attempt ticks the dialog's check box and fills its text field, both found by type
		// with findView.
		activity.recaptchaVerification(anchor, null, false, false, true, message, "ann");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) findView(dialog.getWindow().getDecorView(), CheckBox.class)).setChecked(true);
		((EditText) findView(dialog.getWindow().getDecorView(), EditText.class)).setText("spam again");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The anchor is disabled as soon as the button is pressed, before the server replies, and
		// stays disabled afterwards.
		assertFalse(anchor.isEnabled());
		assertTrue(pump(() -> activity.getString(R.string.reportAbuseDone).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The stored report carries the message id and the text typed in the dialog.
		assertEquals(sent.id, stub.server().reports().get(0).messageId);
		assertEquals("spam again", stub.server().reports().get(0).text);
		assertFalse(anchor.isEnabled());
	}

	/**
	 * Depth-first search that returns the first view of the given type, the view itself included;
	 * a view that is not a group ends the loop at once, and null means none in the tree.
	 */
	private static View findView(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findView(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
