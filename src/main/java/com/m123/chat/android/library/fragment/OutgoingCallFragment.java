/*
 * Shows a call screen for the user passed in the arguments, fills it with that user's photo and
 * details, and asks the hosting MenuActivity to place the call. newInstance stores the user,
 * onCreate reads it back, and onCreateView builds the views, registers a broadcast receiver and
 * then starts the call. A CallInProgress broadcast starts a one-second elapsed-time counter. A
 * CallEnded broadcast, the end button or a failure to start the call runs terminateCall, which
 * stops the counter and, one second later, pops this screen off the back stack. callStart,
 * terminateCall and onDestroy share the handler, runnable and totalSecs state.
 */
package com.m123.chat.android.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.RoundedImageView;

import java.util.ArrayList;

/**
 * Every getActivity() result is cast to MenuActivity, so this fragment must be hosted by a
 * MenuActivity or those casts throw ClassCastException.
 */
public class OutgoingCallFragment extends Fragment {

    /** Manager. */
    private Manager manager;

    /** User. */
    private User selectedUser;
    /**
     * Set in initPictureLoader only when an activity is attached, otherwise it stays null when
     * loadUser passes it on.
     */
    private PictureLoader pictureProfileLoader;

    /**
     * Only ever set to 8 in onCreate, and only read by the title check in terminateCall's delayed
     * step.
     */
    private int rootFragment;

    private ReceiverCall receiverCall;

    /**
     * Guards against registering the receiver twice and against unregistering it when it is not
     * registered, which Android reports with IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    /**
     * callStart creates handler and runnable, so both stay null until the call is reported in
     * progress; terminateCall and onDestroy test handler for null for that reason.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Delay in milliseconds between timer ticks.
     */
    private final int interval = 1000; // 1 seconde
    /**
     * Elapsed seconds of the running call, reset by callStart and incremented by each tick.
     */
    private int totalSecs = 0;

    // Composants et données
    private ImageView backgroundProfileImageView;
    private RoundedImageView imageViewPhoto;
    private ImageView imageViewVip;
    private ImageView imageViewSearch;
    private TextView textViewLogin;
    private TextView textViewAgeSex;
    private TextView textViewCountry;
    private TextView textViewEndCall;
    private TextView textViewTimerCall;
    private Button buttonEndCall;

    /** Constructeur. */
    public OutgoingCallFragment() {
        // Required empty public constructor
    }

    /**
     * The user travels as a Parcelable under the key "USER" in the fragment arguments, which
     * onCreate reads back; arguments survive the system recreating the fragment.
     */
    public static OutgoingCallFragment newInstance(User user) {
        OutgoingCallFragment fragment = new OutgoingCallFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        rootFragment = 8;
        // Without arguments selectedUser stays null, and onCreateView then skips loadUser.
        if (getArguments() != null) {
            selectedUser = (User) getArguments().getParcelable("USER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_outgoing_call, container, false);

        // Initialisation du titre du fragement
        if (getActivity() != null) {
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.callFragementTitle)));
        }

        // Needed for onPrepareOptionsMenu to be called, which hides the menu entries while this
        // screen shows.
        setHasOptionsMenu(true);

        // Gestion des photos de profil
        initPictureLoader();

        // Must run before loadUser and onClickListener, which use the view fields it assigns.
        initComponents(rootView);

        // Chargement des infos de l'utilisateur
        if (selectedUser != null) {
            loadUser();
        }

        onClickListener();

        // The receiver is registered after initComponents because its callbacks write to the text
        // views and the timer view, and before the call starts so that no broadcast of it is missed.
        registerReceiver();

