package com.m123.chat.android.library.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.adapter.DrawerAdapter;
import com.m123.chat.android.library.adapter.DrawerItem;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.business.thread.ActivationAccountCheckThread;
import com.m123.chat.android.library.business.thread.InterstitialAdThread;
import com.m123.chat.android.library.business.thread.NewMsgThread;
import com.m123.chat.android.library.fragment.AboutFragment;
import com.m123.chat.android.library.fragment.ChatPagerFragment;
import com.m123.chat.android.library.fragment.ContactFragment;
import com.m123.chat.android.library.fragment.CustomMapFragment;
import com.m123.chat.android.library.fragment.IncomingCallFragment;
import com.m123.chat.android.library.fragment.MyAdvantagesFragment;
import com.m123.chat.android.library.fragment.MyProfileFragment;
import com.m123.chat.android.library.fragment.OutgoingCallFragment;
import com.m123.chat.android.library.handler.SendMessageAutomaticHandler;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.LinphoneMiniUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.m123.chat.android.library.bean.BillingProductConf;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.inappbilling.IabHelper;
import com.m123.chat.android.library.inappbilling.Inventory;
import com.m123.chat.android.library.utils.InAppBillingUtils;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hub: hosts every screen in R.id.content_frame, with the drawer, the options menu, the ads
 * and the call control.
 */
public class MenuActivity extends FragmentActivity {

	// === core: drawer, screens, menu, threads ===

	/**
	 * Drawer positions. DrawerAdapter gives a badge at fixed positions: 3 and 4 show the item's
	 * count (new messages, users online), 6 the new followers; 1 never has one.
	 */
	public static final int SCREEN_MY_PROFILE = 0;
	public static final int SCREEN_MY_ADVANTAGES = 1;
	public static final int SCREEN_ABOUT = 2;
	public static final int SCREEN_CHATS = 3;
	public static final int SCREEN_MAP = 4;
	public static final int SCREEN_BLOCKED = 5;
	public static final int SCREEN_CONTACTS = 6;

	/** Values of the "GO_TO_SCREEN" extra (the deeplink's "sc"), by drawer position. */
	public static final String[] SCREEN_NAMES = {"profile", "advantages", "about", "chats", "map", "blocked", "contacts"};

	private static final int MSG_INTERSTITIAL = 999014;
	private static final int MSG_ACTIVATION_ACCOUNT = 999015;
	private static final int MSG_COUNTERS = 999016;
	private static final int MSG_REPORT_ABUSE = 999017;
	private static final int MSG_DIALOGS = 999018;

	/** Seconds between two interstitials of the timer thread. */
	private static final int INTERSTITIAL_TIMER = 180;
	/** Seconds between two reads of the new-message count. */
	private static final int NEW_MSG_TIMER = 30;
	/** Screens shown between two interstitials asked by the screens. */
	private static final int INTERSTITIAL_SCREEN_STEP = 5;
	/** Actions after which the rating dialog is offered. */
	private static final int RATING_ACTION_COUNT = 20;

	private Manager manager;
	private FirebaseAnalytics firebaseAnalytics;
	/** Package-private, like the threads below, for the tests. */
	WeakRefHandler handler;

