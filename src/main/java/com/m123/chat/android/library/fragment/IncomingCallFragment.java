/*
 * Shows the caller's profile during an incoming call and lets the user accept, decline (plainly or
 * with one of three canned replies) or hang up, passing each choice to the hosting MenuActivity.
 * newInstance stores the user, root fragment and previous pseudo as arguments, and onCreate reads
 * them back. onCreateView then wires the views, registers a call-ended broadcast receiver, runs
 * the reply-list animation once and checks microphone access, which can enable the start button.
 * Accepting starts a one-second main-thread timer. Hanging up, or the broadcast, stops that timer,
 * asks the activity to terminate, and one second later pops this screen; if the app is not
 * visible, it instead sets a flag on the activity that onResume later acts on.
 */
package com.m123.chat.android.library.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.RoundedImageView;

import java.util.ArrayList;

import org.linphone.core.LinphoneCall;

/**
 * Screen used to display information of the caller during an incoming off-line call
 */
public class IncomingCallFragment extends Fragment {

    /**
     * Receiver for the call-ended broadcast. The flag below keeps registerReceiver from
     * registering twice and keeps unregisterReceiver from unregistering a receiver that was never
     * registered.
     */
    private ReceiverCall receiverCall;
    private boolean isReceiverRegistered = false;

    private User selectedUser;

    private Manager manager;

    private PictureLoader pictureProfileLoader;

    private RelativeLayout relativeLayoutTitleMessage;
    private RelativeLayout relativeLayoutMessage;
    private ImageView backgroundProfileImageView;
    private RoundedImageView imageViewPhoto;
    private ImageView imageViewVip;
    private ImageView imageViewSearch;
    private ImageView imageViewArrow;
    private TextView textViewLogin;

    private TextView textViewAgeSex;
    private TextView textViewCountry;
    private TextView textViewMessageTitle;
    private TextView textViewEndCall;
    private TextView textViewTimerCall;
    private TextView textViewMessage1;
    private TextView textViewMessage2;
    private TextView textViewMessage3;

    private Button buttonStartCall;
    private Button buttonEndCall;

    /**
     * Pseudo of the chat shown before this call. hideCallFragment uses it to restore that chat's
     * title when rootFragment is 8.
     */
    private String previousPseudo;

    /**
     * Delay between two timer ticks, in milliseconds.
     */
    private final int interval = 1000; // 1 Second
    /**
     * Handler and runnable are only created by acceptCall. A null runnable means no timer was
     * started, which terminateCall and onDestroy check before removing callbacks.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Elapsed seconds of the accepted call; reset to zero by acceptCall and increased by one on
     * each tick.
     */
    private int totalSecs = 0;

    /**
     * Passed to NavigationUtils.getTitle when the screen closes; the value 8 selects the
     * previous-chat title path.
     */
    private int rootFragment;

    /**
     * Request code sent with the RECORD_AUDIO request and compared again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_MICROPHONE = 11;

    /**
     * State of the predefined message list. showHideMessage picks its animation direction from
     * this value and flips it only when the animation ends. It starts true, so the first run from
     * onCreateView leaves it false.
     */
    private Boolean isOpen = true;

