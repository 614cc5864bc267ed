/*
 * Opens MenuActivity straight on the about screen through GO_TO_SCREEN "about" after signing ann
 * in on the stub server. The tests then check the legal notice text, the ACTION_VIEW intent each
 * link starts, the hotline dialog and the native ad container. The last test binds a PaidStore
 * that owns the no-ads subscription and expects the container hidden. The bound billing service is
 * set back to null in finally, so other tests start with none.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.R;
import com.android.vending.billing.InAppBillingService;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * About screen opened from the menu: texts, links, hotline dialog, native ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private FragmentActivity activity;

	@Before
	public void signIn() {
		AppLauncher.network(app, null);
		stub.addUser("ann", 1, 30);
		assertTrue(ChatApplication.getInstance().getManager().signInUser(new AppPreferences(app), "ann", "pw").blockingGet().isSuccess());
	}

	private void openAbout() {
		// buildActivity supplies the MenuActivity component, so the intent needs only the extra;
		// idling afterwards runs the work setup posted to the main looper.
		activity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("GO_TO_SCREEN", "about")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linksOpenTheirUrls() {
		openAbout();
		assertEquals("Legal notice", ((TextView) activity.findViewById(R.id.textLegalNotice)).getText().toString());
		// Pairs of view id and expected URL resource; each click must start an ACTION_VIEW intent
		// whose data string is exactly that URL.
		int[][] links = {{R.id.textPrivacyStatement, R.string.privacyStatement_link}, {R.id.textLegalNotice, R.string.legalNotice_link},
				{R.id.textCGU, R.string.cgu_link}, {R.id.textCommunityCharter, R.string.communityCharter_link},
				{R.id.buttonFacebook, R.string.facebookLink}, {R.id.buttonTwitter, R.string.twitterLink}, {R.id.buttonInstagram, R.string.instagramLink}};
		for (int[] link : links) {
			activity.findViewById(link[0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass reads the one
			// started by its own click.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(app.getString(link[1]), intent.getDataString());
		}
	}

	@Test
	public void hotlineDialogOpensAndTheNativeAdFillsItsContainer() {
		openAbout();
		ViewGroup container = activity.findViewById(R.id.nativeAdContainer);
		assertEquals(View.VISIBLE, container.getVisibility());
		// Exactly one child: the ad placed into the container.
		assertEquals(1, container.getChildCount());

		activity.findViewById(R.id.textCustomerCareContact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The about fragment is still found by tag after the click, so the dialog opens over the
		// screen instead of replacing it.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_about"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.contactHotlineText), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void noNativeAdForANoAdsSubscriber() {
		InAppBillingService.setBoundService(new AdvantagesTest.PaidStore(app.getString(R.string.OPTIONPUB_SUBSCRIPTION_ID)));
		try {
			openAbout();
			assertEquals(View.GONE, activity.findViewById(R.id.nativeAdContainer).getVisibility());
		} finally {
			InAppBillingService.setBoundService(null);
		}
	}
}
