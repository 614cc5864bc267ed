/*
 * Runs the app's start chain from IntentForwardingActivity against the server that StubServerRule
 * starts, one scenario per test: automatic sign-in, deeplinks, DNS and IP blocks, country
 * redirects, location permission, activation reminders, held subscriptions and version checks.
 * setUp gives each test a network without private DNS and a granted fine-location permission,
 * which single tests then override. The helpers pump the main looper until the chain shows
 * something: next returns the next started activity that names a component, dialog the latest
 * shown alert. Outcomes are read from ChatApplication's Manager, the stored preferences and the
 * server's profile state.
 */
package com.m123.chat.android.library.activity;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.stub.StubData.Profile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start chain through IntentForwardingActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class IntentForwardingActivityTest {

	/**
	 * A fresh server for each test, so every user added through account or addUser exists only
	 * within that test.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	private Application app;

	@Before
	public void setUp() {
		// Defaults for every test; a test needing a private DNS host or a denied permission
		// changes them after this.
		app = RuntimeEnvironment.getApplication();
		AppLauncher.network(app, null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private ActivityController<IntentForwardingActivity> launch(Intent intent) {
		// setup takes the activity through create, start and resume; its network work goes on
		// through the looper, which next and dialog pump.
		return Robolectric.buildActivity(IntentForwardingActivity.class, intent).setup();
	}

	private ActivityController<IntentForwardingActivity> launch() {
		// The intent the launcher sends: MAIN with the LAUNCHER category.
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private static Intent deeplink(String query) {
		// The query carries ug, a profile id, and optionally sc, which the menu intent receives as
		// GO_TO_SCREEN.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("chatapp://open?" + query));
	}

	/** The next activity of the app started (other intents, e.g. permission requests, skipped). */
	private static Intent next(Activity activity) {
		// A one-element array lets the lambda hand the intent it found back to the method.
		Intent[] started = new Intent[1];
		assertTrue("no activity started", pump(() -> {
			// Drains every started intent; those without a component, such as a permission
			// request, are skipped.
			while ((started[0] = shadowOf(activity).getNextStartedActivity()) != null) {
				if (started[0].getComponent() != null) {
					return true;
				}
			}
			// Nothing app-bound yet: pump idles the looper again, for up to 10 s in all.
			return false;
		}, 10000));
		return started[0];
	}

	private static AlertDialog dialog() {
		// The latest alert must also be showing, so one already dismissed does not count.
		assertTrue("no dialog", pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button (its listener runs through the main looper). */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles so that the listener posted by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private int account(String login) {
		// Saves login and password "pw" as the stored account, the same password addUser gives the
		// server profile, so a launch signs in without the form.
		new AppPreferences(app).setAccount(login, "pw");
		return stub.addUser(login, 0, 30);
	}

	private Manager manager() {
		return ChatApplication.getInstance().getManager();
	}

	@Test
	public void autoSignInReachesMenu() {
		account("ann");
		Activity activity = launch().get();
		// The first screen shows the app version while the chain runs.
		assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.textAppVersion)).getText().toString());
		Intent menu = next(activity);
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// A plain launch passes no screen on to the menu.
		assertNull(menu.getStringExtra("GO_TO_SCREEN"));
		assertEquals("ann", manager().getUser().getNickname());
		assertNotNull(manager().getConfiguration());
		// Once it has handed on to the menu, the forwarding activity finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deeplinkSignsInItsUserAndPassesScreenAlsoOnNewIntent() {
		int bob = stub.addUser("bob", 0, 30), carl = stub.addUser("carl", 0, 30);
		// No stored account is needed here: the deeplink's ug alone decides who is signed in.
		ActivityController<IntentForwardingActivity> controller = launch(deeplink("ug=" + bob + "&sc=contacts"));
		Intent menu = next(controller.get());
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("contacts", menu.getStringExtra("GO_TO_SCREEN"));
		assertEquals("bob", manager().getUser().getNickname());

		// A second deeplink delivered to the same activity through onNewIntent signs in its own
		// user and passes its own screen.
		controller.newIntent(deeplink("ug=" + carl + "&sc=map"));
		assertEquals("map", next(controller.get()).getStringExtra("GO_TO_SCREEN"));
		assertEquals("carl", manager().getUser().getNickname());
	}

	@Test
	public void blacklistedPrivateDnsShowsAdBlockerAlert() {
		account("ann");
		// The private DNS host set next is on the server's blacklist, which gives the ad-blocker
		// alert.
		stub.server().dnsBlacklist.add("dns.blocker.test");
		AppLauncher.network(app, "dns.blocker.test");
		Activity activity = launch().get();
		AlertDialog alert = dialog();
		assertEquals(text(R.string.adBlockerDetectedMessage), shadowOf(alert).getMessage().toString());
		// The positive button closes the app: the activity finishes and no further activity is
		// started.
		click(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void blockedIpShowsVpnAlert() {
		account("ann");
		// Blocking the loopback address the app reaches the server from produces the VPN alert.
		stub.server().blockIp("127.0.0.1");
		Activity activity = launch().get();
		assertEquals(text(R.string.forbiddenIpAddressMessage), shadowOf(dialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void countryRuleShowsRedirectDialog() {
		// A redirect rule keyed by country code, holding the name of the other app and its store
		// link.
		stub.server().redirects.put("FR", new String[] { "Other chat", "https://store.test/other" });
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The network reports "fr" in lower case and still reaches the "FR" rule.
		shadowOf(telephony).setNetworkCountryIso("fr");
		Activity activity = launch().get();
		AlertDialog redirect = dialog();
		// The redirect message names the other app.
		assertTrue(shadowOf(redirect).getMessage().toString().contains("Other chat"));
		click(redirect, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Confirming opens the rule's store link and finishes the activity.
		assertEquals(Uri.parse("https://store.test/other"), store.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locationPermissionIsAskedAndExplainedWhenDenied() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = launch().get();
		// Waits until the activity has asked for the permission before answering it.
		assertTrue(pump(() -> shadowOf(activity).getLastRequestedPermission() != null, 10000));
		String[] fine = { Manifest.permission.ACCESS_FINE_LOCATION };
		// a first denial: Android lets the app explain and ask again
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], true);
		activity.onRequestPermissionsResult(1, fine, new int[] { PackageManager.PERMISSION_DENIED });
		// With a rationale allowed, the denial leads to the explanation dialog.
		AlertDialog explain = dialog();
		assertEquals(text(R.string.locationPermissionRequiredText), shadowOf(explain).getMessage().toString());
		click(explain, DialogInterface.BUTTON_POSITIVE);
		// Confirming the explanation asks for fine location again.
		assertEquals(fine[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(app).grantPermissions(fine);
		activity.onRequestPermissionsResult(1, fine, new int[] { PackageManager.PERMISSION_GRANTED });
		// Granting on the second request moves on to MainActivity, as no account is stored.
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void locationPermissionDeniedForGoodGoesOnWithoutLocation() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = launch().get();
		assertTrue(pump(() -> shadowOf(activity).getLastRequestedPermission() != null, 10000));
		String[] fine = { Manifest.permission.ACCESS_FINE_LOCATION };
		// denied with "don't ask again": Android would deny any new request at once
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], false);
		activity.onRequestPermissionsResult(1, fine, new int[] { PackageManager.PERMISSION_DENIED });
		// Without a rationale, the dialog shown is only acknowledged and the chain goes on to
		// MainActivity without location.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void fourthActivationReminderLogsOutToVipEntrance() {
		int ann = account("ann");
		// This reminder count on the server profile makes the chain log out instead of reaching
		// the menu.
		stub.server().profile(ann).activationReminders = -4;
		Activity activity = launch().get();
		Intent vip = next(activity);
		assertEquals(VipEntranceActivity.class.getName(), vip.getComponent().getClassName());
		// The reminder flag travels as the string "true", not a boolean extra.
		assertEquals("true", vip.getStringExtra("BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER"));
		assertEquals(text(R.string.activationAccountNotActivated), ShadowToast.getTextOfLatestToast());
		// Logging out clears both the session user and the stored login.
		assertNull(manager().getUser());
		assertNull(new AppPreferences(app).getStringPrefs(AppPreferences.PREFERENCES_LOGIN));

		Activity vipEntrance = Robolectric.buildActivity(VipEntranceActivity.class, vip).setup().get();
		assertEquals(text(R.string.vipEntranceReminderMessage),
				((TextView) vipEntrance.findViewById(R.id.textViewVipEntranceMessage)).getText().toString());
		// The sign-in button on the reminder screen leads back to the sign-in form.
		vipEntrance.findViewById(R.id.buttonVipEntranceSignIn).performClick();
		assertEquals(MainActivity.class.getName(), next(vipEntrance).getComponent().getClassName());
	}

	@Test
	public void onHoldSubscriptionShowsItsDialog() {
		Profile ann = stub.server().profile(account("ann"));
		// Two subscriptions in different states: voice_sub still counts as subscribed, tm_sub does
		// not, and the dialog's store link names tm_sub.
		ann.rtdnStates.put("voice_sub", 4);
		ann.rtdnStates.put("tm_sub", 5);
		Activity activity = launch().get();
		AlertDialog onHold = dialog();
		assertEquals(text(R.string.subscriptionOnHoldMessage), shadowOf(onHold).getMessage().toString());
		assertTrue(manager().isSubscribed("voice_sub"));
		assertFalse(manager().isSubscribed("tm_sub"));
		click(onHold, DialogInterface.BUTTON_POSITIVE);
		// Positive opens the Play subscriptions page for tm_sub with the app's package.
		assertEquals("https://play.google.com/store/account/subscriptions?sku=tm_sub&package=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Negative, clicked on the same dialog afterwards, lets the chain go on to the menu.
		click(onHold, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MenuActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void noAccountGoesToMainActivityWhereSignInKeepsTheAccount() {
		stub.addUser("dan", 0, 30);
		// With no stored account the chain ends on the sign-in form.
		Intent main = next(launch().get());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		Activity signIn = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((EditText) signIn.findViewById(R.id.editTextLogin)).setText("dan");
		((EditText) signIn.findViewById(R.id.editTextPassword)).setText("wrong");
		// A wrong password keeps the user on the form and shows the sign-in error.
		signIn.findViewById(R.id.buttonSignIn).performClick();
		TextView error = signIn.findViewById(R.id.textViewSignInError);
		assertTrue(pump(() -> error.isShown(), 10000));
		assertEquals(text(R.string.signInFailed), error.getText().toString());

		((EditText) signIn.findViewById(R.id.editTextPassword)).setText("pw");
		// With the right password the form hands on to IntentForwardingActivity, launched here
		// with that intent and followed to the menu; the login is then stored.
		assertEquals(MenuActivity.class.getName(), next(launch(formSignIn(signIn)).get()).getComponent().getClassName());
		assertEquals("dan", new AppPreferences(app).getStringPrefs(AppPreferences.PREFERENCES_LOGIN));
		assertEquals("dan", manager().getUser().getNickname());
	}

	/** Signs in with the form and returns the launcher intent it hands on to. */
	private static Intent formSignIn(Activity signIn) {
		signIn.findViewById(R.id.buttonSignIn).performClick();
		// The form does not open the menu itself; it starts the forwarding activity again.
		Intent launcher = next(signIn);
		assertEquals(IntentForwardingActivity.class.getName(), launcher.getComponent().getClassName());
		return launcher;
	}

	@Test
	public void closedProfileSigningInByTheFormIsClosed() {
		// A reminder count of 4 on the server profile makes a form sign-in end at
		// VipEntranceActivity with no user kept.
		stub.server().profile(stub.addUser("eve", 0, 30)).activationReminders = 4;
		Activity signIn = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.editTextLogin)).setText("eve");
		((EditText) signIn.findViewById(R.id.editTextPassword)).setText("pw");
		assertEquals(VipEntranceActivity.class.getName(), next(launch(formSignIn(signIn)).get()).getComponent().getClassName());
		assertNull(manager().getUser());
	}

	@Test
	public void tooOldVersionShowsUpdateDialogInsteadOfMenu() {
		account("ann");
		// Raising the server's minimum version code to 2 puts this build below it, so the update
		// dialog appears and no activity is started.
		stub.server().minVersionCode = 2;
		Activity activity = launch().get();
		assertEquals(text(R.string.versionUpdateMessage), shadowOf(dialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