        // Lancement de l'appel
        inviteCall();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        unregisterReceiver();
        // The timer of a running call stops with the screen
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the overflow, search and dial entries and the message button, and passes false to
        // setDrawerState, so these controls are out of the way during the call.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_overflow, false);
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_search, false);
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_dial_voice, false);
            ((MenuActivity) getActivity()).showHideButtonMessage(false);
            ((MenuActivity) getActivity()).setDrawerState(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void registerReceiver() {
        // Pour être averti du début et de la fin de l'appel
        IntentFilter intentFilterCallInProgress = new IntentFilter("com.m123.chat.android.library.CallInProgress");
        // One ReceiverCall instance is registered under both filters, so the single
        // unregisterReceiver call removes it for both actions.
        IntentFilter intentFilterCallEnd = new IntentFilter("com.m123.chat.android.library.CallEnded");

        if ((getActivity() != null) && !isReceiverRegistered) {
            receiverCall = new ReceiverCall();
            getActivity().registerReceiver(receiverCall, intentFilterCallInProgress);
            getActivity().registerReceiver(receiverCall, intentFilterCallEnd);
            isReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        // The flag is cleared only when an activity is attached and unregistering succeeds; if
        // that throws IllegalArgumentException, the trace is printed and the flag stays true.
        if (isReceiverRegistered && (receiverCall != null)) {
            try {
                if (getActivity() != null) {
                    getActivity().unregisterReceiver(receiverCall);
                    isReceiverRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** Gestion des photos de profil. */
    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    private void initComponents(ViewGroup rootView) {
        backgroundProfileImageView = (ImageView) rootView.findViewById(R.id.backgroundProfileImageView);
        imageViewPhoto = (RoundedImageView) rootView.findViewById(R.id.imageViewPhoto);
        imageViewVip = (ImageView) rootView.findViewById(R.id.imageViewVip);
        imageViewSearch = (ImageView) rootView.findViewById(R.id.imageViewSearch);
        textViewLogin = (TextView) rootView.findViewById(R.id.textViewLogin);
        textViewAgeSex = (TextView) rootView.findViewById(R.id.textViewAgeSex);
        textViewCountry = (TextView) rootView.findViewById(R.id.textViewCountry);
        textViewEndCall = (TextView) rootView.findViewById(R.id.textViewEndCall);
        textViewTimerCall = (TextView) rootView.findViewById(R.id.textViewTimerCall);
        buttonEndCall = (Button) rootView.findViewById(R.id.buttonEndCall);

        // The list exists only to hand the five text views to ViewUtils.updateTypeFace in one
        // call, and it is cleared afterwards.
        ArrayList<TextView> listTextviews = new ArrayList<>();
        listTextviews.add(textViewLogin);
        listTextviews.add(textViewAgeSex);
        listTextviews.add(textViewCountry);
        listTextviews.add(textViewEndCall);
        listTextviews.add(textViewTimerCall);
        ViewUtils.updateTypeFace(listTextviews);
        listTextviews.clear();

        // When the manager reports the app is only for men, the dating-sex icon is hidden,
        // whatever loadUser later sets on it.
        if (manager.isAppOnlyForMan()) {
            imageViewSearch.setVisibility(View.GONE);
        }
    }

    private void onClickListener() {
        buttonEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button ends the call, ringing or running. Before the call exists, a tap
                // does nothing.
                if ((getActivity() != null) && (((MenuActivity) getActivity()).getCallState() != null)) {
                    terminateCall();
                }
            }
        });
    }

    /** Chargement des infos de l'utilisateur sélectionné. */
    private void loadUser() {
        
        // Photo de profil
        if (selectedUser.getContent() != null) {
            // 90 dp converted to pixels by PixelUtil.dpToPx; the round photo and the background
            // both load at this size.
            final int photoSize = PixelUtil.dpToPx(90);
            UserUtils.updateProfilePictureImageView(selectedUser, photoSize, pictureProfileLoader, imageViewPhoto);
            
            // Photo de profil pour le fond
            UserUtils.updateProfilePictureImageView(selectedUser, photoSize, pictureProfileLoader, backgroundProfileImageView);
            
        } else {
            // Avatar par défaut
            UserUtils.updateProfileWithAvatarImageView(selectedUser, imageViewPhoto);
        }
        
        // Genre et age
        UserUtils.updateGenderAndAgeTextView(manager, selectedUser, textViewAgeSex);
        
        // Location et pays
        UserUtils.updateLocationInformationsTextView(selectedUser, manager.getUser(), textViewCountry);
        
        // Pseudo
        UserUtils.updatePseudoTextView(selectedUser, textViewLogin);

        // Vip
        UserUtils.updateVipImageView(selectedUser, imageViewVip);

        // Search
        UserUtils.updateDatingSexImageView(selectedUser, imageViewSearch);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Call", this.getClass().getSimpleName());
        }
        // The manager is fetched again on every resume, replacing the one taken in onCreate.
        manager = ChatApplication.getInstance().getManager();

        // Initialisation du titre du fragement
        if (getActivity() != null) {
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.callFragementTitle)));
        }
    }
    
    /**
     * An exception from building the SIP address or starting the call ends the screen as a call
     * that ended.
     */
    private void inviteCall() {
        // Catches any Exception, so a failure in getSipAddress or in the activity's inviteCall
        // shows "call ended" and closes the screen instead of crashing.
        try {
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).inviteCall(manager.getSipAddress(selectedUser));
            }
        } catch (Exception e) {
            terminateCall();
        }
    }
    
    /**
     * Can run more than once for one call (button, CallEnded broadcast, start failure); each run
     * asks the activity to terminate and schedules another delayed pop.
     */
    private void terminateCall() {
        // Le minuteur n'existe que si l'appel a démarré
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        
        // On met a jour la vue et le bouton
        textViewEndCall.setText(ChatApplication.getInstance().getString(R.string.callEnd));
        // Disabling the button stops further taps from scheduling more pops.
        buttonEndCall.setEnabled(false);
        
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).terminateCall();
            // The one-second delay leaves the end-of-call text visible before the screen is
            // popped.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        Fragment fragmentCurrent = fragmentManager.findFragmentById(R.id.content_frame);
                        // The pop happens only if an OutgoingCallFragment is still the current,
                        // added fragment in content_frame, so a second scheduled run after the
                        // first pop finds another fragment and does nothing.
                        if (fragmentCurrent instanceof OutgoingCallFragment && fragmentCurrent.isAdded()) {
                            try {
                                // Exceptions from popBackStack, for example after the activity
                                // state is saved, are swallowed so the delayed step cannot crash
                                // the app.
                                fragmentManager.popBackStack();
                            } catch (Exception e) {
                                // Do nothing
                            }

                            // onCreate always sets rootFragment to 8, so after the pop the title
                            // becomes the callee's nickname, uppercased and bold (if there is a callee).
                            if (rootFragment == 8 && selectedUser != null) {
                                // Mise à jour du titre du fragment
                                getActivity().setTitle(Html.fromHtml("<b>" + selectedUser.getNickname().toUpperCase() + "</b>"));
                            }
                        }
                    }
                }
            }, 1000);
        }
    }
    
    /**
     * Runs on each CallInProgress broadcast: shows the in-progress text, resets the count to zero
     * and starts a tick that repeats every second.
     */
    private void callStart() {
        textViewEndCall.setText(ChatApplication.getInstance().getString(R.string.callInProgress));
        totalSecs = 0;
        textViewTimerCall.setText("00:00");

        // The handler uses the main looper, so each tick updates the timer view on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                totalSecs ++;
                // Example: totalSecs 125 gives (125 % 3600) / 60 = 2 and 125 % 60 = 5, shown as
                // "02:05"; at 3725 the % 3600 drops the hour, so it also shows "02:05".
                int minutes = (totalSecs%3600) / 60;
                int seconds = totalSecs %60;
                textViewTimerCall.setText(String.format("%02d:%02d", minutes, seconds));
                // The tick re-posts itself every interval, so the timer runs until terminateCall
                // or onDestroy removes it from the handler.
                handler.postDelayed(runnable, interval);
            }
        };
        // The first tick comes one interval after the start, so "00:00" stays on screen for the
        // first second.
        handler.postDelayed(runnable, interval);
    }

    /**
     * An inner class, so onReceive calls this fragment's callStart and terminateCall directly and
     * writes to its views.
     */
    public class ReceiverCall extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no action or an empty one is ignored, and so is any action other than
            // the two registered ones.
            if ((intent != null) && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.m123.chat.android.library.CallInProgress")) {
                    callStart();
                } else if (intent.getAction().equals("com.m123.chat.android.library.CallEnded")) {
                    terminateCall();
                }
            }
        }
    }
}
