/*
 * Exercises the profile detail screen inside the menu activity against the stub server. setUp
 * gives ann a description, settings and two album items, then signs her in. Each test opens either
 * her own profile through the menu extra or bob's through a direct fragment transaction, and both
 * paths store the activity that the view helpers read. The tests act on views and on dialog
 * fragments found by tag, then poll with pump until the server state, a toast or the layout
 * changes. Picker results come from a small content provider that serves temporary files.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.stub.ChatStubServer;
import com.m123.chat.stub.StubData.Content;
import com.m123.chat.stub.StubData.Profile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.time.Duration;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Profile screens against the stub server: my profile in write mode, another user's in
 * read mode, the picture and album item dialogs, the album viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	/**
	 * These same bytes are stored as the data of every stub content and written into every picked
	 * file.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * ann's server-side profile. setUp changes it before sign-in, so the screen loads these values
	 * from the server.
	 */
	private Profile me;
	private Content publicPhoto;
	/**
	 * Set by openMyProfile or openOtherProfile; view, textOf, dialog and closed all read it, so
	 * one of those two must run first.
	 */
	private FragmentActivity activity;

	@Before
	public void setUp() {
		AppLauncher.network(RuntimeEnvironment.getApplication(), null);
		// datingType 2 is later shown as the serious search type and becomes 1 once fun is picked.
		// Height 170 is shown as "1.70".
		me = stub.server().profile(stub.addUser("ann", 1, 30));
		me.description = "Hello";
		me.serviceType = 2;
		me.datingSex = 1;
		me.datingType = 2;
		me.height = 170;
		// The tests' checks show that addContent's second and third arguments end up as
		// albumStatus and type: (2, 0) lands in the public photo row and (1, 1) in the private
		// video row.
		publicPhoto = stub.server().addContent(me.id, 2, 0, PNG);
		stub.server().addContent(me.id, 1, 1, PNG);
		// Signs in before any screen is built, so the profile screen finds a logged-in user when
		// it loads.
		assertTrue(manager().signInUser(new AppPreferences(RuntimeEnvironment.getApplication()), "ann", "pw").blockingGet().isSuccess());
	}

	private static Manager manager() {
		return ChatApplication.getInstance().getManager();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Wraps pump with a fixed bound of 10000 and fails the test under the given name if the
	 * condition never holds.
	 */
	private static void await(String what, BooleanSupplier done) {
		assertTrue(what, pump(done, 10000));
	}

	/** Opens my profile from the menu and waits for its detail. */
	private View openMyProfile() {
		activity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("GO_TO_SCREEN", "profile")).setup().get();
		// The description field exists only once the detail has loaded, so its presence marks the
		// end of loading.
		await("detail", () -> activity.findViewById(R.id.editTextDescription) != null);
		return activity.findViewById(R.id.detail_frame);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String textOf(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static int children(View row) {
		// A row that is not VISIBLE counts as empty, whether GONE or INVISIBLE. This lets the
		// tests compare counts without also checking visibility.
		return row.getVisibility() == View.VISIBLE ? ((ViewGroup) row).getChildCount() : 0;
	}

	/** A documents provider as the picker's answer comes from: the file's path, its type by name. */
	public static class PickedFiles extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Guesses the type from the file name, so the ".png" temp files from picked() are
			// typed from their extension.
			return URLConnection.guessContentTypeFromName(uri.getPath());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Resolves the Uri's path straight back to a file on disk and opens it read-only,
			// which is all the upload needs.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The query, insert, delete and update methods do nothing and return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture as the picker returns it: a content:// Uri of a documents provider. */
	private static Uri picked() throws IOException {
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), PNG);
		// Registers PickedFiles under the "picker.test" authority, which must match the Uri built
		// on the next line.
		Robolectric.setupContentProvider(PickedFiles.class, "picker.test");
		// Appends the file's path to the authority, so uri.getPath() in PickedFiles returns that
		// same file path.
		return Uri.parse("content://picker.test" + file.getPath());
	}

	/** My picture atop the menu's drawer: its url, or null for the avatar. */
	private Object menuPicture() {
		ListView drawer = activity.findViewById(R.id.listViewDrawer);
		// Builds the drawer's first row fresh and reads the tag of its ImageView, which holds the
		// picture url, or null for the avatar.
		return ((ImageView) drawer.getAdapter().getView(0, null, drawer)).getTag();
	}

	private void awaitToast(String text) {
		await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private <T extends DialogFragment> T dialog(String tag) {
		// Waits for the fragment to be added under its tag, then gives its view up to 2000 to
		// appear so callers can search it for buttons.
		await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		@SuppressWarnings("unchecked")
		T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
		pump(() -> fragment.getView() != null, 2000);
		return fragment;
	}

	private void closed(String tag) {
		// Tests call this before reopening a dialog with the same tag, so that dialog() cannot
		// return the instance that is closing.
		await("closed " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
	}

	/** A press of the thumbnail: long (over 500 ms) or short. */
	private static void press(View thumbnail, boolean longPress) throws InterruptedException {
		// Both events carry the same timestamp t. Only the real sleep between them separates a 600
		// ms long press from a 10 ms short one, on either side of the 500 ms limit noted above.
		long t = SystemClock.uptimeMillis();
		thumbnail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(longPress ? 600 : 10);
		thumbnail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void myProfileLoadsFromServerInWriteMode() {
		// The extra content and the refused moderation of ann set up the state that the
		// censored-picture dialog awaited below should report.
		stub.server().addContent(me.id, 0, 0, PNG);
		stub.server().moderate(me.id, false);
		openMyProfile();
		// a censored picture brings the tip
		await("tip", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(text(R.string.dialogMyProfilePictureProfileCensoredTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Ann", textOf(R.id.textViewLogin));
		assertEquals(View.VISIBLE, view(R.id.editTextDescription).getVisibility());
		assertEquals("Hello", textOf(R.id.editTextDescription));
		assertEquals(View.VISIBLE, view(R.id.buttonValidateDescription).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.buttonEditAlbumPrivate).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.buttonEditSetting).getVisibility());
		// Only the (2, 0) photo from setUp belongs in the public photo row.
		assertEquals(1, children(view(R.id.linearLayoutAlbumPhotoPublicContent)));
		// a video row holds the thumbnail and its play mark
		assertEquals(2, children(view(R.id.linearLayoutAlbumVideoPrivateContent)));
		// The public album's empty label stays hidden while that album holds an item. It reappears
		// in albumItemMovesToPrivateThenIsDeleted once the album empties.
		assertEquals(View.GONE, view(R.id.textViewAlbumPublicNr).getVisibility());
		assertTrue(textOf(R.id.textViewSettingLabel).contains(text(R.string.man)));
		assertTrue(textOf(R.id.textViewSettingLabel).contains(text(R.string.searchTypeSerious)));
		// Height 170 from setUp is expected to be formatted as "1.70" in the profileSize string.
		assertEquals(String.format(text(R.string.profileSize), "1.70"), textOf(R.id.textViewPersonalDataLabel));
	}

	@Test
	public void descriptionUpdateInvalidAndDelete() {
		openMyProfile();
		EditText description = (EditText) view(R.id.editTextDescription);
		description.setText("New words");
		view(R.id.buttonValidateDescription).performClick();
		awaitToast(text(R.string.descriptionValidate));
		assertEquals("New words", stub.server().profile(me.id).description);
		// The validate button is expected to be enabled again after a successful save, so a second
		// save can follow.
		assertTrue(view(R.id.buttonValidateDescription).isEnabled());

		description.setText("buy my spam");
		view(R.id.buttonValidateDescription).performClick();
		// The server is expected to refuse this text. The screen must show the invalid-comment
		// error, and the stored description must keep the previous value.
		await("2017", () -> view(R.id.errorUpdateDescriptionTextView).getVisibility() == View.VISIBLE);
		assertEquals(text(R.string.commentInvalid), textOf(R.id.errorUpdateDescriptionTextView));
		assertEquals("New words", stub.server().profile(me.id).description);

		// Resets the toast shadow because the next save shows the same toast text, and awaitToast
		// would otherwise match the earlier one at once.
		ShadowToast.reset();
		description.setText("");
		view(R.id.buttonValidateDescription).performClick();
		awaitToast(text(R.string.descriptionValidate));
		// Saving an emptied field clears the stored description, and the error shown earlier is
		// hidden again.
		assertNull(stub.server().profile(me.id).description);
		assertEquals(View.GONE, view(R.id.errorUpdateDescriptionTextView).getVisibility());
	}

	private void saveDescription(String description) {
		// Resets first for the same reason as in descriptionUpdateInvalidAndDelete: every save
		// shows an identical toast.
		ShadowToast.reset();
		((EditText) view(R.id.editTextDescription)).setText(description);
		view(R.id.buttonValidateDescription).performClick();
		awaitToast(text(R.string.descriptionValidate));
	}

	@Test
	public void descriptionIsComparedWithTheSavedOne() {
		// Each saveDescription waits for its toast, so a save the screen skipped would time out.
		// Going back to "Hello" after another text, and again after clearing it, shows the screen
		// compares with the last saved value rather than the first loaded one.
		openMyProfile();
		saveDescription("Other words");
		saveDescription("Hello");
		assertEquals("Hello", stub.server().profile(me.id).description);
		saveDescription("");
		saveDescription("Hello");
		assertEquals("Hello", stub.server().profile(me.id).description);
	}

	@Test
	public void profilePictureUploadThenDeleteAlsoInTheMenu() throws Exception {
		openMyProfile();
		// A null tag means the drawer shows the avatar, because ann has no profile picture yet.
		assertNull(menuPicture());
		view(R.id.imageViewProfilPictureEdit).performClick();
		DialogFragment picture = dialog("fragment_picture_profile");
		// With no picture set, the dialog is expected to hide its delete button.
		assertEquals(View.GONE, picture.getView().findViewById(R.id.buttonContentDelete).getVisibility());
		picture.getView().findViewById(R.id.buttonContentChoose).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// Delivers the picked Uri to the activity's result handling, as the system picker would,
		// which starts the upload.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked()));
		awaitToast(text(R.string.textViewImageCaptureUploaded));
		Content uploaded = stub.server().profile(me.id).picture;
		assertNotNull(uploaded);
		// A new picture is expected to wait for moderation, yet the signed-in user's content
		// already points at it.
		assertTrue(uploaded.pending);
		assertEquals(uploaded.id, manager().getUser().getContent().getId());
		// my profile loaded again: the menu shows the new picture
		closed("fragment_picture_profile");
		((MenuActivity) activity).openScreen(MenuActivity.SCREEN_MY_PROFILE);
		// The menu's tag is checked with startsWith against the user's external url, so the tag
		// may carry more after that url.
		await("menu picture", () -> menuPicture() != null && ((String) menuPicture()).startsWith(manager().getUser().getContent().getExternalUrl()));

		// Clicking the picture itself now opens the same dialog, this time with delete shown
		// because a picture exists.
		view(R.id.imageViewProfil).performClick();
		DialogFragment again = dialog("fragment_picture_profile");
		View delete = again.getView().findViewById(R.id.buttonContentDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// the profile screen's receiver clears the picture of my user
		await("deleted", () -> stub.server().profile(me.id).picture == null && manager().getUser().getContent() == null);
		assertNull(menuPicture());
	}

	@Test
	public void albumUploadReachesServer() throws Exception {
		openMyProfile();
		// The private-album button uploads into the private album, which the albumStatus of 1
		// below confirms.
		view(R.id.buttonEditAlbumPrivate).performClick();
		DialogFragment upload = dialog("fragment_picture_profile");
		upload.getView().findViewById(R.id.buttonContentChoose).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("*/*", picker.getType());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked()));
		awaitToast(text(R.string.textViewImageCaptureUploaded));
		// Index 2 is the third album entry, after the two that setUp added.
		Content added = stub.server().profile(me.id).album.get(2);
		assertEquals(1, added.albumStatus);
		assertEquals(0, added.type);
		// The manager is also expected to record the upload in its list of uploaded contents.
		assertEquals(added.id, manager().getContentsUploaded().get(0).getId());
	}

	@Test
	public void albumItemMovesToPrivateThenIsDeleted() throws Exception {
		openMyProfile();
		// A long press on the public photo thumbnail opens the album item dialog; option 2 moves
		// the item and option 3 deletes it.
		press(((ViewGroup) view(R.id.linearLayoutAlbumPhotoPublicContent)).getChildAt(0), true);
		DialogFragment item = dialog("fragment_contentalbum");
		assertEquals(text(R.string.textViewMoveContentInPrivateAlbum), ((TextView) item.getView().findViewById(R.id.textViewContentAlbumDialog2)).getText().toString());
		item.getView().findViewById(R.id.relativeLayoutContentAlbumDialog2).performClick();
		// Moving the item sets its albumStatus to 1, as for the private upload, and the photo
		// leaves the public row.
		await("moved", () -> children(view(R.id.linearLayoutAlbumPhotoPrivateContent)) == 1);
		assertEquals(1, stub.server().profile(me.id).album.get(0).albumStatus);
		assertEquals(0, children(view(R.id.linearLayoutAlbumPhotoPublicContent)));
		assertEquals(View.VISIBLE, view(R.id.textViewAlbumPublicNr).getVisibility());

		closed("fragment_contentalbum");
		// The moved photo is now found in the private photo row. Its dialog offers the move back
		// to public, and option 3 asks for confirmation before deleting.
		press(((ViewGroup) view(R.id.linearLayoutAlbumPhotoPrivateContent)).getChildAt(0), true);
		DialogFragment privateItem = dialog("fragment_contentalbum");
		assertEquals(text(R.string.textViewMoveContentInPublicAlbum), ((TextView) privateItem.getView().findViewById(R.id.textViewContentAlbumDialog2)).getText().toString());
		privateItem.getView().findViewById(R.id.relativeLayoutContentAlbumDialog3).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.textViewContentPhotoAlbumDeleteConfirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> children(view(R.id.linearLayoutAlbumPhotoPrivateContent)) == 0);
		// Only the private video (type 1) from setUp remains after the delete.
		assertEquals(1, stub.server().profile(me.id).album.size());
		assertEquals(1, stub.server().profile(me.id).album.get(0).type);
	}

	@Test
	public void albumPhotoBecomesProfilePictureOnceInModeration() throws Exception {
		openMyProfile();
		View thumbnail = ((ViewGroup) view(R.id.linearLayoutAlbumPhotoPublicContent)).getChildAt(0);
		press(thumbnail, true);
		DialogFragment item = dialog("fragment_contentalbum");
		// Option 1 makes the album photo the profile picture. The first request succeeds and
		// leaves a picture pending moderation.
		item.getView().findViewById(R.id.relativeLayoutContentAlbumDialog1).performClick();
		awaitToast(text(R.string.textViewImageCaptureUploaded));
		Content picture = stub.server().profile(me.id).picture;
		assertTrue(picture.pending);
		assertEquals(picture.id, manager().getUser().getContent().getId());

		closed("fragment_contentalbum");
		press(thumbnail, true);
		DialogFragment again = dialog("fragment_contentalbum");
		again.getView().findViewById(R.id.relativeLayoutContentAlbumDialog1).performClick();
		// A second request while that picture is pending is refused with the moderation toast. The
		// stored picture stays the same and the item dialog stays open.
		awaitToast(text(R.string.uploadPictureAlreadyModeration));
		assertEquals(picture.id, stub.server().profile(me.id).picture.id);
		assertNotNull(again.getDialog());
	}

	@Test
	public void albumItemMoveAndDeleteFailuresAreShown() throws Exception {
		openMyProfile();
		press(((ViewGroup) view(R.id.linearLayoutAlbumPhotoPublicContent)).getChildAt(0), true);
		DialogFragment item = dialog("fragment_contentalbum");
		View move = item.getView().findViewById(R.id.relativeLayoutContentAlbumDialog2);
		// Points every later request at a closed port on the loopback address, so the move and the
		// delete below both fail with the HTTP failure toast.
		Constants.SERVER_URL = "http://127.0.0.1:1/";
		move.performClick();
		awaitToast(text(R.string.httpFailure));
		// After a failure the move option must be enabled again so the user can retry.
		assertTrue(move.isEnabled());

		ShadowToast.reset();
		item.getView().findViewById(R.id.relativeLayoutContentAlbumDialog3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(text(R.string.httpFailure));
		assertTrue(move.isEnabled());
		// Neither failed request changed the server's album or the public row on screen.
		assertEquals(2, stub.server().profile(me.id).album.size());
		assertEquals(1, children(view(R.id.linearLayoutAlbumPhotoPublicContent)));
	}

	@Test
	public void albumPhotoAnswerIsShownOnceTheItemDialogIsClosed() throws Exception {
		CountDownLatch closedFirst = new CountDownLatch(1);
		// This handler blocks the profile-picture answer until the item dialog is closed, waiting
		// at most 10 seconds, and then answers with the in-moderation failure.
		stub.server().register("content/album/profilepicture", c -> {
			closedFirst.await(10, TimeUnit.SECONDS);
			throw new ChatStubServer.Fail(ChatStubServer.IN_MODERATION);
		});
		openMyProfile();
		press(((ViewGroup) view(R.id.linearLayoutAlbumPhotoPublicContent)).getChildAt(0), true);
		DialogFragment item = dialog("fragment_contentalbum");
		item.getView().findViewById(R.id.relativeLayoutContentAlbumDialog1).performClick();
		// Cancels the dialog while the request is still blocked. Only after the close is confirmed
		// does the latch release the answer, so the toast is expected to show even though its
		// dialog is gone.
		item.getDialog().cancel();
		closed("fragment_contentalbum");
		closedFirst.countDown();
		awaitToast(text(R.string.uploadPictureAlreadyModeration));
	}

	@Test
	public void preferencesAndPersonalDataDialogsSaveOnServer() {
		openMyProfile();
		view(R.id.buttonEditPersonalData).performClick();
		DialogFragment data = dialog("fragment_setting");
		// The personal data dialog is expected to be prefilled with the height of 170 set in
		// setUp.
		assertEquals("170", ((EditText) data.getView().findViewById(R.id.editTextHeight)).getText().toString());
		((EditText) data.getView().findViewById(R.id.editTextWeight)).setText("60");
		data.getView().findViewById(R.id.buttonSave).performClick();
		// The personal data label is expected to end with the new weight once the save completes,
		// and the server then stores 60.
		await("personal data", () -> textOf(R.id.textViewPersonalDataLabel).endsWith(String.format(text(R.string.profileWeight), "60")));
		assertEquals(Integer.valueOf(60), stub.server().profile(me.id).weight);

		closed("fragment_setting");
		view(R.id.buttonEditSetting).performClick();
		DialogFragment setting = dialog("fragment_setting");
		// datingType 2 from setUp checks the serious button. Picking fun is expected to store
		// datingType 1.
		assertEquals(R.id.radioButtonTypeSerious, ((RadioGroup) setting.getView().findViewById(R.id.radioGroupDatingType)).getCheckedRadioButtonId());
		((RadioGroup) setting.getView().findViewById(R.id.radioGroupDatingType)).check(R.id.radioButtonTypeFun);
		setting.getView().findViewById(R.id.buttonSave).performClick();
		await("preferences", () -> textOf(R.id.textViewSettingLabel).contains(text(R.string.searchTypeFun)));
		assertEquals(1, stub.server().profile(me.id).datingType);
	}

	@Test
	public void albumHelpDialogsOpenOneAtATime() {
		openMyProfile();
		view(R.id.buttonAlbumPublicHelp).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.dialogHelpAlbumPublicTitle), shadowOf(help).getTitle().toString());
		assertEquals(text(R.string.dialogHelpAlbumPublicMsg), shadowOf(help).getMessage().toString());
		view(R.id.buttonAlbumPrivateHelp).performClick();
		// While the public help dialog is open, the private help button shows no second dialog, so
		// the latest dialog is still the first one.
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so that the first dialog's dismissal is complete before
		// the private help button is pressed again.
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.buttonAlbumPrivateHelp).performClick();
		assertEquals(text(R.string.dialogHelpAlbumPrivateMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Shows bob's profile as the chat does (read mode) in the menu's content frame. */
	private void openOtherProfile(Profile bob) throws Exception {
		User user = new User();
		user.setId(bob.id);
		// Loads bob's data through the manager before the screen opens, so the fragment gets a
		// complete user.
		User loaded = manager().getUserData(user);
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, ProfileDetailFragment.newInstance(loaded, 0, false)).commitNow();
	}

	@Test
	public void otherUserProfileInReadMode() throws Exception {
		Profile bob = stub.server().profile(stub.addUser("bob", 0, 35));
		bob.description = "Cyclist";
		bob.weight = 80;
		stub.server().addContent(bob.id, 2, 0, PNG);
		// (1, 0) gives bob a private photo, which read mode must not show.
		stub.server().addContent(bob.id, 1, 0, PNG);
		openOtherProfile(bob);
		assertEquals(View.VISIBLE, view(R.id.textViewDescription).getVisibility());
		assertEquals("Cyclist", textOf(R.id.textViewDescription));
		assertEquals(View.GONE, view(R.id.editTextDescription).getVisibility());
		assertEquals(View.GONE, view(R.id.buttonEditSetting).getVisibility());
		// In read mode the private album section is hidden, so its photo row counts as empty.
		assertEquals(View.GONE, view(R.id.relativeLayoutAlbumPrivate).getVisibility());
		assertEquals(1, children(view(R.id.linearLayoutAlbumPhotoPublicContent)));
		assertEquals(0, children(view(R.id.linearLayoutAlbumPhotoPrivateContent)));
		assertEquals(String.format(text(R.string.profileWeight), "80"), textOf(R.id.textViewPersonalDataLabel));
	}

	@Test
	public void otherUserWithAPositionGetsAMap() throws Exception {
		Profile bob = stub.server().profile(stub.addUser("bob", 0, 35));
		bob.latitude = "45.76";
		bob.longitude = "4.83";
		openOtherProfile(bob);
		assertEquals(View.VISIBLE, view(R.id.relativeLayoutMap).getVisibility());
		// With a position set, the map section is visible and the no-location label is hidden.
		assertEquals(View.GONE, view(R.id.textViewLocationNr).getVisibility());
		// the map is placed a second later (Robolectric has no map service: it never draws)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// After that second passes, the profile fragment is expected to hold a map fragment in its
		// map frame.
		assertTrue(profile.getChildFragmentManager().findFragmentById(R.id.frameLayoutMap) instanceof SupportMapFragment);
	}

	@Test
	public void albumViewerShowsPhotoAndVideoPages() throws Exception {
		Profile bob = stub.server().profile(stub.addUser("bob", 0, 35));
		// bob gets a public video (2, 1) and a public photo (2, 0).
		stub.server().addContent(bob.id, 2, 1, PNG);
		stub.server().addContent(bob.id, 2, 0, PNG);
		openOtherProfile(bob);
		((ViewGroup) view(R.id.linearLayoutAlbumVideoPublicContent)).getChildAt(0).performClick();
		DialogFragment viewer = dialog("fragment_album");
		ViewPager pager = viewer.getView().findViewById(R.id.viewPagerAlbum);
		// Opened from the video row, the viewer holds one page although bob has two public
		// contents, so its title reads 1/1.
		assertEquals("bob  1/1", ((TextView) viewer.getView().findViewById(R.id.textViewAlbumTitle)).getText().toString());
		View video = page(viewer, 0);
		assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewVideoPlay).getVisibility());
		video.findViewById(R.id.imageViewVideoPlay).performClick();
		// Pressing the play mark is expected to show the VideoView on the same page.
		assertEquals(View.VISIBLE, video.findViewById(R.id.videoViewVideo).getVisibility());
		assertEquals(1, pager.getAdapter().getCount());

		// The viewer is dismissed before the photo row is clicked, so the second viewer is a new
		// instance under the same tag.
		viewer.dismiss();
		((ViewGroup) view(R.id.linearLayoutAlbumPhotoPublicContent)).getChildAt(0).performClick();
		DialogFragment photos = dialog("fragment_album");
		assertEquals(View.GONE, page(photos, 0).findViewById(R.id.imageViewVideoPlay).getVisibility());
		assertEquals(View.VISIBLE, page(photos, 0).findViewById(R.id.imageViewPhoto).getVisibility());
	}

	/** The view of the viewer's page at a position. */
	private static View page(DialogFragment viewer, int position) {
		ViewPager pager = viewer.getView().findViewById(R.id.viewPagerAlbum);
		// Jumps to the page without smooth scrolling. The pump with a condition that never holds
		// only lets queued work run for 100 before the pages are searched.
		pager.setCurrentItem(position, false);
		pump(() -> false, 100);
		// Returns the first resumed child fragment that has a view, which relies on the viewer's
		// pages being child fragments of the dialog.
		for (Fragment f : viewer.getChildFragmentManager().getFragments()) {
			if (f.isResumed() && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page");
	}

	@Test
	public void censoredTipAfterMyProfileWasLeftIsDropped() {
		CountDownLatch left = new CountDownLatch(1);
		// the censor check answers "censored" once the user is on another screen
		stub.server().register("isprofilepicturecensored", c -> {
			// Holds the censor check's answer until the latch is released, then answers that the
			// picture is censored.
			stub.holdUntil(left);
			return new ChatStubServer.Xml().el("value", true);
		});
		openMyProfile();
		((MenuActivity) activity).goToMyAdvantages();
		await("advantages", () -> view(R.id.textViewMyAdvantagesPremiumPackPrice) != null);
		// The answer is released only once the advantages screen is showing. The 1000 pump gives
		// it time to arrive, and no dialog may have been raised.
		left.countDown();
		pump(() -> false, 1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