    /**
     * The three keys written here must match the ones onCreate reads back; a mismatch silently
     * yields null or 0.
     */
    public static IncomingCallFragment newInstance(User selectedUser, int rootFragment, String previousPseudo) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putParcelable("USER", selectedUser);
        args.putInt("ROOT_FRAGMENT", rootFragment);
        args.putString("INCOMING_CALL_PREVIOUS_CHAT_PSEUDO", previousPseudo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView, because initComponents reads
        // manager.isAppOnlyForMan().
        manager = ChatApplication.getInstance().getManager();
        // Without arguments, selectedUser stays null (so loadUser is skipped), rootFragment stays
        // 0 and previousPseudo stays null.
        if (getArguments() != null) {
            this.selectedUser = getArguments().getParcelable("USER");
            this.rootFragment = getArguments().getInt("ROOT_FRAGMENT");
            this.previousPseudo = getArguments().getString("INCOMING_CALL_PREVIOUS_CHAT_PSEUDO");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_incoming_call, container, false);

        if (getActivity() != null) {
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.callFragementTitle)));
        }

        setHasOptionsMenu(true);

        // Order matters: the loader and every view field must exist before loadUser, the
        // listeners, the animation and the permission check touch them.
        initPictureLoader();
        initComponents(rootView);

        if (selectedUser != null) {
            loadUser();
        }

        onClickListener();
        // Registered on each view creation; the flag prevents a duplicate registration, and
        // onDestroy unregisters.
        registerReceiver();
        showHideMessage();
        // Runs last because it may enable buttonStartCall, which initComponents has just looked
        // up.
        checkMicrophonePermission();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so a call-ended broadcast arriving after
        // destruction no longer reaches terminateCall.
        unregisterReceiver();
        // The timer of an accepted call stops with the screen
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While the call screen shows, the overflow, search and voice-dial menu items and the
        // message button are hidden and the drawer is locked. The cast requires the host to be a
        // MenuActivity.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_overflow, false);
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_search, false);
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_dial_voice, false);
            ((MenuActivity) getActivity()).showHideButtonMessage(false);
            ((MenuActivity) getActivity()).setDrawerState(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method is used to register the receiver notified when the call ended
     */
    private void registerReceiver() {
        // This action string must equal the one ReceiverCall.onReceive compares against, or the
        // broadcast is never acted on.
        IntentFilter callEndedFilter = new IntentFilter("com.m123.chat.android.library.CallEnded");
        if (getActivity() != null) {
            // Prevents a second registration of the same kind when the view is recreated while the
            // fragment lives on.
            if (!isReceiverRegistered) {
                receiverCall = new ReceiverCall();
                getActivity().registerReceiver(receiverCall, callEndedFilter);
                isReceiverRegistered = true;
            }
        }
    }

    /**
     * This method is used to unregister the receiver notified when the call ended
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered && receiverCall != null) {
            try {
                if (getActivity() != null) {
                    // The flag is cleared only when an activity is present. unregisterReceiver
                    // throws IllegalArgumentException for a receiver that is not registered; that
                    // case is logged and ignored.
                    getActivity().unregisterReceiver(receiverCall);
                    isReceiverRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to initialize the thumbnail image loader
     */
    private void initPictureLoader() {
        if (getActivity() != null) {
            // Without an activity the loader stays null, and loadUser later passes that null on to
            // UserUtils.
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    /**
     * This method is used to initialize the layouts and fields of the screen
     *
     * @param rootView layout root
     */
    private void initComponents(ViewGroup rootView) {
        backgroundProfileImageView = rootView
                .findViewById(R.id.backgroundProfileImageView);
        imageViewPhoto = rootView.findViewById(R.id.imageViewPhoto);
        imageViewVip = rootView.findViewById(R.id.imageViewVip);
        imageViewSearch = rootView.findViewById(R.id.imageViewSearch);
        imageViewArrow = rootView.findViewById(R.id.imageViewArrow);
        textViewLogin = rootView.findViewById(R.id.textViewLogin);
        textViewAgeSex = rootView.findViewById(R.id.textViewAgeSex);
        textViewCountry = rootView.findViewById(R.id.textViewCountry);
        textViewMessageTitle = rootView.findViewById(R.id.textViewMessageTitle);
        textViewEndCall = rootView.findViewById(R.id.textViewEndCall);
        textViewTimerCall = rootView.findViewById(R.id.textViewTimerCall);
        textViewMessage1 = rootView.findViewById(R.id.textViewMessage1);
        textViewMessage2 = rootView.findViewById(R.id.textViewMessage2);
        textViewMessage3 = rootView.findViewById(R.id.textViewMessage3);
        buttonStartCall = rootView.findViewById(R.id.buttonStartCall);
        buttonEndCall = rootView.findViewById(R.id.buttonEndCall);
        relativeLayoutTitleMessage = rootView.findViewById(R.id.relativeLayoutTitleMessage);
        relativeLayoutMessage = rootView.findViewById(R.id.relativeLayoutMessage);

        // Collects the text views so ViewUtils.updateTypeFace can apply the typeface in one call.
        // The list is cleared afterwards because it serves only that call.
        ArrayList<TextView> listTextView = new ArrayList<>();
        listTextView.add(textViewLogin);
        listTextView.add(textViewAgeSex);
        listTextView.add(textViewCountry);
        listTextView.add(textViewMessageTitle);
        listTextView.add(textViewEndCall);
        listTextView.add(textViewTimerCall);
        listTextView.add(textViewMessage1);
        listTextView.add(textViewMessage2);
        listTextView.add(textViewMessage3);

        ViewUtils.updateTypeFace(listTextView);

        // When the app is only for men, the dating-sex icon is hidden, although loadUser still
        // sets its image.
        if (manager.isAppOnlyForMan()) {
            imageViewSearch.setVisibility(View.GONE);
        }

        listTextView.clear();
    }

    /**
     * This method is used to control if the microphone permission is granted.
     */
    private void checkMicrophonePermission() {
        // On API 23 and above, the dialog branch is taken when there is no activity or
        // RECORD_AUDIO is not granted. Below API 23, or when access is already granted, the start
        // button is enabled at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            // The explanation dialog is shown only while the activity is not finishing; otherwise
            // the start button keeps its layout state.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && !getActivity().isFinishing()) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.microphonePermissionRequiredTitle);
                alertDialog.setMessage(R.string.microphonePermissionRequiredText);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request code must match PERMISSION_REQUEST_MICROPHONE, because that
                        // is the code checked in onRequestPermissionsResult.
                        // Asked through the fragment, so that the result reaches this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        PERMISSION_REQUEST_MICROPHONE);
                    }
                });
                // After the dialog, the start button keeps its state until
                // onRequestPermissionsResult reports a grant.
                alertDialog.create().show();
            }

        } else {
            buttonStartCall.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since only RECORD_AUDIO is requested. A denial, or an
        // empty result from a cancelled request, leaves the button as it was.
        if (requestCode == PERMISSION_REQUEST_MICROPHONE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                buttonStartCall.setEnabled(true);
            }
        }
    }

    /**
     * OnclickListener screen
     */
    private void onClickListener() {
        buttonStartCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Accepting is allowed only while the call is ringing. The screen switches to
                    // its timer layout first, and then the activity accepts the call.
                    if (((MenuActivity) getActivity()).getCallState() == LinphoneCall.State.IncomingReceived) {
                        acceptCall();
                        ((MenuActivity) getActivity()).acceptCall();
                    }
                }
            }
        });

        buttonEndCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The same button declines while ringing and hangs up once streams are
                    // running; any other call state is ignored.
                    if (((MenuActivity) getActivity()).getCallState() == LinphoneCall.State.IncomingReceived) {
                        declineCall("outgoingCallDeclined");
                    } else if (((MenuActivity) getActivity()).getCallState() == LinphoneCall.State.StreamsRunning) {
                        terminateCall();
                    }
                }
            }
        });

        relativeLayoutTitleMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideMessage();
            }
        });

        OnClickListener messageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each canned message maps to its own decline type sent back to the caller. The
                // empty string would be passed only if some other view used this listener, which
                // this code never does.
                String sendMessageBackToCaller = "";
                if (v == textViewMessage1) {
                    sendMessageBackToCaller = "outgoingCallDeclinedWithMsgAlreadyOnline";
                } else if (v == textViewMessage2) {
                    sendMessageBackToCaller = "outgoingCallDeclinedWithMsgNotAvailable";
                } else if (v == textViewMessage3) {
                    sendMessageBackToCaller = "outgoingCallDeclinedWithMsgRemindLater";
                }
                declineCall(sendMessageBackToCaller);
            }
        };

        textViewMessage1.setOnClickListener(messageListener);
        textViewMessage2.setOnClickListener(messageListener);
        textViewMessage3.setOnClickListener(messageListener);
    }

    /**
     * This method is used to update the layouts and fields with information of the selected User
     */
    private void loadUser() {
        // With profile content, the picture is loaded into both the round thumbnail and the
        // background at the same 90 dp size. Without it, only the avatar is set on the thumbnail
        // and the background is left untouched.
        if (selectedUser.getContent() != null) {
            int thumbnailSize = PixelUtil.dpToPx(90);
            UserUtils.updateProfilePictureImageView(selectedUser, thumbnailSize, pictureProfileLoader, imageViewPhoto);

            UserUtils.updateProfilePictureImageView(selectedUser, thumbnailSize, pictureProfileLoader, backgroundProfileImageView);
        } else {
            UserUtils.updateProfileWithAvatarImageView(selectedUser, imageViewPhoto);
        }
        UserUtils.updateGenderAndAgeTextView(manager, selectedUser, textViewAgeSex);
        // Location text is built from both the caller and the logged-in user returned by
        // manager.getUser().
        UserUtils.updateLocationInformationsTextView(selectedUser, manager.getUser(), textViewCountry);
        UserUtils.updatePseudoTextView(selectedUser, textViewLogin);
        UserUtils.updateVipImageView(selectedUser, imageViewVip);
        UserUtils.updateDatingSexImageView(selectedUser, imageViewSearch);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Call", this.getClass().getSimpleName());
        }

        // The manager is fetched again on every resume, replacing the one set in onCreate.
        this.manager = ChatApplication.getInstance().getManager();

        // hideCallFragment sets this flag when the app was not visible. On return the screen
        // closes itself, and the flag is cleared so the close does not repeat.
        if (getActivity() != null && ((MenuActivity) getActivity()).isMustHideCallFragment()) {
            hideCallFragment();
            ((MenuActivity) getActivity()).setMustHideCallFragment(false);
        }

        // The title is set again because other screens may have changed it while this one was
        // paused.
        if (getActivity() != null)
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.callFragementTitle)));
    }

    /**
     * This method is used to show/hide list of the predefined messages when user is not available
     */
    private void showHideMessage() {
        // Converts -90 dp to pixels for the animated top margin; at a display density of 2.0 this
        // gives -180 px.
        int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -90, getResources().getDisplayMetrics());

        ValueAnimator valueHeightAnimator;

        // When open, the top margin runs from -90 dp to 0; when closed, it runs from 0 back to -90
        // dp.
        if (isOpen) {
            valueHeightAnimator = ValueAnimator.ofInt(listHeight, 0);
        } else {
            valueHeightAnimator = ValueAnimator.ofInt(0, listHeight);
        }

        valueHeightAnimator.setDuration(500);

        valueHeightAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame writes the current value as the list's top margin;
                // setLayoutParams makes the layout update.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutMessage.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                relativeLayoutMessage.setLayoutParams(layoutParams);
            }
        });


        valueHeightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips only at the end, so a tap during a running animation starts
                // another one in the same direction.
                isOpen = !isOpen;

                // When open: down arrow, title background colour and white text. When closed: up
                // arrow, transparent background and black text.
                imageViewArrow.setImageResource(isOpen ? R.drawable.down_white : R.drawable.up_black);
                relativeLayoutTitleMessage.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(isOpen ? R.color.free_entrance_title_background : R.color.transparent));
                textViewMessageTitle.setTextColor(ChatApplication.getInstance().getResources().getColor(isOpen ? R.color.white : R.color.black));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        valueHeightAnimator.start();
    }

    /**
     * This method is used to call the method "acceptCall()" of the Activity. It is used to start the off-line call.
     */
    private void acceptCall() {
        // Switches the status text and resets the counter and display, so a new call always starts
        // from 00:00.
        textViewEndCall.setText(ChatApplication.getInstance().getString(R.string.callInProgress));

        totalSecs = 0;
        textViewTimerCall.setText("00:00");

        // Timer used to show the time call (00:00)
        handler = new Handler(Looper.getMainLooper());
        // Each tick computes minutes and seconds from the total. For 75 s: minutes = 75 / 60 = 1
        // and seconds = 15, giving "01:15". Minutes wrap after an hour, so 3675 s also shows
        // "01:15".
        runnable = new Runnable() {
            @Override
            public void run() {
                totalSecs = totalSecs + 1;
                int minutes = (totalSecs % 3600) / 60;
                int seconds = totalSecs % 60;

                String timeString = String.format("%02d:%02d", minutes, seconds);
                textViewTimerCall.setText(timeString);

                // The runnable reposts itself every second. terminateCall or onDestroy removes it,
                // so the timer keeps counting until the call ends or the screen goes.
                handler.postDelayed(runnable, interval);
            }
        };

        // The first tick is posted one second after accepting, so 00:00 stays visible for the
        // first second.
        handler.postDelayed(runnable, interval);

        // The start button is hidden. The end button loses ALIGN_PARENT_RIGHT (a rule value of 0
        // removes it) and its right margin, and is centred. The canned replies are hidden because
        // they only serve declining.
        buttonStartCall.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonEndCall.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.rightMargin = 0;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        buttonEndCall.setLayoutParams(layoutParams);

        relativeLayoutMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * This method is used to terminate the off-line call. The trigger used comes from the hangup button
     * or from the call ended broadcast.
     */
    private void terminateCall() {
        // Only an accepted call has a timer. A non-null runnable implies acceptCall also created
        // the handler.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        textViewEndCall.setText(ChatApplication.getInstance().getString(R.string.callEnd));

        // Disabling the end button stops a second tap from terminating the call twice.
        buttonEndCall.setEnabled(false);

        if (getActivity() != null) {
            ((MenuActivity) getActivity()).terminateCall();
        }

        // The screen closes one second later so the call-ended text stays visible briefly.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCallFragment();
            }
        }, 1000);
    }

    /**
     * This method is used to close the frame {@link IncomingCallFragment}
     */
    private void hideCallFragment() {
        // If the app is not visible, the close is deferred by setting a flag on the activity,
        // which onResume reads.
        if (ChatApplication.isActivityVisible()) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                // Pops only when this call screen is the one shown in content_frame and is added,
                // so another screen's back-stack entry is never popped.
                if (fragment instanceof IncomingCallFragment && fragment.isAdded()) {
                    fragmentManager.popBackStack();

                    // The default title comes from NavigationUtils using rootFragment.
                    String title = NavigationUtils.getTitle(13, rootFragment);

                    // Title chat = Pseudo of user chatted.
                    if (rootFragment == 8) {
                        // For example, a previous pseudo "neo42" gives the title "<b>NEO42</b>".
                        // The return skips the default title; an empty or null pseudo falls
                        // through to it.
                        if (previousPseudo != null && previousPseudo.length() > 0) {
                            title = "<b>" + previousPseudo.toUpperCase() + "</b>";
                            getActivity().setTitle(Html.fromHtml(title));
                            return;
                        }
                    }
                    getActivity().setTitle(Html.fromHtml(title));
                }
            }
        } else {
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).setMustHideCallFragment(true);
            }
        }
    }

    /**
     * This method is used to decline the offlineCall and call the method "declineCall()" of the activity
     *
     * @param type type of decline message sent back to the caller
     */
    private void declineCall(String type) {
        // Both buttons are disabled so the call can be neither accepted nor declined again. This
        // method starts no timer and does not close the screen.
        textViewEndCall.setText(ChatApplication.getInstance().getString(R.string.callDeclined));

        buttonStartCall.setEnabled(false);
        buttonEndCall.setEnabled(false);

        // The caller is passed along with the decline type so the activity can address the reply;
        // selectedUser may be null when no arguments were given.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).declineCall(type, selectedUser);
        }
    }

    /**
     * BroadcastReceiver to receive a message intent to terminate off-line call
     */
    public class ReceiverCall extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.m123.chat.android.library.CallEnded")) {
                    terminateCall();
                }
            }
        }
    }
}
