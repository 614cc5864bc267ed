/*
 * Runs the launch gate a user passes before reaching the chat screens: checks on private DNS, IP
 * address, country and location permission, then sign-in and a refresh of subscription states.
 * Each step ends by posting a Message whose arg1 names the next step. WeakRefHandler delivers that
 * message on the main looper to updateView, which either shows an alert or starts the next check,
 * so worker threads never touch views themselves. The order is DNS, IP, consent prompt plus
 * country, permission, and finally handleIntent, which signs in from a deep link or automatically.
 * Each move to MainActivity, MenuActivity or VipEntranceActivity hands its intent to
 * VersioningUtils.
 */
package com.m123.chat.android.library.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.billing.BillingUtils;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.VersioningUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements the MNGAds factory listener, but only a failed initialization is acted on (it is
 * logged); a successful one is ignored.
 */
public class IntentForwardingActivity extends ComponentActivity implements MNGAdsSDKFactoryListener {

    private static final String TAG = IntentForwardingActivity.class.getSimpleName();

    /**
     * arg1 codes that updateView switches on; each names the next step to run or the alert to
     * show, so the values only need to be distinct.
     */
    protected static final int MSG_TYPE_DNS_BLOCKED = 2;
    protected static final int MSG_TYPE_GO_TO_ADDRESS_IP_CHECK = 3;
    protected static final int MSG_TYPE_ADDRESS_IP_BLOCKED = 4;
    protected static final int MSG_TYPE_GO_TO_COUNTRY_CHECK = 5;
    protected static final int MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY = 6;
    protected static final int MSG_TYPE_GO_TO_PERMISSIONS_CHECK = 7;
    protected static final int MSG_TYPE_AUTHORIZATIONS_DONE = 8;
    protected static final int MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED = 9;
    protected static final int MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD = 10;
    protected static final int MSG_TYPE_GO_TO_NEXT_ACTIVITY = 11;

    /**
     * Screen name from the deep link's "sc" parameter, passed to MenuActivity as GO_TO_SCREEN; it
     * is set only on the deep-link sign-in path, so otherwise it keeps its earlier value, null on
     * a new instance.
     */
    private String goToScreen = null;

    /**
     * Request code shared by every location permission request so that onRequestPermissionsResult
     * can recognise the answer.
     */
    private static final int PERMISSION_REQUEST = 1;

    /**
     * Created on the first init and only retargeted on later ones, so messages still pending from
     * worker threads reach the current instance.
     */
    protected WeakRefHandler weakRefHandler;
    private FirebaseAnalytics firebaseAnalytics;

    protected AppPreferences appPreferences;

    private ProgressBar progressBarLauncher;

