/*
 * Signs ann in against the stub server and drives the my-advantages screen of MenuActivity, its
 * promo, unsubscribe and voice credit dialogs, the advantages list and InAppBillingUtils.
 * Purchases go through InAppBillingService: the default bound service answers unpaid, and tests
 * that need owned subscriptions bind PaidStore, which tearDown unbinds after every test. Prices
 * come from the server's billing products, with the voice option seeded in setUp, and voice credit
 * from a voice account added on the server. Waits use AppLauncher.pump with up to 10 s, since
 * replies arrive from worker threads.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.AppLauncher.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.m123.chat.android.library.AppLauncher;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.StubServerRule;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.MyAdvantagesDialogFragment;
import com.m123.chat.android.library.fragment.dialog.VoiceCreditDialogFragment;
import com.m123.chat.android.library.inappbilling.IabHelper;
import com.m123.chat.android.library.utils.InAppBillingUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Advantages against the stub server: my advantages, the promo, unsubscribe and voice
 * credit dialogs, the advantages list, InAppBillingUtils. The store stand-in answers unpaid; some
 * tests set it paid with {@link PaidStore}, which lies here only.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvantagesTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private int me;
	/**
	 * Set by openMyAdvantages; view, textOf and fragment read it, so a test must call that first.
	 */
	private MenuActivity activity;

	/** The store stand-in set paid (tests only): the user owns {@link #owned}, a purchase flow buys. */
	public static class PaidStore extends InAppBillingService {
		/**
		 * A linked set keeps SKUs in the order given to getPurchases and drops duplicates.
		 */
		final Set<String> owned = new LinkedHashSet<String>();

		public PaidStore(String... owned) {
			this.owned.addAll(Arrays.asList(owned));
		}

		/**
		 * The token is "token-" plus the SKU, which tests compare against in getTokenBySku and
		 * getNewCredit.
		 */
		static String purchaseData(String sku) throws JSONException {
			return new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).toString();
		}

		@Override
		public List<String> getPurchases() throws JSONException {
			List<String> purchases = new ArrayList<String>();
			for (String sku : owned) {
				purchases.add(purchaseData(sku));
			}
			return purchases;
		}

		@Override
		public void startPurchaseFlow(Activity activity, String sku, PurchaseFlowListener listener) throws JSONException {
			owned.add(sku);
			listener.onPurchaseFlowResult(Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
					.putExtra(INAPP_PURCHASE_DATA, purchaseData(sku)));
		}
	}

	@Before
	public void setUp() {
		AppLauncher.network(RuntimeEnvironment.getApplication(), null);
		me = stub.addUser("ann", 1, 30);
		// The voice option is priced "5,49 €", which the screen shows as "5,49 € a month" with no
		// free-period text.
		stub.server().billingProducts.put(text(R.string.OPTIONVOICE_SUBSCRIPTION_ID), new Object[] {"5,49 €", 0});
		assertTrue(manager().signInUser(new AppPreferences(RuntimeEnvironment.getApplication()), "ann", "pw").blockingGet().isSuccess());
	}

	@After
	public void tearDown() {
		InAppBillingService.setBoundService(null);
	}

	private static Manager manager() {
		return ChatApplication.getInstance().getManager();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Fails with the label what when the condition is not met within 10 s.
	 */
	private static void await(String what, java.util.function.BooleanSupplier done) {
		assertTrue(what, pump(done, 10000));
	}

	private void openMyAdvantages() {
		activity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("GO_TO_SCREEN", "advantages")).setup().get();
		// The premium price view exists once the advantages screen has its view, so its presence
		// marks the screen as ready.
		await("my advantages", () -> activity.findViewById(R.id.textViewMyAdvantagesPremiumPackPrice) != null);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String textOf(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private Fragment fragment(String tag) {
		// Waits up to 10 s for the tag, then up to 2 s for the view; the second wait is not
		// asserted, so a missing view shows up as a null later.
		await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		pump(() -> fragment.getView() != null, 2000);
		return fragment;
	}

	private void addVoiceAccount(int credit) {
		// Credit is in seconds, as the tests show: 9000 displays 150 min, 3600 displays 60 min and
		// 750 displays 12 min.
		stub.server().addVoiceAccount(Constants.VOICE_PROVIDER_LOGIN, Constants.VOICE_PROVIDER_PASSWORD, Integer.toString(me), null, credit);
	}

	@Test
	public void myAdvantagesShowsConfigurationPricesAndNothingSubscribed() {
		openMyAdvantages();
		// With nothing subscribed the plain premium price is invisible and the free-period text
		// carries the offer.
		assertEquals(View.INVISIBLE, view(R.id.textViewMyAdvantagesPremiumPackPrice).getVisibility());
		assertEquals("7 days free, then 9,99 € a month", textOf(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice));
		assertEquals("5,49 € a month", textOf(R.id.textViewMyAdvantagesOptionVoicePrice));
		assertEquals(View.GONE, view(R.id.textViewMyAdvantagesOptionVoiceFreePeriodPrice).getVisibility());
		assertEquals("3,99 € a month", textOf(R.id.textViewMyAdvantagesOptionMessagePrice));
		assertEquals("3 days free, then 2,99 € a month", textOf(R.id.textViewMyAdvantagesOptionPubFreePeriodPrice));
		assertFalse(manager().isOptionPremiumSubscribed() || manager().isOptionVoiceSubscribed()
				|| manager().isOptionMsgSubscribed() || manager().isOptionAdSubscribed());
		assertEquals(View.GONE, view(R.id.linearLayoutMyAdvantagesPremiumPackCredit).getVisibility());
		assertEquals(View.GONE, view(R.id.linearLayoutMyAdvantagesOptionVoiceCredit).getVisibility());
	}

	@Test
	public void unpaidPurchaseChangesNothing() {
		openMyAdvantages();
		// Both clicks go to the default unpaid service, so after half a second nothing is
		// subscribed, the voice price is unchanged, no unsubscribe dialog is open and no voice
		// account was created.
		view(R.id.textViewMyAdvantagesOptionVoicePrice).performClick();
		view(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice).performClick();
		pump(() -> false, 500);
		assertFalse(manager().isOptionVoiceSubscribed() || manager().isOptionPremiumSubscribed());
		assertEquals("5,49 € a month", textOf(R.id.textViewMyAdvantagesOptionVoicePrice));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_pack_unsubscribe"));
		assertNull(stub.server().voiceAccount(Integer.toString(me)));
	}

	@Test
	public void refusedCombinations() {
		// Holding the voice option, asking for the premium pack is refused with a toast and
		// premium stays off.
		InAppBillingService.setBoundService(new PaidStore(text(R.string.OPTIONVOICE_SUBSCRIPTION_ID)));
		openMyAdvantages();
		view(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice).performClick();
		await("toast", () -> text(R.string.myAdvantagesAdvantageAlreadySubscribedAndSubscribePremiumPack).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(manager().isOptionPremiumSubscribed());
	}

	@Test
	public void allOptionsThenPremiumPackRefused() {
		// All three single options owned plus a voice account: the pub price reads subscribed and
		// the pack is refused with the all-advantages toast.
		InAppBillingService.setBoundService(new PaidStore(text(R.string.OPTIONVOICE_SUBSCRIPTION_ID),
				text(R.string.OPTIONMSG_SUBSCRIPTION_ID), text(R.string.OPTIONPUB_SUBSCRIPTION_ID)));
		addVoiceAccount(600);
		openMyAdvantages();
		assertEquals(text(R.string.myAdvantagesSubscribed), textOf(R.id.textViewMyAdvantagesOptionPubPrice));
		view(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice).performClick();
		await("toast", () -> text(R.string.myAdvantagesAllAdvantagesAlreadySubscribedAndSubscribePremiumPack).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paidPremiumMarksCreditBarAndUnsubscribeDialog() {
		InAppBillingService.setBoundService(new PaidStore(text(R.string.PACKPREMIUM_SUBSCRIPTION_ID)));
		addVoiceAccount(9000);
		openMyAdvantages();
		assertEquals(text(R.string.myAdvantagesSubscribed), textOf(R.id.textViewMyAdvantagesPremiumPackPrice));
		assertEquals(View.GONE, view(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice).getVisibility());
		assertEquals("5,49 € a month", textOf(R.id.textViewMyAdvantagesOptionVoicePrice));
		assertEquals(View.VISIBLE, view(R.id.linearLayoutMyAdvantagesPremiumPackCredit).getVisibility());
		// 9000 s of credit reads as 150 of 150 minutes, and the progress bar holds the same 150.
		await("credit", () -> "150 / 150 min".equals(textOf(R.id.textViewMyAdvantagesPremiumPackCreditRemaining)));
		assertEquals(150, ((ProgressBar) view(R.id.progressBarMyAdvantagesPremiumPackCredit)).getProgress());

		// a single option is refused while the pack is held
		view(R.id.textViewMyAdvantagesOptionMessagePrice).performClick();
		await("toast", () -> text(R.string.myAdvantagesPremiumPackAlreadySubscribedAndSubscribeAdvantage).equals(ShadowToast.getTextOfLatestToast()));

		// Clicking the subscribed pack price opens the unsubscribe dialog tagged
		// fragment_pack_unsubscribe.
		view(R.id.textViewMyAdvantagesPremiumPackPrice).performClick();
		View dialog = fragment("fragment_pack_unsubscribe").getView();
		assertEquals(text(R.string.myAdvantagesPremiumTitle), ((TextView) dialog.findViewById(R.id.textViewPackUnsubscribeTitle)).getText().toString());
		assertEquals(text(R.string.app_name) + " cannot cancel it for you: only the store can.",
				((TextView) dialog.findViewById(R.id.textViewPackUnsubscribeDetail02)).getText().toString());
	}

	@Test
	public void paidVoicePurchaseGrantsCredit() {
		String sku = text(R.string.OPTIONVOICE_SUBSCRIPTION_ID);
		// Before any purchase the server reports no new credit for this SKU and token, and no
		// voice account exists.
		assertEquals(0, manager().getNewCredit(sku, "token-" + sku));
		assertNull(stub.server().voiceAccount(Integer.toString(me)));
		stub.server().profile(me).rtdnStates.put(sku, 4);
		// A PaidStore owning nothing grants the voice purchase clicked below; with state 4 seeded,
		// the server then holds 3600 s, shown as 60 / 60 min.
		InAppBillingService.setBoundService(new PaidStore());
		openMyAdvantages();
		view(R.id.textViewMyAdvantagesOptionVoicePrice).performClick();
		await("subscribed", () -> text(R.string.myAdvantagesSubscribed).equals(textOf(R.id.textViewMyAdvantagesOptionVoicePrice)));
		await("credit", () -> "60 / 60 min".equals(textOf(R.id.textViewMyAdvantagesOptionVoiceRemaining)));
		assertEquals(3600, stub.server().voiceAccount(Integer.toString(me)).credit);
		assertFalse(manager().isOptionPremiumSubscribed());
	}

	@Test
	public void badVoiceAccountHidesCredit() {
		InAppBillingService.setBoundService(new PaidStore(text(R.string.OPTIONVOICE_SUBSCRIPTION_ID)));
		openMyAdvantages();
		// Voice owned but no voice account on the server: the manager flags a bad VIP account.
		await("bad account", () -> manager().isBadVipAccountForVoice());
		// Reopening my advantages after the flag is set hides the voice credit bar.
		activity.goToMyAdvantages();
		pump(() -> false, 300);
		assertEquals(View.GONE, view(R.id.linearLayoutMyAdvantagesOptionVoiceCredit).getVisibility());
	}

	@Test
	public void promoDialogShowsRowsAndPurchasesUnpaid() {
		openMyAdvantages();
		// With these arguments the dialog is titled for the voice option and shows the voice row
		// but not the message row.
		MyAdvantagesDialogFragment.newInstance(2, true, 0).show(activity.getSupportFragmentManager(), "promo");
		View dialog = fragment("promo").getView();
		assertEquals(text(R.string.packsPromoOptionVoiceTitle), ((TextView) dialog.findViewById(R.id.textViewPacksPromoTitle)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutOptionVoice).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutOptionMessage).getVisibility());
		assertEquals("5,49 € a month", ((TextView) dialog.findViewById(R.id.textViewOptionVoicePrice)).getText().toString());
		dialog.findViewById(R.id.checkBoxPacksPromoNotShow).performClick();
		// Ticking the box stores the not-show preference at once.
		assertTrue(new AppPreferences(activity).getBooleanPrefs("PREFERENCES_OPTIONS_PROMO_NOT_SHOW"));
		// Clicking the voice row dismisses the dialog; with the unpaid service the voice option
		// stays unsubscribed.
		dialog.findViewById(R.id.linearLayoutOptionVoice).performClick();
		await("dismissed", () -> activity.getSupportFragmentManager().findFragmentByTag("promo") == null);
		assertFalse(manager().isOptionVoiceSubscribed());
	}

	@Test
	public void promoDialogHidesWhatIsSubscribed() {
		InAppBillingService.setBoundService(new PaidStore(text(R.string.OPTIONMSG_SUBSCRIPTION_ID)));
		openMyAdvantages();
		// With the message option owned, the message and premium pack rows are hidden while pub
		// stays visible, and this dialog shows no not-show box.
		MyAdvantagesDialogFragment.newInstance(0, false, 0).show(activity.getSupportFragmentManager(), "promo");
		View dialog = fragment("promo").getView();
		assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutOptionMessage).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutPackPremium).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutOptionPub).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutCheckBoxPacksPromo).getVisibility());
	}

	@Test
	public void voiceCreditDialogTexts() throws Exception {
		addVoiceAccount(750);
		openMyAdvantages();
		// Loads the 750 s credit into the manager before the dialog reads it; 750 s shows as 12
		// min, whole minutes only.
		manager().getSipUserInfo();
		VoiceCreditDialogFragment.newInstance(2, false).show(activity.getSupportFragmentManager(), "voice");
		View dialog = fragment("voice").getView();
		assertEquals("ann, your voice credit:", ((TextView) dialog.findViewById(R.id.textViewPseudo)).getText().toString());
		assertEquals("12 min left", ((TextView) dialog.findViewById(R.id.textViewVoiceCreditRemaining)).getText().toString());
		// The settings link opens my advantages in content_frame and dismisses the credit dialog.
		dialog.findViewById(R.id.textViewSettings).performClick();
		await("my advantages", () -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAdvantagesFragment
				&& activity.getSupportFragmentManager().findFragmentByTag("voice") == null);

		// The bad-account variant shows its own text and hides the settings link.
		VoiceCreditDialogFragment.newInstance(1, true).show(activity.getSupportFragmentManager(), "bad");
		dialog = fragment("bad").getView();
		assertEquals(text(R.string.voiceCreditBadVipAccount), ((TextView) dialog.findViewById(R.id.textViewVoiceCreditRemaining)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.textViewSettings).getVisibility());
		((DialogFragment) fragment("bad")).dismissNow();
		VoiceCreditDialogFragment.newInstance(1, false).show(activity.getSupportFragmentManager(), "ended");
		assertEquals(text(R.string.voiceCreditEnded), ((TextView) fragment("ended").getView().findViewById(R.id.textViewVoiceCreditRemaining)).getText().toString());
	}

	@Test
	public void inAppBillingUtilsSetsFlagsAndPricesFromInventory() throws Exception {
		InAppBillingService.setBoundService(new PaidStore(text(R.string.OPTIONMSG_SUBSCRIPTION_ID)));
		// The helper's price map holds only the pub option at "1,00 €", so premium has no price
		// below.
		IabHelper helper = new IabHelper(java.util.Collections.singletonMap(text(R.string.OPTIONPUB_SUBSCRIPTION_ID), "1,00 €"));
		com.m123.chat.android.library.inappbilling.Inventory inventory = helper.queryInventory(InAppBillingUtils.getSubscriptionsSku());
		Manager manager = manager();
		// Subscription flags are set from the inventory first, then prices; only the message
		// option is owned here.
		InAppBillingUtils.checkUserSubscriptions(inventory, manager);
		InAppBillingUtils.updatePricesSku(inventory, manager);
		assertTrue(manager.isOptionMsgSubscribed());
		assertFalse(manager.isOptionPremiumSubscribed() || manager.isOptionVoiceSubscribed() || manager.isOptionAdSubscribed());
		assertEquals("1,00 €", manager.getAdPrice());
		assertNull(manager.getPremiumPrice());
		assertEquals("token-" + text(R.string.OPTIONMSG_SUBSCRIPTION_ID), InAppBillingUtils.getTokenBySku(inventory, text(R.string.OPTIONMSG_SUBSCRIPTION_ID)));
	}

	@Test
	public void advantagesListShowsProductsAndEndsUnpaid() throws Exception {
		openMyAdvantages();
		AdvantagesFragment fragment = AdvantagesFragment.newInstance();
		// commitNow places the list synchronously; measure and layout give the RecyclerView
		// children to read, since no window lays it out.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "adv").commitNow();
		RecyclerView list = (RecyclerView) view(R.id.recyclerViewAdv);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		// Four advantages, the premium pack first with its free-period price.
		assertEquals(4, list.getAdapter().getItemCount());
		View first = list.getChildAt(0);
		assertEquals(text(R.string.myAdvantagesPremiumTitle), ((TextView) first.findViewById(R.id.textViewAdvTitle)).getText().toString());
		assertEquals("7 days free, then 9,99 € a month", ((TextView) first.findViewById(R.id.textViewAdvPrice)).getText().toString());

		// With the default unpaid service, subscribing ends on the store-unavailable toast and the
		// pack stays off.
		first.findViewById(R.id.buttonAdvSubscribe).performClick();
		await("toast", () -> text(R.string.advStoreUnavailable).equals(ShadowToast.getTextOfLatestToast()));
		pump(() -> false, 300);
		assertFalse(manager().isSubscribed(text(R.string.PP_SUBSCRIPTION_ID)));

		// a purchase the store reports (made here by the test) marks the advantage subscribed
		String json = new JSONObject().put("productId", text(R.string.PP_SUBSCRIPTION_ID)).put("purchaseToken", "t")
				.put("purchaseState", 1).put("acknowledged", true).toString();
		// A billing-library Purchase built from this JSON is sent as a message with arg1 100 to
		// the fragment's private handler, reached through reflection, as the store would report
		// it.
		Message message = new Message();
		message.arg1 = 100;
		message.obj = new com.android.billingclient.api.Purchase(json, "");
		java.lang.reflect.Method handler = AdvantagesFragment.class.getDeclaredMethod("getHandler");
		handler.setAccessible(true);
		((android.os.Handler) handler.invoke(fragment)).sendMessage(message);
		await("subscribed", () -> manager().isSubscribed(text(R.string.PP_SUBSCRIPTION_ID)));
		// Laid out again so the first row is rebound and shows the subscribed text.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		assertEquals(text(R.string.myAdvantagesSubscribed), ((TextView) list.getChildAt(0).findViewById(R.id.buttonAdvSubscribe)).getText().toString());
	}

	@Test
	public void creditReplyAfterTheScreenWasLeftAndCollectedIsDropped() throws InterruptedException {
		InAppBillingService.setBoundService(new PaidStore(text(R.string.PACKPREMIUM_SUBSCRIPTION_ID)));
		addVoiceAccount(9000);
		CountDownLatch reply = new CountDownLatch(1);
		// the credit is answered once the user has gone to another screen
		stub.server().register("voice/getUserInfo.php", c -> {
			stub.holdUntil(reply);
			c.type = "text/plain; charset=UTF-8";
			return "9000";
		});
		openMyAdvantages();
		// A weak reference lets the test see whether the advantages fragment is collected.
		WeakReference<Fragment> advantages = new WeakReference<>(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		// Leaving for the about screen removes the advantages fragment before the reply is
		// released.
		activity.openScreen(MenuActivity.SCREEN_ABOUT);
		shadowOf(Looper.getMainLooper()).idle();
		// Releases the held reply; the request then ends in the background.
		reply.countDown();
		// the request ends in the background, then the screen left is collected
		Thread.sleep(1000);
		// Up to 50 collection rounds; a null reference means the pending request did not keep the
		// fragment reachable.
		for (int i = 0; i < 50 && advantages.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(advantages.get());
		// The late reply then reaches the main looper with no screen left to update, and the test
		// passes only if that handling throws nothing.
		pump(() -> false, 1000);
	}
}