	private ListView listViewDrawer;
	private DrawerAdapter drawerAdapter;
	private ArrayList<DrawerItem> drawerItems;
	private boolean drawerEnabled = true;
	private Button buttonMessage;
	private ImageView imageViewMenuProfile;
	/** Refreshes my profile picture on "PictureProfileMenuUpdate". */
	private final BroadcastReceiver receiverPictureProfile = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateProfilePicture();
		}
	};

	private FrameLayout adViewContainer;
	private AdView adView;
	private InterstitialAd interstitialAd;

	private final SparseBooleanArray menuVisible = new SparseBooleanArray();
	private final SparseBooleanArray menuEnabled = new SparseBooleanArray();
	private boolean ratingDialogShown = false;

	InterstitialAdThread interstitialAdThread;
	ActivationAccountCheckThread activationAccountCheckThread;
	NewMsgThread newMsgThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		manager = ChatApplication.getInstance().getManager();
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		handler = new WeakRefHandler(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		initDrawer();
		initAds();
		initBilling();

		buttonMessage = findViewById(R.id.buttonMessage);
		buttonMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openScreen(SCREEN_CHATS);
			}
		});

		if (savedInstanceState == null) {
			openScreen(getScreenPosition(getIntent().getStringExtra("GO_TO_SCREEN")));
		}

		interstitialAdThread = new InterstitialAdThread(handler, INTERSTITIAL_TIMER);
		interstitialAdThread.start();
		activationAccountCheckThread = new ActivationAccountCheckThread(handler);
		activationAccountCheckThread.start();
		newMsgThread = new NewMsgThread(handler, NEW_MSG_TIMER);
		newMsgThread.start();
		ContextCompat.registerReceiver(this, receiverPictureProfile, new IntentFilter("com.m123.chat.android.library.PictureProfileMenuUpdate"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatApplication.activityResumed();
		forceUpdateNewMsgThread();
		manageBannerAdVisibility();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatApplication.activityPaused();
	}

	@Override
	protected void onDestroy() {
		interstitialAdThread.shutdown();
		activationAccountCheckThread.shutdown();
		newMsgThread.shutdown();
		unregisterReceiver(receiverPictureProfile);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (listViewDrawer.getVisibility() == View.VISIBLE) {
			listViewDrawer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Drawer items in the order of the SCREEN_* positions, under my profile picture.
	 */
	private void initDrawer() {
		drawerItems = new ArrayList<>(Arrays.asList(
				new DrawerItem(getString(R.string.myProfileMenu), R.drawable.drawer_my_profile),
				new DrawerItem(getString(R.string.myAdvantagesMenu), R.drawable.drawer_my_advantages),
				new DrawerItem(getString(R.string.aboutMenu), R.drawable.drawer_about),
				new DrawerItem(getString(R.string.chatsMenu), R.drawable.drawer_chats),
				new DrawerItem(getString(R.string.mapMenu), R.drawable.drawer_map),
				new DrawerItem(getString(R.string.blockedMenu), R.drawable.drawer_blocked),
				new DrawerItem(getString(R.string.contactsMenu), R.drawable.drawer_contacts)));
		drawerAdapter = new DrawerAdapter(drawerItems, this, manager);
		listViewDrawer = findViewById(R.id.listViewDrawer);
		imageViewMenuProfile = new ImageView(this);
		imageViewMenuProfile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PixelUtil.dpToPx(90)));
		listViewDrawer.addHeaderView(imageViewMenuProfile, null, false);
		updateProfilePicture();
		listViewDrawer.setAdapter(drawerAdapter);
		listViewDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openScreen(position - listViewDrawer.getHeaderViewsCount());
			}
		});
	}

	/**
	 * Shows my profile picture atop the drawer, or the avatar of my sex when I have none.
	 */
	private void updateProfilePicture() {
		User me = manager.getUser();
		if (me == null) {
			return;
		}
		if (me.getContent() != null) {
			UserUtils.updateProfilePictureImageView(me, PixelUtil.dpToPx(90), PictureLoader.getInstance(this), imageViewMenuProfile);
		} else {
			UserUtils.updateProfileWithAvatarImageView(me, imageViewMenuProfile);
		}
	}

	/**
	 * @return the drawer position named by a "GO_TO_SCREEN" value; the contacts when none matches
	 */
	private int getScreenPosition(String screen) {
		int position = Arrays.asList(SCREEN_NAMES).indexOf(screen);
		return position < 0 ? SCREEN_CONTACTS : position;
	}

	/**
	 * Opens the screen of a drawer position. The chats first read my dialogs from the server.
	 */
	public void openScreen(int position) {
		Fragment fragment;
		switch (position) {
			case SCREEN_MY_PROFILE:
				fragment = MyProfileFragment.newInstance(position);
				break;
			case SCREEN_MY_ADVANTAGES:
				fragment = MyAdvantagesFragment.newInstance();
				break;
			case SCREEN_ABOUT:
				fragment = AboutFragment.newInstance();
				break;
			case SCREEN_CHATS:
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<Dialog> dialogs = manager.readDialogs();
						handler.obtainMessage(MSG_DIALOGS, dialogs != null ? dialogs : new ArrayList<Dialog>()).sendToTarget();
					}
				}, "read-dialogs").start();
				return;
			case SCREEN_MAP:
				fragment = new CustomMapFragment();
				break;
			default:
				fragment = new ContactFragment();
				Bundle args = new Bundle();
				args.putInt("TYPE_CONTACT", position == SCREEN_BLOCKED ? 1 : 0);
				fragment.setArguments(args);
				break;
		}
		showScreen(position, fragment);
	}

	/**
	 * Shows a screen in content_frame, in place of the whole back stack, selects its drawer item
	 * and closes the drawer. The menu items get back their default state; the screen changes them
	 * again as it resumes.
	 */
	private void showScreen(int position, Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, SCREEN_NAMES[position]).commit();

		menuVisible.clear();
		menuEnabled.clear();
		invalidateOptionsMenu();
		setTitle(drawerItems.get(position).getLabel());
		drawerAdapter.selectItem(position);
		drawerAdapter.notifyDataSetChanged();
		listViewDrawer.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menuVisible.size(); i++) {
			MenuItem item = menu.findItem(menuVisible.keyAt(i));
			if (item != null) {
				item.setVisible(menuVisible.valueAt(i));
			}
		}
		for (int i = 0; i < menuEnabled.size(); i++) {
			MenuItem item = menu.findItem(menuEnabled.keyAt(i));
			if (item != null) {
				item.setEnabled(menuEnabled.valueAt(i));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (drawerEnabled) {
				listViewDrawer.setVisibility(listViewDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			return true;
		} else if (id == R.id.menu_search) {
			openScreen(SCREEN_MAP);
			return true;
		} else if (id == R.id.menu_my_profile) {
			openScreen(SCREEN_MY_PROFILE);
			return true;
		} else if (id == R.id.menu_my_advantages) {
			openScreen(SCREEN_MY_ADVANTAGES);
			return true;
		} else if (id == R.id.menu_about) {
			openScreen(SCREEN_ABOUT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows or hides an options menu item (menu_overflow, menu_search, menu_dial_voice). Screens
	 * call it from onPrepareOptionsMenu: the menu is prepared again only on a change.
	 */
	public void showHideMenu(int menuItemId, boolean visible) {
		if (menuVisible.indexOfKey(menuItemId) < 0 || menuVisible.get(menuItemId) != visible) {
			menuVisible.put(menuItemId, visible);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Enables or disables an options menu item.
	 */
	public void setEnabledMenu(int menuItemId, boolean enabled) {
		if (menuEnabled.indexOfKey(menuItemId) < 0 || menuEnabled.get(menuItemId) != enabled) {
			menuEnabled.put(menuItemId, enabled);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Shows or hides the button that opens the messages.
	 */
	public void showHideButtonMessage(boolean visible) {
		buttonMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Allows or forbids opening the drawer (the home button); forbidding also closes it.
	 */
	public void setDrawerState(boolean enabled) {
		drawerEnabled = enabled;
		if (!enabled) {
			listViewDrawer.setVisibility(View.GONE);
		}
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(enabled);
		}
	}

	/**
	 * Opens my advantages (from the voice credit dialog).
	 */
	public void goToMyAdvantages() {
		openScreen(SCREEN_MY_ADVANTAGES);
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return firebaseAnalytics;
	}

	/**
	 * Counts one user action (the rating dialog waits for enough of them).
	 */
	public void incrCounterAction() {
		ChatApplication.getInstance().setCounterAction(ChatApplication.getInstance().getCounterAction() + 1);
	}

	/**
	 * Offers the rating dialog once the user has made enough actions, once per menu.
	 *
	 * @return true when the dialog is shown
	 */
	public boolean isRatingDialogReady() {
		if (ratingDialogShown || ChatApplication.getInstance().getCounterAction() < RATING_ACTION_COUNT) {
			return false;
		}
		ratingDialogShown = true;
		DialogUtils.createStandardAlertDialog(this, getString(R.string.ratingDialogTitle), getString(R.string.ratingDialogMessage),
				getString(R.string.ratingDialogPositive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				}, getString(R.string.ratingDialogNegative), null, true).show();
		return true;
	}

	/**
	 * @return true when the user holds the no-ads subscription (either billing generation)
	 */
	private boolean isAdFree() {
		return manager.isSubscribed(getString(R.string.NA_SUBSCRIPTION_ID)) || manager.isOptionAdSubscribed();
	}

	private void initAds() {
		adViewContainer = findViewById(R.id.adViewContainer);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
		if (!isAdFree()) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Shows the banner unless the user holds the no-ads subscription.
	 */
	public void manageBannerAdVisibility() {
		if (isAdFree()) {
			adViewContainer.setVisibility(View.GONE);
			return;
		}
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ADMOB_BANNER_ID));
			adViewContainer.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		adViewContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Called as a screen shows: every INTERSTITIAL_SCREEN_STEP screens an interstitial is shown.
	 */
	public void displayInterstitial() {
		ChatApplication application = ChatApplication.getInstance();
		application.setCounterIT(application.getCounterIT() + 1);
		if (application.getCounterIT() >= INTERSTITIAL_SCREEN_STEP) {
			application.setCounterIT(0);
			showInterstitial();
		}
	}

	private void showInterstitial() {
		if (!isAdFree() && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Makes the new-message thread read the counts for the drawer now, once the messages marked
	 * read before are marked on the server.
	 */
	public void forceUpdateNewMsgThread() {
		manager.executeInOrder(new Runnable() {
			@Override
			public void run() {
				newMsgThread.forceUpdate();
			}
		});
	}

	/**
	 * Verifies that a person acts (the "not a robot" box), then does the action. The only action
	 * asked here is a report of abuse: the message goes to moderation with the user's comment.
	 *
	 * @param anchor         the button that asked; disabled while the report runs and once done
	 * @param resultHandler  told of the result too when given (what 999017, arg1 the error code)
	 * @param forMessage     a message send asks the verification (no caller here)
	 * @param forContact     a contact request asks the verification (no caller here)
	 * @param forAbuse       a report of abuse asks the verification
	 * @param message        the message reported
	 * @param nickname       its sender's nickname
	 */
	public void recaptchaVerification(final View anchor, final Handler resultHandler, boolean forMessage, boolean forContact,
			boolean forAbuse, final com.m123.chat.android.library.bean.Message message, String nickname) {
		if (!forAbuse) {
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText editTextComment = new EditText(this);
		editTextComment.setHint(R.string.reportAbuseHint);
		final CheckBox checkBoxNotRobot = new CheckBox(this);
		checkBoxNotRobot.setText(R.string.reportAbuseNotRobot);
		layout.addView(editTextComment);
		layout.addView(checkBoxNotRobot);

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.reportAbuseTitle, nickname))
				.setView(layout)
				.setNegativeButton(R.string.reportAbuseCancel, null)
				.setPositiveButton(R.string.reportAbuseButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!checkBoxNotRobot.isChecked()) {
							ViewUtils.alert(getString(R.string.reportAbuseNotVerified));
							return;
						}
						anchor.setEnabled(false);
						final String comment = editTextComment.getText().toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								int errorCode = manager.reportAbuseMessage(message.getId(), comment);
								handler.obtainMessage(MSG_REPORT_ABUSE, errorCode, 0, anchor).sendToTarget();
								if (resultHandler != null) {
									resultHandler.obtainMessage(MSG_REPORT_ABUSE, errorCode, 0).sendToTarget();
								}
							}
						}, "report-abuse").start();
					}
				}).show();
	}

	protected void updateView(Message msg) {
		switch (msg.what) {
			case MSG_INTERSTITIAL:
				showInterstitial();
				interstitialAdThread.setPause(false);
				break;
			case MSG_ACTIVATION_ACCOUNT:
				DialogUtils.createStandardAlertDialog(this, getString(R.string.activationAccountTitle),
						getString(R.string.activationAccountMessage), getString(R.string.ok), null, true).show();
				break;
			case MSG_COUNTERS:
				drawerItems.get(SCREEN_CHATS).setCountBadge(msg.arg1);
				drawerItems.get(SCREEN_MAP).setCountBadge(msg.arg2);
				drawerAdapter.notifyDataSetChanged();
				break;
			case MSG_DIALOGS:
				// the chats open on their first dialog; origin is the drawer's chats position
				ArrayList<Dialog> dialogs = (ArrayList<Dialog>) msg.obj;
				manager.updateDialogs(dialogs);
				showScreen(SCREEN_CHATS, ChatPagerFragment.newInstance(dialogs, 0, SCREEN_CHATS, null));
				break;
			case MSG_REPORT_ABUSE:
				((View) msg.obj).setEnabled(msg.arg1 != 0);
				ViewUtils.alert(getString(msg.arg1 == 0 ? R.string.reportAbuseDone : R.string.reportAbuseFailed));
				break;
			default:
				break;
		}
	}

	/**
	 * Handler on the main looper that holds the activity weakly.
	 */
	protected static class WeakRefHandler extends Handler {
		private final WeakReference<MenuActivity> weakReference;

		private WeakRefHandler(MenuActivity activity) {
			super(Looper.getMainLooper());
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MenuActivity activity = weakReference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.updateView(msg);
			}
		}
	}

	// === contacts and chat ===

	// === profile ===

	// === advantages and billing ===

	/** Request code of the store's subscription purchase flow. */
	private static final int REQUEST_CODE_SUBSCRIPTION = 10001;

	private IabHelper mHelper;
	private BillingClient billingClient;
	/** Handler of the screen whose store purchase of the advantages list is running. */
	private Handler advantagePurchaseHandler;

	/**
	 * Binds the in-app billing helper to the store with the products and prices of the
	 * configuration and reads the inventory; connects the store's billing library for the
	 * advantages list (ended with the activity). Runs in onCreate, before the first screen.
	 */
	private void initBilling() {
		Map<String, String> catalogue = new HashMap<String, String>();
		for (String sku : InAppBillingUtils.getSubscriptionsSku()) {
			BillingProductConf conf = manager.getConfiguration() != null ? manager.getConfiguration().getBillingProductConf(sku) : null;
			if (conf != null && conf.getPrice() != null) {
				catalogue.put(sku, conf.getPrice());
			}
		}
		mHelper = new IabHelper(catalogue);
		updateSubscriptions();

		billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				endAdvantagePurchase(billingResult, purchases);
			}
		}).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Map<String, BillingSkuDetails> advantages = manager.getBillingSkusDetails();
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || advantages == null || advantages.isEmpty()) {
					return;
				}
				List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
				for (String sku : advantages.keySet()) {
					products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build());
				}
				billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							manager.setProductDetails(list);
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				// no store: the advantages list keeps the app's texts and prices
			}
		});
		getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_DESTROY) {
					billingClient.endConnection();
				}
			}
		});
	}

	/**
	 * Reads the inventory: Manager's subscription flags and prices.
	 */
	private void updateSubscriptions() {
		try {
			Inventory inventory = mHelper.queryInventory(InAppBillingUtils.getSubscriptionsSku());
			InAppBillingUtils.checkUserSubscriptions(inventory, manager);
			InAppBillingUtils.updatePricesSku(inventory, manager);
		} catch (JSONException e) {
			// unreadable store answer: flags and prices stay as they are
		}
	}

	public IabHelper getmHelper() {
		return mHelper;
	}

	/**
	 * Buys a subscription of my advantages in the store: 1 premium pack, 2 voice, 3 messages, 4
	 * ads. After a purchase the flags are read again, the voice credit it grants (premium pack,
	 * voice) is added, then the handler, when given, gets arg1 100.
	 */
	public void subscribePackPremium(final Handler handler, int productStoreConst) {
		final String sku = InAppBillingUtils.getProductStoreIdByProductStoreConst(productStoreConst);
		if (sku == null || mHelper == null) {
			return;
		}
		mHelper.launchSubscriptionPurchaseFlow(this, sku, REQUEST_CODE_SUBSCRIPTION, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean purchased, final com.m123.chat.android.library.inappbilling.Purchase purchase) {
				if (!purchased) {
					return;
				}
				updateSubscriptions();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (sku.equals(getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID)) || sku.equals(getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID))) {
							manager.getNewCredit(sku, purchase.getToken());
						}
						if (handler != null) {
							Message message = new Message();
							message.arg1 = 100;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Buys an advantage of the advantages list in the store; the handler then gets arg1 100 with
	 * the purchase, or null when nothing was bought (always so while the store is not there).
	 */
	public void purchaseAdvantage(BillingSkuDetails details, Handler handler) {
		advantagePurchaseHandler = handler;
		BillingResult result = null;
		ProductDetails productDetails = details.getProductDetails();
		if (productDetails != null && billingClient.isReady() && productDetails.getSubscriptionOfferDetails() != null
				&& !productDetails.getSubscriptionOfferDetails().isEmpty()) {
			result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
					BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
							.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build())).build());
		}
		if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			ViewUtils.alert(getString(R.string.advStoreUnavailable));
			endAdvantagePurchase(result, null);
		}
	}

	/**
	 * Tells the screen of the running purchase its end (arg1 100, obj the purchase or null); it
	 * marks the purchase itself when no screen waits for it.
	 */
	private void endAdvantagePurchase(BillingResult result, List<Purchase> purchases) {
		Purchase purchased = null;
		if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					purchased = purchase;
				}
			}
		}
		if (advantagePurchaseHandler != null) {
			Message message = new Message();
			message.arg1 = 100;
			message.obj = purchased;
			advantagePurchaseHandler.sendMessage(message);
			advantagePurchaseHandler = null;
		} else {
			updateAdvantagePurchased(purchased);
		}
	}

	/**
	 * Marks the products of a store purchase subscribed and acknowledges it to the store.
	 */
	public void updateAdvantagePurchased(Purchase purchase) {
		if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			return;
		}
		for (String sku : purchase.getProducts()) {
			manager.setSubscribed(sku, true);
		}
		if (!purchase.isAcknowledged()) {
			billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
					new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							// a purchase left unacknowledged is refunded by the store
						}
					});
		}
	}


	// === calls ===

	private LinphoneCore linphoneCore;
	private boolean mustHideCallFragment = false;

	/**
	 * The SIP core, made on first use; its listener opens the incoming call screen and tells the
	 * call screens that a call is in progress or ended.
	 */
	public LinphoneCore getLinphoneCore() {
		if (linphoneCore == null) {
			String configuration = getFilesDir() + "/linphonerc";
			try {
				LinphoneMiniUtils.copyIfNotExist(R.raw.linphonerc, configuration);
			} catch (IOException e) {
				Log.e("MenuActivity", "SIP configuration not copied", e);
			}
			linphoneCore = new LinphoneCore(configuration, new LinphoneCore.LinphoneCoreListener() {
				@Override
				public void callState(LinphoneCore core, final LinphoneCall call, LinphoneCall.State state, String message) {
					if (state == LinphoneCall.State.IncomingReceived) {
						showIncomingCall(call);
					} else if (state == LinphoneCall.State.StreamsRunning) {
						sendBroadcast(new Intent("com.m123.chat.android.library.CallInProgress"));
					} else if (state == LinphoneCall.State.CallEnd) {
						sendBroadcast(new Intent("com.m123.chat.android.library.CallEnded"));
					}
				}
			});
		}
		return linphoneCore;
	}

	public LinphoneCall.State getCallState() {
		LinphoneCall call = getLinphoneCore().getCurrentCall();
		return call == null ? null : call.getState();
	}

	/**
	 * Calls a SIP address, once my SIP account exists on the voice provider; without one the call
	 * screen is told that the call ended.
	 */
	public void inviteCall(final String sipAddress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (manager.createSipAccount()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getLinphoneCore().invite(sipAddress);
						}
					});
				} else {
					sendBroadcast(new Intent("com.m123.chat.android.library.CallEnded"));
				}
			}
		}).start();
	}

	public void acceptCall() {
		LinphoneCall call = getLinphoneCore().getCurrentCall();
		if (call != null) {
			getLinphoneCore().acceptCall(call);
		}
	}

	public void terminateCall() {
		LinphoneCall call = getLinphoneCore().getCurrentCall();
		if (call != null) {
			getLinphoneCore().terminateCall(call);
		}
	}

	/**
	 * Declines the ringing call and sends the caller the automatic message that the type names
	 * (a string resource, e.g. outgoingCallDeclinedWithMsgNotAvailable).
	 */
	public void declineCall(String type, User caller) {
		LinphoneCall call = getLinphoneCore().getCurrentCall();
		if (call != null) {
			getLinphoneCore().declineCall(call);
		}
		int text = getResources().getIdentifier(type, "string", getPackageName());
		if (caller != null && text != 0) {
			manager.sendMessage(new SendMessageAutomaticHandler(manager), getString(text), caller);
		}
	}

	public boolean isMustHideCallFragment() {
		return mustHideCallFragment;
	}

	public void setMustHideCallFragment(boolean mustHideCallFragment) {
		this.mustHideCallFragment = mustHideCallFragment;
	}

	/** Opens the outgoing call screen over the current one (the chat's dial item). */
	public void showOutgoingCall(User callee) {
		showCallFragment(OutgoingCallFragment.newInstance(callee));
	}

	/** Looks up the caller of a ringing call, then opens the incoming call screen. */
	private void showIncomingCall(final LinphoneCall call) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final User caller = manager.getSipCaller(call.getRemoteAddress());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (caller == null) {
							getLinphoneCore().declineCall(call);
						} else {
							// the screen beneath: a chat (8, its title is the pseudo) or a drawer screen
							Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
							boolean chat = current instanceof ChatPagerFragment;
							int root = chat ? 8 : Arrays.asList(SCREEN_NAMES).indexOf(current == null ? null : current.getTag());
							showCallFragment(IncomingCallFragment.newInstance(caller, root, chat ? String.valueOf(getTitle()) : null));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The call screen hides the menu items, the message button and the drawer while it is shown:
	 * they come back as they were once it is left.
	 */
	private void showCallFragment(Fragment fragment) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final SparseBooleanArray menuVisibleBefore = menuVisible.clone();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
				if (!(current instanceof IncomingCallFragment) && !(current instanceof OutgoingCallFragment)) {
					fragmentManager.removeOnBackStackChangedListener(this);
					menuVisible.clear();
					for (int i = 0; i < menuVisibleBefore.size(); i++) {
						menuVisible.put(menuVisibleBefore.keyAt(i), menuVisibleBefore.valueAt(i));
					}
					invalidateOptionsMenu();
					setDrawerState(true);
					showHideButtonMessage(true);
				}
			}
		});
	}
}