    /**
     * Taken from the application on each init and fetched again before a deep-link sign-in; all
     * checks, sign-ins and subscription lookups go through it.
     */
    private Manager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before init, because the permission step later reads getIntent() in
        // handleIntent; without it the old intent's deep link would be replayed instead of the new
        // one.
        setIntent(intent);
        // Restarts the whole chain: the layout is inflated again and the DNS check begins anew.
        init();
    }

    private void init() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appPreferences = new AppPreferences(ChatApplication.getContext());
        manager = ChatApplication.getInstance().getManager();

        // The layout must be set before initComponents looks up the progress bar and the version
        // label.
        setContentView(R.layout.activity_intent_forwarded);

        // The handler must exist before checkDnsAuthorized runs, since some of its branches post
        // messages right away.
        initHandler();

        // Resets the PictureLoader singleton and empties both of its caches before any sign-in
        // takes place.
        PictureLoader.clearInstance();
        PictureLoader pictureLoader = PictureLoader.getInstance(this);
        pictureLoader.clearAlbumCache();
        pictureLoader.clearPictureCache();

        AnalyticsUtils.updateAppVersionUserProperties(firebaseAnalytics, this.getPackageName());
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // getSystemService may return null, in which case no channel is created and the launch
            // goes on; creating a channel again with the same id on a later init does not add a
            // second one.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        initComponents();
        // Starts the authorization chain; everything after this point is driven by messages to
        // updateView.
        checkDnsAuthorized();

        // register only the listener, so initialization errors get logged
        if( !MNGAdsFactory.isInitialized()
                && !TextUtils.isEmpty(getResources().getString(R.string.BLUESTACK_APP_ID)) ) {

            // Skipped when the SDK is already initialized or the BLUESTACK_APP_ID resource is
            // empty; this block only registers the listener and sets debug mode, it does not
            // initialize the SDK.
            MNGAdsFactory.setMNGAdsSDKFactoryListener(this);

            MNGAdsFactory.setDebugModeEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Notifies the application that an activity is in the foreground; it is paired with
        // activityPaused in onPause.
        ChatApplication.activityResumed();

        AnalyticsUtils.trackScreenView(firebaseAnalytics, "IntentForwarding", this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatApplication.activityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Reported before super.onStop, mirroring onStart, which reports after super.onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    private void initComponents() {

        progressBarLauncher = findViewById(R.id.progressBarLauncher);

        // The spinner stays on while the checks run; steps that open a dialog or leave the screen
        // turn it off.
        ViewUtils.activeProgressBar(progressBarLauncher, true);

        TextView txtVersion = findViewById(R.id.textAppVersion);

        PackageInfo pInfo = null;
        // If the package lookup fails, the label is hidden and pInfo stays null, so no text is
        // set; a null versionName would show as "Version: null".
        try {
            pInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(IntentForwardingActivity.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setVisibility(View.GONE);
        }
        if (pInfo != null) {
            String version = pInfo.versionName;
            txtVersion.setText("Version: " + version);
        }

        // launcher page text field
        ArrayList<TextView> lstTextViews = new ArrayList<>(Arrays.asList(txtVersion));
        // change the font
        ViewUtils.updateTypeFace(lstTextViews);
        // The list exists only to hand the label to updateTypeFace and is emptied right after.
        lstTextViews.clear();

        // reset click managers
        ChatApplication.getInstance().setCounterIT(0);
        // All three counters go back to zero on every init, including one triggered by
        // onNewIntent.
        ChatApplication.getInstance().setCounterAction(0);
	    ChatApplication.getInstance().setCounterMsgSent(0);
    }

    /**
     * Runs on the main thread for each message from WeakRefHandler and maps arg1 to the next step;
     * a null message or an unknown arg1 does nothing. Cases that show a dialog hide the spinner
     * first, while AUTHORIZATIONS_DONE turns it back on for sign-in.
     */
    protected void updateView(Message msg) {
        if (msg != null) {

            switch (msg.arg1) {

                case MSG_TYPE_DNS_BLOCKED:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // dns found
                    displayDnsDetectedAlert();
                    break;

                case MSG_TYPE_GO_TO_ADDRESS_IP_CHECK:
                    // dns is ok, check ip address
                    checkIPAddressAuthorized();
                    break;

                case MSG_TYPE_ADDRESS_IP_BLOCKED:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // ip address is blocked
                    displayVpnDetectedAlert();
                    break;

                case MSG_TYPE_GO_TO_COUNTRY_CHECK:
                    // The consent prompt runs alongside the country check; its listener starts the
                    // ad SDKs whether the user answers or the prompt fails, independent of where
                    // the chain goes next.
                    OguryChoiceManager.ask(IntentForwardingActivity.this, oguryConsentListener);

                    // check country is ok
                    checkCountryAuthorized();
                    break;

                case MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // obj holds "appName,url" as joined by checkCountryAuthorized; for example
                    // "ChatX,u" splits into the tokens "ChatX" and "u".
                    String appNameAndRedirectUrl = (String) msg.obj;
                    if (!TextUtils.isEmpty(appNameAndRedirectUrl)) {
                        try {
                            // If the string holds fewer than two tokens, nextToken throws and the
                            // catch leaves the screen with no dialog and the spinner hidden.
                            StringTokenizer tokens = new StringTokenizer(appNameAndRedirectUrl, ",");
                            // open dialog
                            redirectAppDialog(tokens.nextToken(), tokens.nextToken());
                        } catch (Exception exception) {
                            // no nothing

                        }
                    }
                    break;

                case MSG_TYPE_GO_TO_PERMISSIONS_CHECK:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // Either asks for location permission or posts AUTHORIZATIONS_DONE right away.
                    checkPermission();
                    break;

                case MSG_TYPE_AUTHORIZATIONS_DONE:
                    //on show loading page
                    ViewUtils.activeProgressBar(progressBarLauncher, true);
                    // Reads the intent that is current at this moment, which onNewIntent keeps up
                    // to date.
                    handleIntent(getIntent());
                    break;

                case MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // Shows the not-activated notice, then moves to VipEntranceActivity;
                    // handleSignIn has already logged the user out before posting this message.
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.activationAccountNotActivated));
                    goToVIPEntranceActivity();
                    break;
                case MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // obj holds the sku of the first product that updateLastRTDNProductsState
                    // found on hold.
                    onHoldSubscriptionDialog(msg.obj.toString());

                    break;

                case MSG_TYPE_GO_TO_NEXT_ACTIVITY:
                    //on hide loading page, to show the alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // Reached when no product is on hold or when no product states came back.
                    goToMenuActivity();
                    break;
            }
        }
    }

    /**
     * Signs in as the user named by a deep link, using the same manager call as autoSignInUser but
     * with false and a username instead of true and null. The work runs on the io scheduler, and
     * trampoline keeps the callback on the emitting thread, so handleSignIn does not run on the
     * main thread. AutoDispose drops the result once the activity's lifecycle scope ends.
     */
    private void signInUser(String username) {
        manager.signInUser(appPreferences, false, username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult callResult, Throwable throwable) {
                        handleSignIn(callResult, throwable, false);
                    }
                });
    }

    /**
     * Signs in from stored data, passing true and no username; the result goes to handleSignIn
     * with isAutoSignIn true, so a successful login is tracked as auto_login.
     */
    private void autoSignInUser() {
        manager.signInUser(appPreferences, true, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult callResult, Throwable throwable) {
                        handleSignIn(callResult, throwable, true);
                    }
                });
    }

    /**
     * Chooses the next destination from the sign-in result. An abort, an error with a null result,
     * code 4002, or any other non-success goes to MainActivity. A success either logs out and
     * posts the profile-deleted dialog, when the activation reminder count is 4 or -4, or
     * refreshes subscription states before the menu opens.
     */
    private void handleSignIn(CallResult callResult, Throwable throwable,
                              boolean isAutoSignIn) {
        if (throwable != null || callResult.isAbort()) {
            if (callResult == null || callResult.isAbort()) {
                goToMainActivity();
            }
        } else if (callResult.is(4002)) {
            // no user available: send the user to the main activity
            goToMainActivity();

        } else if (callResult.isSuccess()) {
            if (isAutoSignIn) {
                AnalyticsUtils.trackLoginEvent(firebaseAnalytics, "auto_login");
            }

            // Only exactly 4 or -4 triggers the logout; any other value, such as 3 or -5, goes on
            // to the subscription refresh.
            int activationProfileReminderCount =
                    manager.getActivationProfileReminderCount();
            if (activationProfileReminderCount == 4 ||
                    activationProfileReminderCount == -4) {
                // Logout happens before the message is posted, so the account is already signed
                // out when VipEntranceActivity opens.
                manager.logout();
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED;
                sendMessage(msg);
            } else {
                //get the status of subscription before to show next activity
                updateLastRTDNProductsState();
            }
        } else {
            // for any other error, send the user to the main activity to avoid a locked screen
            // on the intermediate activity
            goToMainActivity();
        }
    }

    /**
     * go to main activity
     */
    private void goToMainActivity() {
        //on hide loading page
        ViewUtils.activeProgressBar(progressBarLauncher, false);
        // The intent is not started here; it is passed to VersioningUtils and
        // showVersioningDialog, as in the other two navigation methods.
        Intent intent = new Intent(ChatApplication.getContext(), MainActivity.class);
        new VersioningUtils(this, intent, manager).showVersioningDialog();
    }

    /**
     * go to menu activity (main dashboard)
     */
    private void goToMenuActivity() {
        //on hide loading page
        ViewUtils.activeProgressBar(progressBarLauncher, false);
        Intent intent = new Intent(ChatApplication.getContext(), MenuActivity.class);
        // goToScreen is null unless a deep link carrying a non-empty "ug" set it, in this pass or
        // an earlier one.
        intent.putExtra("GO_TO_SCREEN", goToScreen);
        new VersioningUtils(this, intent, manager).showVersioningDialog();
    }

    /**
     * go to the VIP entrance activity with the activation profile reminder flag
     */
    private void goToVIPEntranceActivity() {
        //on hide loading page
        ViewUtils.activeProgressBar(progressBarLauncher, false);

        Intent intent = new Intent(ChatApplication.getContext(), VipEntranceActivity.class);
        // The flag is passed as the string "true", not as a boolean extra, so the receiving screen
        // has to read it as a string.
        intent.putExtra("BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER", "true");
        new VersioningUtils(this, intent, manager).showVersioningDialog();
    }

    /**
     * Checks the private DNS host against the configured blacklist, but only on Android P or later
     * with an available connection. When a host name is set and private DNS is active, it loads
     * the configuration and posts DNS_BLOCKED on a match or GO_TO_ADDRESS_IP_CHECK otherwise;
     * every other case calls the IP check directly.
     */
    private void checkDnsAuthorized() {
        //on show loading page
        ViewUtils.activeProgressBar(progressBarLauncher, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ConnectivityUtils.isConnectedAndAvailable()) {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getLinkProperties is called twice on the active network, once for the host name
                // and once for the active flag.
                final String finalDnsName = cm.getLinkProperties(cm.getActiveNetwork()).getPrivateDnsServerName();
                final boolean isPrivateDnsActive = cm.getLinkProperties(cm.getActiveNetwork()).isPrivateDnsActive();

                Log.i(TAG, "private dns name " + finalDnsName);
                Log.i(TAG, "private dns active ? " + isPrivateDnsActive);

                // Only the private DNS host name is available, so only that one can be
                // checked against the configured blacklist.
                if (TextUtils.isEmpty(finalDnsName) || !isPrivateDnsActive) {
                    //its mean that we don't know if the user use a dns in this case we check the ip address now
                    checkIPAddressAuthorized();
                } else {
                    // The result is observed on the main thread but still goes through sendMessage
                    // and the handler, like every other step.
                    manager.getConfigurationApplicationSingle()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                            .subscribe(new BiConsumer<CallResult, Throwable>() {
                                @Override
                                public void accept(CallResult callResult, Throwable error) {
                                    // The default next step is the IP check, so a failed request,
                                    // a missing configuration or an empty blacklist never blocks
                                    // the user.
                                    Message msg = new Message();
                                    msg.arg1 = MSG_TYPE_GO_TO_ADDRESS_IP_CHECK;
                                    if (error == null && callResult.isSuccess()
                                            && manager.getConfiguration() != null) {
                                        Configuration configuration = manager.getConfiguration();
                                        // Blocks only on an exact entry: with a blacklist holding
                                        // one host and finalDnsName equal to it, arg1 becomes
                                        // DNS_BLOCKED; any other name keeps
                                        // GO_TO_ADDRESS_IP_CHECK.
                                        if (configuration.getDnsBlacklist() != null &&
                                                configuration.getDnsBlacklist().size() > 0 &&
                                                configuration.getDnsBlacklist().contains(finalDnsName)) {
                                            msg.arg1 = MSG_TYPE_DNS_BLOCKED;
                                        }
                                    }
                                    sendMessage(msg);
                                }
                            });
                }
            } else {
                // can't detect private dns
                checkIPAddressAuthorized();
            }
        } else {
            // Before Android P, or without an available connection, private DNS is not read here,
            // so the IP check runs directly.
            checkIPAddressAuthorized();
        }
    }

    /**
     * display dns detected alert
     */
    private void displayDnsDetectedAlert() {
        // The DNS case reuses the ad blocker strings and records the event with the flags (false,
        // true), the reverse of the pair used by displayVpnDetectedAlert.
        String message = ChatApplication.getInstance().getString(R.string.adBlockerDetectedMessage);
        String title = ChatApplication.getInstance().getString(R.string.adBlockerDetectedTitle);
        Drawable drawable = ChatApplication.getInstance().getDrawable(R.drawable.hand_stop);
        AnalyticsUtils.trackForbiddenAccessEvent(firebaseAnalytics, false, true);
        // No further message is posted here, so the chain stops at this alert.
        DialogUtils.displayForbiddenAccessAlert(this, title, message, drawable);
    }

    /**
     * Runs manager.isIPAddressBlocked on a new thread and posts the result to the handler; an
     * exception counts as not blocked, so the chain moves on to the country check.
     */
    private void checkIPAddressAuthorized() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    msg.arg1 = manager.isIPAddressBlocked() ? MSG_TYPE_ADDRESS_IP_BLOCKED :
                            MSG_TYPE_GO_TO_COUNTRY_CHECK;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = MSG_TYPE_GO_TO_COUNTRY_CHECK;
                }
                sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * display forbidden Ip Address Detected Alert
     */
    private void displayVpnDetectedAlert() {
        // Uses the flags (true, false) for the IP case; like the DNS alert, it posts no further
        // message.
        String message = ChatApplication.getInstance().getString(R.string.forbiddenIpAddressMessage);
        String title = ChatApplication.getInstance().getString(R.string.forbiddenIpAddressTitle);
        Drawable drawable = ChatApplication.getInstance().getDrawable(R.drawable.no_vpn);
        AnalyticsUtils.trackForbiddenAccessEvent(firebaseAnalytics, true, false);
        DialogUtils.displayForbiddenAccessAlert(this, title, message, drawable);
    }

    /**
     * check if user is in allowed authorization
     */
    private void checkCountryAuthorized() {
        // On a worker thread, refreshes the location and then asks the manager for a redirect. A
        // two-element result means the country is not allowed and becomes the REDIRECT message;
        // null, any other length or an exception all continue to the permission check.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                try {
                    // refresh the location, then check the country authorization
                    manager.refreshLocation((LocationManager) getSystemService(Context.LOCATION_SERVICE));

                    String[] appNameAndRedirectUrl = manager.getUrlRedirectIfNotAllowed();

                    if (appNameAndRedirectUrl != null && appNameAndRedirectUrl.length == 2) {
                        // send message, store app name and redirect url
                        msg.arg1 = MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY;
                        // Joined with a comma so that both values fit in msg.obj; updateView
                        // splits them apart again.
                        msg.obj = appNameAndRedirectUrl[0] + "," + appNameAndRedirectUrl[1];
                    } else {
                        msg.arg1 = MSG_TYPE_GO_TO_PERMISSIONS_CHECK;
                    }

                } catch (Exception e) {
                    Log.e(TAG,"error on checkCountryAuthorized(): " + e.getMessage());

                    e.printStackTrace();
                    msg.arg1 = MSG_TYPE_GO_TO_PERMISSIONS_CHECK;
                }

                sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * redirect app alert dialog
     *
     * @param appName
     * @param urlRedirect
     */
    private void redirectAppDialog(String appName, final String urlRedirect) {
        // OK opens urlRedirect with ACTION_VIEW and finishes this activity, which ends the launch
        // chain.
        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirect));
                startActivity(fallbackIntent);
                finish();
            }
        };

        // The description template gets {currentApp} replaced with this app's name and {newApp}
        // replaced with appName.
        AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(IntentForwardingActivity.this,
                getString(R.string.notAllowedToChatRedirectTitle),
                getString(R.string.notAllowedToChatRedirectDescription).replace("{currentApp}", getString(R.string.app_name)).replace("{newApp}", appName),
                getString(R.string.GOPSButton),
                onOkListener,
                true);
        // createStandardAlertDialog may return null, in which case nothing is shown and the chain
        // stops here.
        if (alertDialog != null) alertDialog.show();
    }

    /**
     * check permission to localisation access (for android M)
     */
    private void checkPermission() {
        // Below Android M no runtime request is needed, and the chain goes straight to
        // AUTHORIZATIONS_DONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location is requested; the answer comes back in onRequestPermissionsResult
            // under PERMISSION_REQUEST.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST);
            } else {
                // prompt the next Activity, other permission checks
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE;
                sendMessage(msg);
            }
        } else {
            // prompt the next Activity, no permission check (pre marshmallow)
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE;
            sendMessage(msg);
        }
    }

    /**
     * Handles only PERMISSION_REQUEST. A grant posts AUTHORIZATIONS_DONE. Otherwise, if the
     * permission is still missing, a dialog explains why it is needed; its OK button either asks
     * again or, when the system will no longer show a rationale, continues without location. An
     * empty grantResults, as from a cancelled request, takes the dialog path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, next activity
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE;
                    sendMessage(msg);
                }
                else if (ContextCompat.checkSelfPermission(IntentForwardingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // permission denied: show a dialog explaining why the permission is needed
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.locationPermissionRequiredTitle);
                    builder.setMessage(R.string.locationPermissionRequiredText);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //prompt the permission, unless the user asked not to be asked again
                            if (ActivityCompat.shouldShowRequestPermissionRationale(IntentForwardingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(IntentForwardingActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST);
                            } else {
                                // go on without the location
                                Message msg = new Message();
                                msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE;
                                sendMessage(msg);
                            }

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Consent listener passed to OguryChoiceManager.ask in the country step. Both the answer path
     * and the error path pass consent to the vendor SDKs and then start AdMob and AppLovin, so the
     * ad SDKs start even when the prompt fails.
     */
    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
        @Override
        public void onComplete(OguryChoiceManager.Answer answer) {
            // log the event that consent has been answered by the user
            AnalyticsUtils.trackChoiceManagerAnswerEvent(firebaseAnalytics, answer);
            passConsentToVendorSdks();
            startAdSdks();
        }

        @Override
        public void onError(OguryError e) {
            Log.d(TAG, "oguryConsentListener onError - error: " + e.getErrorCode() + ", " + e.getMessage());
            passConsentToVendorSdks();
            startAdSdks();
        }
    };

    // passes the TCF v2 consent of each vendor id to the matching ad sdk
    private void passConsentToVendorSdks() {
        // Runs before startAdSdks in both listener callbacks, so each vendor's consent flag is
        // passed before AdMob and AppLovin are initialized.
        AdvertisingUtils.passConsentToVendorSdk(
                IntentForwardingActivity.this,
                5,
                OguryChoiceManager.TcfV2.isAccepted(5));
        AdvertisingUtils.passConsentToVendorSdk(
                IntentForwardingActivity.this,
                9,
                OguryChoiceManager.TcfV2.isAccepted(9));
        AdvertisingUtils.passConsentToVendorSdk(
                IntentForwardingActivity.this,
                12,
                OguryChoiceManager.TcfV2.isAccepted(12));
        AdvertisingUtils.passConsentToVendorSdk(
                IntentForwardingActivity.this,
                16,
                OguryChoiceManager.TcfV2.isAccepted(16));
    }

    /**
     * Starts AdMob with a listener that only logs completion, then AppLovin; both run on every
     * consent callback, including after onNewIntent restarts the chain.
     */
    private void startAdSdks() {
        // Google AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds onInitializationComplete");
            }
        });

        // AppLovin
        AppLovinSdk.getInstance(this).initializeSdk();
    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception exception) {
        // Only logs the failure; the launch chain neither waits for nor depends on the MNGAds
        // result.
        Log.d(TAG, "MNGAdsSDKFactoryDidFailInitialization: " + exception);
    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
    }

    /**
     * message handler init
     */
    private void initHandler() {
        // The first init creates the handler; later inits from onNewIntent only point it at this
        // instance again.
        if (weakRefHandler == null) {
            this.weakRefHandler = new WeakRefHandler(this);
        } else {
            weakRefHandler.setTarget(this);
        }
    }

    /**
     * message send
     *
     * @param message the message to send
     */
    protected void sendMessage(Message message) {
        // Posting is skipped if no handler exists yet; getHandler returns the WeakRefHandler typed
        // as a plain Handler.
        if (getHandler() != null) {
            getHandler().sendMessage(message);
        }
    }

    /**
     * get Android handler
     *
     * @return handler message handler
     */
    protected Handler getHandler() {
        return weakRefHandler;
    }

    /**
     * Weak reference handler, AVOID Mem Leaks for static android activity or fragment class
     */
    protected static class WeakRefHandler extends Handler {
        private WeakReference<IntentForwardingActivity> weakReference;

        private WeakRefHandler(IntentForwardingActivity currentActivity) {
            // Bound to the main looper, so handleMessage, and with it updateView, always runs on
            // the main thread whichever thread posted the message.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(currentActivity);
        }

        private void setTarget(IntentForwardingActivity target) {
            // Clears the old reference before replacing it, so no stale target remains.
            weakReference.clear();
            weakReference = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            IntentForwardingActivity handlerActivity = weakReference.get();
            if (handlerActivity != null) {
                handlerActivity.updateView(msg);
            }
        }
    }

    /**
     * handle the launch intent; a deeplink may carry "ug" (user ghost to connect)
     * and "sc" (screen to go to)
     */
    private void handleIntent(Intent intent) {

        String intentAction = intent.getAction();
        Uri intentData = intent.getData();
        String userGhostDeepLink;
        // Only a VIEW intent with data is read as a deep link; for example, a URI with ug=abc and
        // sc=chat signs in as "abc" and later opens the menu with GO_TO_SCREEN "chat". A missing
        // or empty ug falls back to automatic sign-in and ignores sc.
        if (Intent.ACTION_VIEW.equals(intentAction) && intentData != null) {

            userGhostDeepLink = intentData.getQueryParameter("ug");
            String screen = intentData.getQueryParameter("sc");

            if (!TextUtils.isEmpty(userGhostDeepLink)) {
                //from deeplink go to a specific account
                goToScreen = screen;
                // The manager is fetched again and the location refreshed before the named
                // sign-in; the automatic path skips this refresh.
                manager = ChatApplication.getInstance().getManager();
                manager.refreshLocation((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                signInUser(userGhostDeepLink);

            } else {
                autoSignInUser();
            }
        } else {
            autoSignInUser();
        }
    }

    /**
     * Runs on a worker thread: applies every product state the manager returns to the stored
     * subscription flags through BillingUtils, then looks for a product on hold. A null or empty
     * list goes straight to the menu.
     */
    private void updateLastRTDNProductsState() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<LastRTDNProductState> lastRTDNProductsState = manager.getLastRTDNProductsState();
                if (lastRTDNProductsState != null && lastRTDNProductsState.size() > 0) {
                    for (LastRTDNProductState lastRTDNProductState : lastRTDNProductsState) {
                        BillingUtils.updateSubscribed(manager, appPreferences, lastRTDNProductState.getSku(), lastRTDNProductState.getState());
                    }
                    //check the sku value if the app store return that the subscription is on hold!
                    String storeProductName = null;
                    // Finds the first product whose state is 5; with the states
                    // [(a,1),(b,5),(c,5)], the sku is "b" and "c" is not reported.
                    for (LastRTDNProductState lastRTDNProductState : lastRTDNProductsState) {
                        // state 5: on hold
                        if (lastRTDNProductState.getState() == 5) {
                            storeProductName = lastRTDNProductState.getSku();
                            break;
                        }
                    }

                    //if the subscription is on hold state
                    if (!TextUtils.isEmpty(storeProductName)) {
                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD;
                        msg.obj = storeProductName;
                        sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_GO_TO_NEXT_ACTIVITY;
                        sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_GO_TO_NEXT_ACTIVITY;
                    sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Dialog shown when a subscription is on hold: the user can open the Play Store
     * subscription screen or continue to the menu.
     *
     * @param storeProductName sku
     */
    private void onHoldSubscriptionDialog(final String storeProductName){

        String title = getString(R.string.subscriptionOnHoldTitle);

        String message = getString(R.string.subscriptionOnHoldMessage);

        String cancelTxt = getString(R.string.subscriptionOnHoldNegativeButton);

        String okTxt = getString(R.string.subscriptionOnHoldPositiveButton);

        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel dismisses the dialog and moves to the menu, the same place the no-hold
                // path reaches.
                dialog.cancel();
                goToMenuActivity();
            }
        };

        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open sub screen
                String playStoreSubsUrlBasic = "https://play.google.com/store/account/subscriptions" + "?sku={sku}&package={package}";
                // Substitutes the sku and this app's package into the subscriptions page template;
                // with sku "s1", the query carries sku=s1 and package set to getPackageName().
                String playStoreSubsUrl = playStoreSubsUrlBasic.replace("{sku}", storeProductName).replace("{package}", getPackageName());
                Intent intentToOpenGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreSubsUrl));
                // OK only opens the store page; it neither finishes nor navigates, so on returning
                // the user is still on this screen.
                startActivity(intentToOpenGooglePlay);
            }
        };

        AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(this,
                title,
                message,
                okTxt,
                onOkListener,
                cancelTxt,
                onCancelListener,
                false);

        if (alertDialog != null) {
            alertDialog.show();
        }

    }
}
