/*
 * Robolectric tests of MenuActivity's contact lists and chat pages against a stub chat server.
 * setUp creates four profiles, makes bob and carl ann's buddies, puts dave on her blocked list and
 * signs ann in. Each test then builds the activity on the screen chosen by the GO_TO_SCREEN extra.
 * Tests act through touch events, clicks, long clicks and dialogs, and use await to poll both the
 * views and the server's records (buddies, blocked, messages, reports). Some register handlers
 * that hold a server reply on a CountDownLatch, so the reply arrives after the list was reloaded,
 * left or garbage-collected.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.stub.ChatStubServer;
import com.m123.chat.stub.StubData.Msg;
import com.m123.chat.stub.StubData.Profile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Contacts and chat against the stub server: ann has the buddies bob and carl (bob first,
 * no message yet) and has blocked dave.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsChatTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Server-side records; tests read their buddies, blocked and album lists directly to see what
	 * the app's requests changed.
	 */
	private Profile ann, bob, carl, dave;
	/**
	 * Replaced on each open; cast to MenuActivity where that class's methods are needed.
	 */
	private FragmentActivity activity;

	@Before
	public void setUp() {
		AppLauncher.network(RuntimeEnvironment.getApplication(), null);
		ann = stub.server().profile(stub.addUser("ann", 1, 30));
		bob = stub.server().profile(stub.addUser("bob", 0, 31));
		carl = stub.server().profile(stub.addUser("carl", 0, 45));
		dave = stub.server().profile(stub.addUser("dave", 0, 28));
		stub.server().addBuddy(ann.id, bob.id);
		stub.server().addBuddy(ann.id, carl.id);
		// Dave is blocked by editing the record directly, without any request.
		ann.blocked.add(dave.id);
		// Sign-in completes before any activity is built.
		assertTrue(ChatApplication.getInstance().getManager().signInUser(new AppPreferences(RuntimeEnvironment.getApplication()), "ann", "pw").blockingGet().isSuccess());
	}

	private static void await(String what, BooleanSupplier done) {
		// what names the condition in the failure message; 10000 is the limit handed to pump.
		assertTrue(what, pump(done, 10000));
	}

	/** Opens a screen of the menu and waits for its list of contacts. */
	private ListView open(String screen, int rows) {
		// Each call builds a new activity, so a second open in one test works on a fresh screen.
		activity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("GO_TO_SCREEN", screen)).setup().get();
		ListView list = activity.findViewById(R.id.listViewContact);
		// Both the adapter count and the laid-out child count must match, so getChildAt works on
		// the returned list.
		await(screen + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void longPress(ListView list, int position) {
		// Calls the listener directly with the position also used as the id, which selects the
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	@Test
	public void listsBuddiesAndBlocked() {
		ListView list = open("contacts", 2);
		// Registered as bob, shown capitalized.
		assertEquals("Bob", text(list.getChildAt(0), R.id.textViewLogin));
		// The age 45 from setUp is shown as "45 years".
		assertEquals("45 years", text(list.getChildAt(1), R.id.textViewAgeCountry));
		list = open("blocked", 1);
		assertEquals("Dave", text(list.getChildAt(0), R.id.textViewLogin));
	}

	@Test
	public void longPressSelectionDeletesOnServer() {
		ListView list = open("contacts", 2);
		longPress(list, 0);
		// Long-pressing both rows selects them, as the count text then says.
		longPress(list, 1);
		assertEquals("2 selected", ((TextView) activity.findViewById(R.id.textViewCount)).getText().toString());
		activity.findViewById(R.id.buttonDelete).performClick();
		// Waits for the server change and for the empty-list text, since the list reloads after
		// the delete.
		await("no buddy left", () -> ann.buddies.isEmpty() && activity.findViewById(R.id.textViewNoContact).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.contactNoBuddy), ((TextView) activity.findViewById(R.id.textViewNoContact)).getText().toString());
		// With nothing left selected, the delete bar is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutDelete).getVisibility());
	}

	@Test
	public void swipeThenDeleteRemovesOnServer() {
		ListView list = open("contacts", 2);
		swipe(list, 1);
		View swiped = list.getChildAt(1);
		assertEquals(View.VISIBLE, swiped.findViewById(R.id.buttonDelete).getVisibility());
		swiped.findViewById(R.id.buttonDelete).performClick();
		// Only carl is gone, on the server and in the adapter.
		await("carl removed", () -> !ann.buddies.contains(carl.id) && list.getAdapter().getCount() == 1);
		assertTrue(ann.buddies.contains(bob.id));
	}

	@Test
	public void recycledRowsTakeTheLongClickAndTheSwipeLook() {
		ListView list = open("contacts", 2);
		swipe(list, 1);
		// A DOWN then CANCEL on row 0 is a touch that never swipes, followed by a long press of
		// that row.
		float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 300, y, 0));
		longPress(list, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View selected = list.getChildAt(0), swiped = list.getChildAt(1);
		assertEquals(View.VISIBLE, swiped.findViewById(R.id.buttonDelete).getVisibility());

		// Rebinding position 0 into the swiped row's view must drop the swipe look: delete button
		// hidden and margin back to 0.
		View longClick = list.getAdapter().getView(0, swiped, list);
		assertEquals(View.GONE, longClick.findViewById(R.id.buttonDelete).getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) longClick.findViewById(R.id.linearLayoutItem).getLayoutParams()).leftMargin);
		// Rebinding position 1 into the long-pressed row's view must give a white background.
		View swipe = list.getAdapter().getView(1, selected, list);
		assertEquals(Color.WHITE, ((ColorDrawable) swipe.findViewById(R.id.linearLayoutItem).getBackground()).getColor());
	}

	@Test
	public void unblockSendsTheAutomaticMessage() {
		ListView list = open("blocked", 1);
		longPress(list, 0);
		activity.findViewById(R.id.buttonDelete).performClick();
		// Unblocking empties ann's blocked list and produces exactly one message.
		await("auto message", () -> ann.blocked.isEmpty() && stub.server().messages().size() == 1);
		Msg msg = stub.server().messages().get(0);
		assertTrue(msg.auto);
		assertEquals(dave.id, msg.toId);
		// The message carries ann's name between the (b) markers and the app name.
		assertTrue(msg.text, msg.text.contains("(b)Ann(/b)") && msg.text.contains(activity.getString(R.string.app_name)));
	}

	/** Swipes the row at this position to the left, as a finger does, and lets it settle. */
	private static void swipe(ListView list, int position) {
		// DOWN at x 300, MOVE to 200 and UP at 60 within 100 ms: a 240 px leftward drag; the one
		// looper second lets the row settle.
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a contact row and returns the chat page shown. */
	private ChatFragment openChat(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		// The pager, the current page and that page's view all appear asynchronously after the
		// tap.
		await("chat", () -> activity.findViewById(R.id.viewPagerChat) != null && page() != null && page().getView() != null);
		return page();
	}

	private ChatFragment page() {
		ViewPager pager = activity.findViewById(R.id.viewPagerChat);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatPagerFragment) {
				for (Fragment p : f.getChildFragmentManager().getFragments()) {
					// A page is matched by its POSITION argument against the pager's current item;
					// null until it exists, which await relies on.
					if (p instanceof ChatFragment && p.getArguments().getInt("POSITION") == pager.getCurrentItem()) {
						return (ChatFragment) p;
					}
				}
			}
		}
		return null;
	}

	/** Opens carl's chat (with his messages shown) and waits for count messages in it. */
	private ListView openCarlMessages(int count) {
		// Carl is row 1, after bob.
		ChatFragment page = openChat(open("contacts", 2), 1);
		assertEquals("Carl", text(page.getView(), R.id.textViewChatPseudo));
		// The chat opens on the profile panel (see tappedContactOpensItsChat); this button brings
		// the message list into view.
		page.getView().findViewById(R.id.buttonChatProfile).performClick();
		ListView messages = page.getView().findViewById(R.id.listViewMessages);
		await("messages", () -> messages.getAdapter().getCount() == count && messages.getChildCount() == count);
		return messages;
	}

	@Test
	public void tappedContactOpensItsChat() {
		ChatFragment page = openChat(open("contacts", 2), 1);
		// The pager shows the tapped position.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPagerChat)).getCurrentItem());
		assertEquals("Carl", text(page.getView(), R.id.textViewChatPseudo));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.frameLayoutChatProfile).getVisibility());
	}

	@Test
	public void receivedMessageIsMarkedReadAndTheMenuCountFollows() {
		Msg msg = stub.server().addMessage(carl.id, ann.id, "hi ann");
		ListView messages = openCarlMessages(1);
		assertEquals("hi ann", text(messages.getChildAt(0), R.id.textViewMessageLeft));
		// Opening the chat sets the read flag of carl's message on the server.
		await("read on server", () -> msg.read);
		ListView drawer = activity.findViewById(R.id.listViewDrawer);
		// The drawer row for chats sits at SCREEN_CHATS after the header rows; a fresh getView
		// with no recycled view reflects the current count.
		await("no new message", () -> drawer.getAdapter().getView(MenuActivity.SCREEN_CHATS + drawer.getHeaderViewsCount(), null, drawer).findViewById(R.id.textViewBadge).getVisibility() != View.VISIBLE);
	}

	@Test
	public void reportAbuseReachesTheServer() {
		Msg msg = stub.server().addMessage(carl.id, ann.id, "rude words");
		ListView messages = openCarlMessages(1);
		messages.getChildAt(0).findViewById(R.id.buttonWarning).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The report form is the first child of the dialog's custom view: text field first,
		// checkbox second.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("insults");
		((CheckBox) form.getChildAt(1)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("report", () -> stub.server().reports().size() == 1);
		// The report names the message it was opened from.
		assertEquals(msg.id, stub.server().reports().get(0).messageId);
		assertEquals("insults", stub.server().reports().get(0).text);
	}

	@Test
	public void sentMessageShowsInTheListWithAnOffer() {
		stub.server().addMessage(carl.id, ann.id, "hi ann");
		ListView messages = openCarlMessages(1);
		View page = page().getView();
		((EditText) page.findViewById(R.id.editTextMessage)).setText("hello carl");
		page.findViewById(R.id.buttonSend).performClick();
		// Three rows: carl's message, the sent one and the offer row added after it.
		await("sent, then the priority offer", () -> messages.getChildCount() == 3);
		assertEquals("hello carl", text(messages.getChildAt(1), R.id.textViewMessageRight));
		messages.getChildAt(2).findViewById(R.id.relativeLayoutMessagePromo).performClick();
		await("offer", () -> activity.getSupportFragmentManager().findFragmentByTag("advantages_dialog") != null);
		// Index 1 on the server, since carl's message is index 0.
		Msg sent = stub.server().messages().get(1);
		assertEquals(ann.id, sent.fromId);
		assertEquals(carl.id, sent.toId);
		assertEquals("hello carl", sent.text);
	}

	@Test
	public void automaticMessageInARecycledOfferRowOpensNoOffer() {
		// An automatic message whose text holds (b) markers.
		stub.server().addMessage(carl.id, ann.id, "(b)Carl(/b) unblocked you").auto = true;
		ListView messages = openCarlMessages(1);
		View page = page().getView();
		((EditText) page.findViewById(R.id.editTextMessage)).setText("hello carl");
		page.findViewById(R.id.buttonSend).performClick();
		await("sent, then the priority offer", () -> messages.getChildCount() == 3);
		// The offer row's view is recycled for position 0; the automatic message must drop the
		// offer background and its click handler.
		View row = messages.getAdapter().getView(0, messages.getChildAt(2), messages);
		// The markers are removed from the shown text.
		assertEquals("Carl unblocked you", text(row, R.id.textViewMessagePromo));
		assertEquals(null, row.findViewById(R.id.relativeLayoutMessagePromo).getBackground());
		row.findViewById(R.id.relativeLayoutMessagePromo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("advantages_dialog"));
	}

	/** Carl sends a content of a type (0 photo, 2 voice): the row of his chat showing it. */
	private View contentRow(int type) {
		// Attaches a one-byte content of this type to an empty message from carl.
		stub.server().addMessage(carl.id, ann.id, "").content = stub.server().addContent(carl.id, 2, type, new byte[] {1});
		return openCarlMessages(1).getChildAt(0);
	}

	private DialogFragment dialog(String tag) {
		// Waits for the dialog fragment and its view, since both are created asynchronously.
		await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void voiceMessageRowOpensItsPlayer() {
		View row = contentRow(2);
		// Robolectric's player knows no media: the first play fails
		row.findViewById(R.id.imageViewPLayTableRowMessageLeft).performClick();
		// The first play was started by the row tap itself, before the button is read.
		Button play = dialog("fragment_voicemessage").getView().findViewById(R.id.buttonVoicePlay);
		assertEquals(activity.getString(R.string.voiceMessageError), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.voiceMessagePlay), play.getText().toString());
		// a 3 s message: it plays, then ends
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the app creates, and gives any source a 3000 ms length so the second
		// play succeeds.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player[0].isPlaying());
		// The content is served from carl's album by id at the server's base URL.
		String url = stub.server().getBaseUrl() + "content/get?id=" + carl.album.get(0).id;
		assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
		assertEquals(activity.getString(R.string.voiceMessageStop), play.getText().toString());
		// Four seconds pass the 3 s length, so playback completes and the button goes back to
		// Play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(activity.getString(R.string.voiceMessagePlay), play.getText().toString());
	}

	@Test
	public void contentThumbnailOpensTheViewer() {
		contentRow(0).findViewById(R.id.imageViewMessageLeft).performClick();
		View viewer = dialog("fragment_album").getView();
		// The viewer title is the login, two spaces, then index/count.
		assertEquals("carl  1/1", text(viewer, R.id.textViewAlbumTitle));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPagerAlbum)).getAdapter().getCount());
	}

	@Test
	public void tapWhileTheListReloadsOpensTheTappedChat() throws InterruptedException {
		ListView list = open("contacts", 2);
		CountDownLatch reply = new CountDownLatch(1);
		// the reload finds no buddy left; it gets its answer once the broadcast has been handled
		stub.server().register("buddies/get", c -> {
			stub.holdUntil(reply);
			return new ChatStubServer.Xml();
		});
		activity.sendBroadcast(new Intent("com.m123.chat.android.library.RemoveContactEvent"));
		// Runs the broadcast, which starts the held reload.
		shadowOf(Looper.getMainLooper()).idle();
		reply.countDown();
		// the reload ends in the background while the two rows are still shown
		Thread.sleep(1000);
		ChatFragment page = openChat(list, 1);
		assertEquals("Carl", text(page.getView(), R.id.textViewChatPseudo));
		// The empty reload shows the no-contact text, yet the tap still opened the tapped
		// contact's chat.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoContact).getVisibility());
	}

	@Test
	public void removalReplyAfterTheListWasLeftAndCollectedIsDropped() throws InterruptedException {
		CountDownLatch reply = new CountDownLatch(1);
		// the removal is answered once the user has left the list and it was collected
		stub.server().register("buddy/remove", c -> {
			stub.holdUntil(reply);
			return new ChatStubServer.Xml();
		});
		longPress(open("contacts", 2), 0);
		activity.findViewById(R.id.buttonDelete).performClick();
		// Held weakly, so the reference does not keep the contacts fragment alive.
		WeakReference<Fragment> contacts = new WeakReference<>(activity.getSupportFragmentManager().findFragmentByTag("contacts"));
		((MenuActivity) activity).goToMyAdvantages();
		await("advantages", () -> activity.findViewById(R.id.textViewMyAdvantagesPremiumPackPrice) != null);
		// Up to 50 rounds of gc with 20 ms pauses until the fragment has been collected.
		for (int i = 0; i < 50 && contacts.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(contacts.get());
		reply.countDown();
		// pump with a condition that never holds just lets the released reply arrive for one
		// second; its result is ignored.
		pump(() -> false, 1000);
	}

	@Test
	public void unblockAnsweredAfterTheListWasLeftStillSendsTheAutomaticMessage() {
		CountDownLatch reply = new CountDownLatch(1);
		// the unblock is answered once the user has gone to another screen
		stub.server().register("blacklist/remove", c -> {
			stub.holdUntil(reply);
			return new ChatStubServer.Xml();
		});
		longPress(open("blocked", 1), 0);
		activity.findViewById(R.id.buttonDelete).performClick();
		((MenuActivity) activity).goToMyAdvantages();
		await("advantages", () -> activity.findViewById(R.id.textViewMyAdvantagesPremiumPackPrice) != null);
		reply.countDown();
		// The automatic message is still sent after the blocked list was left.
		await("auto message", () -> stub.server().messages().size() == 1);
		assertEquals(dave.id, stub.server().messages().get(0).toId);
	}
}
