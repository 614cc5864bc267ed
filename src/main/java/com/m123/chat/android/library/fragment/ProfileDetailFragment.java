/*
 * Shows one user's profile, with description, location map, dating preferences, height and weight,
 * interests and photo/video albums, either read-only (profile action 0) or editable (any other
 * action). newInstance stores the arguments and onCreate reads them back. onCreateView finds the
 * views, wires the listeners and, unless lazy loading was requested, fills them; otherwise a host
 * calls lazyLoadUserData later. When the user has coordinates, the map is added as a child
 * fragment one second after resume or lazy load, and a parent ChatFragment is told when it is
 * ready. In edit mode, description changes run on worker threads that report back through a
 * main-looper handler, and a broadcast receiver registered in onResume and removed in onPause
 * keeps the four album lists and the preference and personal sections up to date.
 */
package com.m123.chat.android.library.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.AlbumDialogFragment;
import com.m123.chat.android.library.fragment.dialog.ContentAlbumDialogFragment;
import com.m123.chat.android.library.fragment.dialog.ContentDialogFragment;
import com.m123.chat.android.library.fragment.dialog.PersonalDataDialogFragment;
import com.m123.chat.android.library.fragment.dialog.SettingDialogFragment;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ProfileDetailFragment extends Fragment {

	/**
	 * Child map fragment created by initMap. When it already exists, onResume only shows its
	 * container again instead of building a new map.
	 */
	private SupportMapFragment mMapFragment;

	/**
	 * Shared business object from the application. It is re-read in onResume and supplies the
	 * current user, the description calls, reconnects and the list of uploaded contents.
	 */
	private Manager manager;
	/**
	 * Receiver instance rebuilt on each onResume in edit mode; isReceiverRegistered stops a second
	 * registration before onPause unregisters it.
	 */
	private ReceiverMessage receiverMessage;
	/**
	 * Main-looper handler that the description worker threads post their results to. It is built
	 * once and pointed at this fragment again by initHandler on each view creation.
	 */
	private WeakRefHandler weakRefHandler;
	/**
	 * Set in the map-ready callback; while it is non-null, initMap does not request the map a
	 * second time.
	 */
	private GoogleMap googleMap;
	
	// profile user
	private User selectedUser;
	/**
	 * When true, onCreateView leaves the profile views empty and the host fills them later through
	 * lazyLoadUserData.
	 */
	private boolean lazyLoading;

	// profile action
	private int profileAction;	
	/**
	 * Edit-mode album lists: public photos here, then public videos, private photos and private
	 * videos. Broadcast handlers change these lists in place and redraw each row from them, so
	 * they hold what is on screen.
	 */
	private ArrayList<Content> contentPublicAlbumPhotosDataWriteMode;
	private ArrayList<Content> contentPublicAlbumVideosDataWriteMode;
	private ArrayList<Content> contentPrivateAlbumPhotosDataWriteMode;
	private ArrayList<Content> contentPrivateAlbumVideosDataWriteMode;

	// handler message types
	private static final int MSG_TYPE_TOAST = 1;
	/**
	 * Values carried in Message.arg1 so that updateView can choose between a toast and the inline
	 * error text.
	 */
	private static final int MSG_TYPE_ERROR = 2;
	/**
	 * Tracks whether the receiver is registered, so onResume does not register it twice and
	 * unregisterReceiver only runs after a registration.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * Error text written by the updateDescription worker thread and read by updateView on the main
	 * thread; resetDisplayError clears it before each validation.
	 */
	private String errorUpdateDescriptionTextViewDescription;

	// Album
	private ImageView imageViewAlbumPublic;
	private ImageView imageViewAlbumPrivate;

	// description + album private + album public + localisation + setting + personal data 
	private TextView textViewDescription;
	private TextView textViewAlbumPrivateLabel;
	private TextView textViewAlbumPrivateNr;
	private TextView textViewAlbumPublicLabel;
	private TextView textViewAlbumPublicNr;

	private TextView textViewLocationLabel;
	private TextView textViewLocationNr;

	private TextView textViewSettingLabel;
	private TextView textViewSettingNr;

	private TextView textViewPersonalDataLabel;
	private TextView textViewPersonalDataNr;

	// Interests
	private TextView textViewInterestsLabel;
	private TextView textViewInterestsNr;

	// Album public content
	private LinearLayout linearLayoutAlbumPhotoPublicContent;
	private LinearLayout linearLayoutAlbumVideoPublicContent;
	private HorizontalScrollView horizontalScrollViewAlbumVideoPublicContent;
	private HorizontalScrollView horizontalScrollViewAlbumPhotoPublicContent;
	
	// Album private content
	private LinearLayout linearLayoutAlbumPhotoPrivateContent;
	private LinearLayout linearLayoutAlbumVideoPrivateContent;
	private HorizontalScrollView horizontalScrollViewAlbumVideoPrivateContent;
	private HorizontalScrollView horizontalScrollViewAlbumPhotoPrivateContent;
	
	// other
	private RelativeLayout relativeLayoutAlbum;
	private RelativeLayout relativeLayoutAlbumPrivate;
	private RelativeLayout relativeLayoutAlbumPublic;
	private EditText editTextDescription;

	// Buttons
	private Button buttonEditAlbumPrivate;
	private Button buttonEditAlbumPublic;
	private Button buttonAlbumPublicHelp;
	private Button buttonAlbumPrivateHelp;
	private Button buttonEditSetting;
	private Button buttonEditPersonalData;
	private Button buttonEditInterests;

	// ProgressBar
	private ProgressBar progressBarLocation;
	private ProgressBar progressBarUpdate;

	// Map
	private boolean mustInitMap = false;
	/**
	 * Map container. It is shown only when the user has coordinates, hidden in onPause, and shown
	 * again in onResume when the map fragment already exists.
	 */
	private RelativeLayout relativeLayoutMap;

	// TextView
	private TextView errorUpdateDescriptionTextView;
	private Button buttonValidateDescription;
	
	// Image Loader
	private PictureLoader pictureProfileLoader;

	// Dialog
	private AlertDialog dialogHelpAlbum;
	
	// duree appui long (ms)
	private int longClickDuration = 500;
	/**
	 * Time of the last ACTION_DOWN on any album thumbnail. All thumbnails share this one field,
	 * and on ACTION_UP it is compared with longClickDuration (500 ms) to tell a long press from a
	 * short one.
	 */
	private long then;
	
	/**
	 * Packs the user, the profile action and the lazy-loading flag into the fragment arguments so
	 * they survive re-creation; onCreate reads them back under the same three keys.
	 */
	public static ProfileDetailFragment newInstance(User user, int profileAction, boolean lazyLoading) {
		ProfileDetailFragment fragment = new ProfileDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("USER", user);
		args.putInt("PROFILE_ACTION", profileAction);
		args.putBoolean("PROFILE_WAITING_LOADING", lazyLoading);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init manager instance
		manager = ChatApplication.getInstance().getManager();

		// Selected User
		if (getArguments() != null) {
			// The keys must match those written in newInstance. Without arguments the fields keep
			// their defaults: null user, action 0 and no lazy loading.
			selectedUser = getArguments().getParcelable("USER");
			profileAction = getArguments().getInt("PROFILE_ACTION");
			lazyLoading = getArguments().getBoolean("PROFILE_WAITING_LOADING");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: the views must be found before the handler, listeners and captions
		// are set up, and the captions are written before the user data, which then replaces some
		// of them with profile values.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_detail, container, false);

		// init picture loader 
		initPictureLoader();

		// init component
		initComponents(rootView);
		
		// init handler
		initHandler();

		// init onClick event
		onClickEvent();

		// setting title label
		setTitleLabel();

		// load user data
		if (!lazyLoading) {
			// Action 0 fills the read-only layout. Every other value fills the editable layout,
			// with the description editor and the album edit buttons.
			if (profileAction == 0) {
				loadUserData();
			}
			else {
				loadUserDataWriteMode();
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// Manager fetched again on every resume, so later calls use the instance the application
		// currently holds.
		super.onResume();
		
		// Init manager instance
		manager = ChatApplication.getInstance().getManager();

		// load map
		if (mMapFragment != null && selectedUser != null) {
			// The map fragment exists from an earlier pass, so only its container needs to be
			// shown again, because onPause hid it. Both coordinates are required for that.
			if (selectedUser.getLatitude() != null && selectedUser.getLongitude() != null) {
				relativeLayoutMap.setVisibility(View.VISIBLE);
			}
		}
		else if (mustInitMap) {
			if (getParentFragment() != null && getParentFragment() instanceof ChatFragment) {
				((ChatFragment) getParentFragment()).setMapLoaded(false);
			}
			
			// delay loading map
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// init google map
					initMap();
				}
			}, 1000);
		}
		else {
			// No map
			if (getParentFragment() != null && getParentFragment() instanceof ChatFragment) {
				((ChatFragment) getParentFragment()).setMapLoaded(true);
			}
		}

		// broadcast receiver
		if (profileAction == 1) {
			// Only action 1 listens for events. A single receiver handles all five actions, and
			// each is registered as not exported, so broadcasts from other apps are not delivered
			// to it.
			receiverMessage = new ReceiverMessage();
			if (getActivity() != null) {
				// Register receiver
				if (!isReceiverRegistered) {
					ContextCompat.registerReceiver(getActivity(), receiverMessage, new IntentFilter("com.m123.chat.android.library.ChangeUserDatingInfosEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
					ContextCompat.registerReceiver(getActivity(), receiverMessage, new IntentFilter("com.m123.chat.android.library.ChangeUserPersonalInfosEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
					ContextCompat.registerReceiver(getActivity(), receiverMessage, new IntentFilter("com.m123.chat.android.library.ContentAlbumDeleteEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
					ContextCompat.registerReceiver(getActivity(), receiverMessage, new IntentFilter("com.m123.chat.android.library.ContentAlbumMoveEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
					ContextCompat.registerReceiver(getActivity(), receiverMessage, new IntentFilter("com.m123.chat.android.library.ContentAlbumUploadEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
					// Set once after all five registrations, so a later onResume skips them until
					// onPause clears the flag.
					isReceiverRegistered = true;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The map fragment is paused and its container hidden together; onResume shows the
		// container again.
		if (mMapFragment != null && mMapFragment.isAdded()) {
			mMapFragment.onPause();
			if (relativeLayoutMap.getVisibility() == View.VISIBLE) {
				relativeLayoutMap.setVisibility(View.GONE);
			}
		}

		// unregister receiver
		unregisterReceiver();
	}

	private void unregisterReceiver() {
		// One unregisterReceiver call removes the receiver from all five filters. The
		// IllegalArgumentException thrown for a receiver that is not registered is caught and
		// logged, so onPause still completes.
		if (isReceiverRegistered && receiverMessage != null) {
			try {
				if (getActivity() != null) {
					// Unregister receiver
					getActivity().unregisterReceiver(receiverMessage);
					isReceiverRegistered = false;
				}
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 *
	 * Update View
	 *
	 */
	
	// init picture loader
	private void initPictureLoader() {
		if (getActivity() != null) {
			// Album thumbnails are drawn through this loader, so it is set up before any user data
			// is loaded.
			pictureProfileLoader = PictureLoader.getInstance(getActivity());
		}
	}
	
	// init component
	private void initComponents(ViewGroup rootView) {
		
		// TextView
		textViewDescription = (TextView) rootView.findViewById(R.id.textViewDescription);

		// Album
		textViewAlbumPrivateLabel = (TextView) rootView.findViewById(R.id.textViewAlbumPrivateLabel);
		textViewAlbumPrivateNr = (TextView) rootView.findViewById(R.id.textViewAlbumPrivateNr);
		textViewAlbumPublicLabel = (TextView) rootView.findViewById(R.id.textViewAlbumPublicLabel);
		textViewAlbumPublicNr = (TextView) rootView.findViewById(R.id.textViewAlbumPublicNr);

		// Location, setting, personal datas
		textViewLocationLabel = (TextView) rootView.findViewById(R.id.textViewLocationLabel);
		textViewLocationNr = (TextView) rootView.findViewById(R.id.textViewLocationNr);

		textViewSettingLabel = (TextView) rootView.findViewById(R.id.textViewSettingLabel);
		textViewSettingNr = (TextView) rootView.findViewById(R.id.textViewSettingNr);

		textViewPersonalDataLabel = (TextView) rootView.findViewById(R.id.textViewPersonalDataLabel);
		textViewPersonalDataNr = (TextView) rootView.findViewById(R.id.textViewPersonalDataNr);

		// Interests
		textViewInterestsLabel = (TextView) rootView.findViewById(R.id.textViewInterestsLabel);
		textViewInterestsNr = (TextView) rootView.findViewById(R.id.textViewInterestsNr);
		
		// Update description error view
		errorUpdateDescriptionTextView = (TextView) rootView.findViewById(R.id.errorUpdateDescriptionTextView);

		// ProgressBar Loading
		progressBarLocation = (ProgressBar) rootView.findViewById(R.id.progressBarLocation);

		// hide ProgressBar Update
		progressBarUpdate = (ProgressBar) rootView.findViewById(R.id.progressBarUpdate);
		// The update progress bar starts hidden; the description calls show it and updateView
		// hides it again.
		ViewUtils.activeProgressBar(progressBarUpdate, false);

		// HORIZONTAL SCROLL VIEW
		horizontalScrollViewAlbumVideoPublicContent = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollViewAlbumVideoPublicContent);
		horizontalScrollViewAlbumPhotoPublicContent = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollViewAlbumPhotoPublicContent);
		horizontalScrollViewAlbumVideoPrivateContent = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollViewAlbumVideoPrivateContent);
		horizontalScrollViewAlbumPhotoPrivateContent = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollViewAlbumPhotoPrivateContent);
		
		// LINEAR LAYOUT
		linearLayoutAlbumPhotoPublicContent = (LinearLayout) rootView.findViewById(R.id.linearLayoutAlbumPhotoPublicContent);
		linearLayoutAlbumVideoPublicContent = (LinearLayout) rootView.findViewById(R.id.linearLayoutAlbumVideoPublicContent);
		linearLayoutAlbumPhotoPrivateContent = (LinearLayout) rootView.findViewById(R.id.linearLayoutAlbumPhotoPrivateContent);
		linearLayoutAlbumVideoPrivateContent = (LinearLayout) rootView.findViewById(R.id.linearLayoutAlbumVideoPrivateContent);
		
		// RELATIVE LAYOUT
		relativeLayoutAlbum = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAlbum);
		RelativeLayout relativeLayoutLocation = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutLocation);
		relativeLayoutMap = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMap);
		
		relativeLayoutAlbumPrivate = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAlbumPrivate);
		relativeLayoutAlbumPublic = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAlbumPublic);

		// EDITTEXT
		editTextDescription = (EditText) rootView.findViewById(R.id.editTextDescription);

		// Buttons
		buttonValidateDescription = (Button) rootView.findViewById(R.id.buttonValidateDescription);
		
		buttonEditAlbumPrivate = (Button) rootView.findViewById(R.id.buttonEditAlbumPrivate);
		buttonEditAlbumPublic = (Button) rootView.findViewById(R.id.buttonEditAlbumPublic);
		buttonAlbumPublicHelp = (Button) rootView.findViewById(R.id.buttonAlbumPublicHelp);
		buttonAlbumPrivateHelp = (Button) rootView.findViewById(R.id.buttonAlbumPrivateHelp);

		buttonEditSetting = (Button) rootView.findViewById(R.id.buttonEditSetting);
		buttonEditPersonalData = (Button) rootView.findViewById(R.id.buttonEditPersonalData);
		buttonEditInterests = (Button) rootView.findViewById(R.id.buttonEditInterests);

		// ImageView
		imageViewAlbumPublic = (ImageView) rootView.findViewById(R.id.imageViewAlbumPublic);
		imageViewAlbumPrivate = (ImageView) rootView.findViewById(R.id.imageViewAlbumPrivate);
		
		// Update type face
		ArrayList<TextView> textViews = new ArrayList<>(Arrays.asList(textViewDescription, 
				textViewAlbumPrivateLabel, textViewAlbumPrivateNr, textViewAlbumPublicLabel, textViewAlbumPublicNr, 
				textViewLocationLabel, textViewLocationNr, textViewSettingLabel, textViewSettingNr,
				textViewPersonalDataLabel, textViewPersonalDataNr, textViewInterestsLabel, textViewInterestsNr, editTextDescription));

		// Applies the app typeface to every listed view at once; the EditText fits because it is a
		// TextView. The temporary list is then cleared.
		ViewUtils.updateTypeFace(textViews);
		textViews.clear();
		
		// hide location on Android 4.0.x
		if (Build.VERSION.RELEASE.startsWith("4.0")) {
			// The location row is hidden when the release string starts with "4.0" and shown on
			// every other release.
			relativeLayoutLocation.setVisibility(View.GONE);
		}
		else {
			relativeLayoutLocation.setVisibility(View.VISIBLE);
		}
	}

	// init label
	private void setTitleLabel() {
		// Default captions. The load methods replace several of them with the user's data and
		// write these defaults back when that data is missing.
		textViewLocationLabel.setText(ChatApplication.getInstance().getString(R.string.profileLocationLabel));
		textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profilePreferenceLabel));
		textViewPersonalDataLabel.setText(ChatApplication.getInstance().getString(R.string.profileInfosLabel));
		textViewInterestsLabel.setText(ChatApplication.getInstance().getString(R.string.profileInterestsLabel));
		textViewAlbumPrivateLabel.setText(ChatApplication.getInstance().getString(R.string.dialogHelpAlbumPrivateTitle));
		textViewAlbumPublicLabel.setText(ChatApplication.getInstance().getString(R.string.dialogHelpAlbumPublicTitle));
	}

	// onClick event
	private void onClickEvent() {
		// The listeners use views found in initComponents, so this must run after it. Any
		// exception from a dialog's show() is ignored, so a failed launch simply does nothing.
		buttonEditAlbumPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					try {
						// Passes 2 for the public album, the same value used as the public status
						// elsewhere in this class; the private button passes 1.
						ContentDialogFragment.newInstance(2).show(fManager, "fragment_picture_profile");
					}
					catch (Exception exception) {
					}
				}
			}
		});

		buttonEditAlbumPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					try {
						ContentDialogFragment.newInstance(1).show(fManager, "fragment_picture_profile");
					}
					catch (Exception exception) {
					}
				}
			}
		});

		buttonAlbumPublicHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips opening another help dialog while the previous one is still showing. The
				// public and private buttons share the one field.
				if (dialogHelpAlbum == null || !dialogHelpAlbum.isShowing()) {
					showDialogAlertHelpAlbum(2);
				}
			}
		});

		buttonAlbumPrivateHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogHelpAlbum == null || !dialogHelpAlbum.isShowing()) {
					showDialogAlertHelpAlbum(1);
				}
			}
		});

		buttonEditSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					try {
						SettingDialogFragment.newInstance().show(fManager, "fragment_setting");
					}
					catch (Exception exception) {
					}
				}
			}
		});

		buttonEditPersonalData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					try {
						// This dialog uses the same tag, "fragment_setting", as the settings
						// dialog.
						PersonalDataDialogFragment.newInstance().show(fManager, "fragment_setting");
					}
					catch (Exception exception) {
					}
				}
			}
		});

		buttonEditInterests.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Interests cannot be edited here; the button only shows a coming-soon alert.
				ViewUtils.alert(ChatApplication.getInstance().getString(R.string.comingSoon));
			}
		});

		// Event validate description
		buttonValidateDescription.setOnClickListener(new View.OnClickListener() {
			// Flow on tap: clear the old error, close the keyboard, then either send a non-empty
			// text or delete the stored comment. Every tap counts one action on the host
			// MenuActivity, even when nothing is sent.
			@Override
			public void onClick(View v) {
				// reset display error
				resetDisplayError();

				// close keyboard
				KeyboardUtils.close(editTextDescription);

				// check require
				if (editTextDescription.getText() != null && !TextUtils.isEmpty(editTextDescription.getText().toString())) {

					// description non vide
					String description = editTextDescription.getText().toString();

					// check si description a changé
					String descriptionCurrent = selectedUser.getComment();
					// Text equal to the editPresentation hint string counts as unchanged, so the
					// hint is never sent as a description. Text identical to the stored comment is
					// not sent either.
					String presentationHint = getString(R.string.editPresentation);
					if (!description.equals(descriptionCurrent) && !description.equals(presentationHint)) {
						updateDescription();
					}
				}

				// is not empty
				else 
					if (!TextUtils.isEmpty(selectedUser.getComment())){
						// An empty field only triggers a deletion when a comment is actually
						// stored; empty on both sides sends nothing.
						deleteDescription();
					}

				// + 1 action
				if (getActivity() != null) {
					((MenuActivity) getActivity()).incrCounterAction();
				}
			}
		});
	}

	// Lazy loading user data (Fragment is not start)
	public void lazyLoadUserData(User user) {
		// Used by a host that created the fragment with lazyLoading true. It stores the user and
		// fills only the read-only layout, never the write mode. The views must already exist,
		// because loadUserData writes straight into them. The map is then scheduled one second
		// later if the user has coordinates.
		selectedUser = user;
		loadUserData();

		if (mustInitMap) {
			// delay loading map
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// init google map
					initMap();
				}
			}, 1000);
		}
	}

	// load user data read mode
	private void loadUserData() {

		// set data to views 
		if (selectedUser != null) {

			// Description
			if (!TextUtils.isEmpty(selectedUser.getComment())) {
				// Shown trimmed and only when non-empty; otherwise the text view keeps whatever
				// visibility the layout gave it.
				textViewDescription.setText(selectedUser.getComment().trim());
				textViewDescription.setVisibility(View.VISIBLE);
			}

			// Longitude, latitude
			if (selectedUser.getLatitude() == null && selectedUser.getLongitude() == null) {
				// Only when both coordinates are missing is the map skipped. With just one
				// missing, this branch still asks for a map, and initMap then leaves out the
				// marker because it needs both values.
				relativeLayoutMap.setVisibility(View.GONE);
				textViewLocationNr.setVisibility(View.VISIBLE);
				mustInitMap = false;
			}
			else {
				// Update location information 
				UserUtils.updateLocationInformationsTextView(selectedUser, manager.getUser(), textViewLocationLabel);
				// UserUtils writes the location text from the viewed user and the manager's own
				// user, and the placeholder is hidden.
				textViewLocationNr.setVisibility(View.GONE);
				relativeLayoutMap.setVisibility(View.VISIBLE);
				mustInitMap = true;
			}

			// Preferences
			if (selectedUser.getServiceType() != null && selectedUser.getServiceType() > 0) {
				// Preferences are filled only for a positive service type. If either the gender
				// text or the type text comes out empty, the placeholder is shown. An app only for
				// men shows just the searched type; otherwise gender and type appear on two lines.
				String datingType = getDatingType();
				String datingGender = getDatingGender();
				if (TextUtils.isEmpty(datingGender) || TextUtils.isEmpty(datingType)) {
					// No
					textViewSettingNr.setVisibility(View.VISIBLE);
					textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profilePreferenceLabel));
				}
				else {
					if (!TextUtils.isEmpty(datingType)) {
						textViewSettingNr.setVisibility(View.GONE);

						if (manager.isAppOnlyForMan()) {
							textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profileDatingSearchType) + " " + datingType);
						}
						else {
							textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profileDatingSearchGender) + " " + datingGender + "\n" +
									getString(R.string.profileDatingSearchType) + " " + datingType);
						}
					}
				}
			}
			else {
				// No
				textViewSettingNr.setVisibility(View.VISIBLE);
				textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profilePreferenceLabel));
			}

			// personal datas
			String size = "";
			String weight = "";

			if (selectedUser.getHeight() != null && selectedUser.getHeight() > 0) {
				// Height is divided by 100 and formatted with two decimals. For example, 178 gives
				// 1.78 (the decimal separator follows the default locale), which is then placed in
				// the profileSize template.
				float m = selectedUser.getHeight() / (float)100;
				DecimalFormat formatter = new DecimalFormat("0.00");
				size = String.format(ChatApplication.getInstance().getString(R.string.profileSize), formatter.format(m));
			}

			if (selectedUser.getWeight() != null && selectedUser.getWeight() > 0) {
				// Weight is placed as a plain integer in the profileWeight template; zero,
				// negative or missing values leave it empty.
				weight = String.format(ChatApplication.getInstance().getString(R.string.profileWeight), Integer.toString(selectedUser.getWeight()));
			}

			// Both empty shows the placeholder. Both present are joined as "size - weight".
			// Otherwise whichever one is set is shown alone.
			if (size.length() <= 0 && weight.length() <= 0) {
				textViewPersonalDataLabel.setText(ChatApplication.getInstance().getString(R.string.profileInfosLabel));
				textViewPersonalDataNr.setVisibility(View.VISIBLE);
			}
			else {
				if (size.length() > 0 && weight.length() > 0) {
					String personalDatas = size +  " - " + weight;
					textViewPersonalDataLabel.setText(personalDatas);
				}
				else 
					textViewPersonalDataLabel.setText(size.length() > 0 ? size : weight);
				textViewPersonalDataNr.setVisibility(View.GONE);
			}
			
			// Interests
			if (selectedUser.getInterests() != null && selectedUser.getInterests().size() > 0) {
				
				// update Interests text view
				String interestsString = UserUtils.getInterestsByLanguage(selectedUser);
				
				// Read mode gets the interest text from UserUtils.getInterestsByLanguage, while
				// write mode joins the raw interest list with " - ".
				textViewInterestsLabel.setText(interestsString);
				textViewInterestsNr.setVisibility(View.GONE);
			}
			else {
				textViewInterestsLabel.setText(ChatApplication.getInstance().getString(R.string.profileInterestsLabel));
				textViewInterestsNr.setVisibility(View.VISIBLE);
			}

			// Album photo public
			ArrayList<Content> contentAlbumPhotoPublic = selectedUser.getContentsAlbums(2, 0);
			// The pair (2, 0) is the public photo album; status 2 is public and type 0 is photo,
			// as in write mode. Read mode draws only the public photo and video albums, and uses
			// click listeners instead of the long-press touch logic of write mode.
			if (contentAlbumPhotoPublic != null && contentAlbumPhotoPublic.size() > 0) {

				// show view
				relativeLayoutAlbum.setVisibility(View.VISIBLE);
				linearLayoutAlbumPhotoPublicContent.setVisibility(View.VISIBLE);
				horizontalScrollViewAlbumPhotoPublicContent.setVisibility(View.VISIBLE);
				
				// draw content
				linearLayoutAlbumPhotoPublicContent.removeAllViews();

				// set size image view
				for (Content content : contentAlbumPhotoPublic) {
					// The thumbnail's URL is kept in its tag. The click handler later rebuilds
					// each item's URL and compares it with this tag to find the tapped position.
					ImageView imageViewAlbum = getImageViewForAlbum(content, 0);
					int sizePx = getSizePxForImageView();
					imageViewClickEvent(imageViewAlbum, contentAlbumPhotoPublic, sizePx);
					pictureProfileLoader.displayImage((String) imageViewAlbum.getTag(), imageViewAlbum, sizePx, -1);
					linearLayoutAlbumPhotoPublicContent.addView(imageViewAlbum);
				}
			}
			else {
				linearLayoutAlbumPhotoPublicContent.setVisibility(View.GONE);
				horizontalScrollViewAlbumPhotoPublicContent.setVisibility(View.GONE);
			}

			// Album video public
			ArrayList<Content> contentAlbumVideoPublic = selectedUser.getContentsAlbums(2, 1);
			if (contentAlbumVideoPublic != null && contentAlbumVideoPublic.size() > 0) {
				// show view
				relativeLayoutAlbum.setVisibility(View.VISIBLE);
				horizontalScrollViewAlbumVideoPublicContent.setVisibility(View.VISIBLE);
				linearLayoutAlbumVideoPublicContent.setVisibility(View.VISIBLE);

				// draw content
				linearLayoutAlbumVideoPublicContent.removeAllViews();

				for (Content content : contentAlbumVideoPublic) {
					// Each video adds its thumbnail, then a small play icon whose negative left
					// margin pulls it back over the right end of that thumbnail.
					ImageView imageViewVideoPlay = getImageViewPlayForAlbum();
					ImageView imageViewAlbum = getImageViewForAlbum(content, 1);
					int sizePx = getSizePxForImageView();
					imageViewClickEvent(imageViewAlbum, contentAlbumVideoPublic, sizePx);
					pictureProfileLoader.displayImage((String) imageViewAlbum.getTag(), imageViewAlbum, sizePx, -1);
					linearLayoutAlbumVideoPublicContent.addView(imageViewAlbum);
					linearLayoutAlbumVideoPublicContent.addView(imageViewVideoPlay);
				}
			}
			else {
				horizontalScrollViewAlbumVideoPublicContent.setVisibility(View.GONE);
				linearLayoutAlbumVideoPublicContent.setVisibility(View.GONE);
			}
		}
	}

	// load user data write mode
	private void loadUserDataWriteMode() {

		// set data to views 
		if (selectedUser != null) {

			// Description
			if (!TextUtils.isEmpty(selectedUser.getComment())) {
				// The editor is filled only when a comment exists, but in write mode it and the
				// validate button are always visible.
				editTextDescription.setText(selectedUser.getComment().trim());
			}
			editTextDescription.setVisibility(View.VISIBLE);
			buttonValidateDescription.setVisibility(View.VISIBLE);

			// Longitude, latitude
			if (selectedUser.getLatitude() == null && selectedUser.getLongitude() == null) {
				relativeLayoutMap.setVisibility(View.GONE);
				textViewLocationNr.setVisibility(View.VISIBLE);
				mustInitMap = false;
			}
			else {
				// Update location information 
				UserUtils.updateLocationInformationsTextView(selectedUser, manager.getUser(), textViewLocationLabel);
				textViewLocationNr.setVisibility(View.GONE);
				relativeLayoutMap.setVisibility(View.VISIBLE);
				mustInitMap = true;
			}

			// Preferences
			displayPreferences();

			// Personal datas
			displayPersonalInformations();
			
			// Interests
			if (selectedUser.getInterests() != null && selectedUser.getInterests().size() > 0) {
				// Interests joined in list order with " - ", for example "a - b - c".
				String interestsString = TextUtils.join(" - ", selectedUser.getInterests());
				textViewInterestsLabel.setText(interestsString);
				textViewInterestsNr.setVisibility(View.GONE);
			}
			else {
				textViewInterestsLabel.setText(ChatApplication.getInstance().getString(R.string.profileInterestsLabel));
				textViewInterestsNr.setVisibility(View.VISIBLE);
			}
			// The edit-interests button appears only in write mode, where its click shows the
			// coming-soon alert.
			buttonEditInterests.setVisibility(View.VISIBLE);

			// Album public list photo
			contentPublicAlbumPhotosDataWriteMode = selectedUser.getContentsAlbums(2, 0);
			// Each list goes into a field so broadcast events can change it later. The last two
			// arguments are the content type (0 photo, 1 video) and the album status (2 public, 1
			// private); both are passed on to the touch handler and the content dialog.
			displayContentList(contentPublicAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPublicContent, horizontalScrollViewAlbumPhotoPublicContent, 0, 2);

			// Album public list video
			contentPublicAlbumVideosDataWriteMode = selectedUser.getContentsAlbums(2, 1);
			displayContentList(contentPublicAlbumVideosDataWriteMode, linearLayoutAlbumVideoPublicContent, horizontalScrollViewAlbumVideoPublicContent, 1, 2);

			// Album private list photo
			contentPrivateAlbumPhotosDataWriteMode = selectedUser.getContentsAlbums(1, 0);
			displayContentList(contentPrivateAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPrivateContent, horizontalScrollViewAlbumPhotoPrivateContent, 0, 1);

			// Album private list video
			contentPrivateAlbumVideosDataWriteMode = selectedUser.getContentsAlbums(1, 1);
			displayContentList(contentPrivateAlbumVideosDataWriteMode, linearLayoutAlbumVideoPrivateContent, horizontalScrollViewAlbumVideoPrivateContent, 1, 1);

			// group
			relativeLayoutAlbum.setVisibility(View.VISIBLE);
			// In write mode both album groups, their labels, help and edit buttons are always
			// shown, even when empty.
			relativeLayoutAlbumPrivate.setVisibility(View.VISIBLE);
			relativeLayoutAlbumPublic.setVisibility(View.VISIBLE);

			buttonEditAlbumPublic.setVisibility(View.VISIBLE);
			textViewAlbumPublicLabel.setVisibility(View.VISIBLE);
			buttonAlbumPublicHelp.setVisibility(View.VISIBLE);
			buttonAlbumPrivateHelp.setVisibility(View.VISIBLE);
			imageViewAlbumPublic.setVisibility(View.VISIBLE);

			buttonEditAlbumPrivate.setVisibility(View.VISIBLE);
			textViewAlbumPrivateLabel.setVisibility(View.VISIBLE);
			imageViewAlbumPrivate.setVisibility(View.VISIBLE);

			// if !null no visibility
			setVisibility(contentPublicAlbumPhotosDataWriteMode, contentPublicAlbumVideosDataWriteMode, textViewAlbumPublicNr);
			// Each album shows its empty placeholder only when both its photo list and its video
			// list are empty or null.
			setVisibility(contentPrivateAlbumPhotosDataWriteMode, contentPrivateAlbumVideosDataWriteMode, textViewAlbumPrivateNr);
		}
	}

	// Get size view content linear layout view
	private int getSizePxForImageView() {
		// Thumbnail edge in pixels: the screen width minus 100, divided by 4. For example, a 1080
		// px wide screen gives (1080 - 100) / 4 = 245.
		DisplayMetrics metrics = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return (metrics.widthPixels - 100) / 4;
	}

	// Get image view for album content
	private ImageView getImageViewForAlbum(Content content, int type) {
		// Returns null when there is no activity. With an empty URL it returns a plain ImageView
		// that has no tag and no layout parameters.
		if (getActivity() != null) {
			ImageView imageView = new ImageView(getActivity());

			String path = content.getExternalUrl();

			if (!TextUtils.isEmpty(path)) {
				int size = getSizePxForImageView();
				// The requested height is appended to the URL, for example "...&h=245", and videos
				// also get the jpg and masterVideo parameters. The touch and click handlers
				// rebuild this exact string to find positions, so any change here must be made
				// there too.
				path = path.concat("&h=" + size);
				
				// Check si c'est une vidéo ou pas
				if (type == 1) 
					// Request thumbnail for video
					path = path.concat("&f=jpg&masterVideo=True");
				
				imageView.setTag(path);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				int width; int height; 
				width = height = size;

				// Margin
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
				// Square view of the computed size, with a 10 px left gap between thumbnails and 5
				// px above and below.
				parms.setMargins(10, 5, 0, 5);
				imageView.setLayoutParams(parms);
			}
			return imageView;
		}
		return null;
	}

	// Get size view content video play linear layout view
	private int getSizePxForImageViewPlay() {
		DisplayMetrics metrics = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		// Play icon edge: a twelfth of the width left after 100 px. For example, (1080 - 100) / 12
		// = 81 px, about a third of a thumbnail.
		return (metrics.widthPixels - 100) / 12;
	}

	// Get image view for video play view for album
	private ImageView getImageViewPlayForAlbum() {
		ImageView imageView = new ImageView(getActivity());

		int size = getSizePxForImageViewPlay();
		// Margin
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(size, size);

		// A left margin of -(size + 5), for example -86 for an 81 px icon, places the icon over
		// the end of the thumbnail added just before it, and the 15 px top margin lowers it.
		parms.setMargins(-size - 5, 15, 0, 5);

		imageView.setLayoutParams(parms);

		// set drawable
		imageView.setBackground(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.play, ChatApplication.getInstance().getTheme()));
		return imageView;
	}

	// draw content by type and status (pic, video)
	private void displayContentList(ArrayList<Content> contents, LinearLayout linearLayout, HorizontalScrollView horizontalScrollView, int contentType, int contentStatus) {
		// Write-mode drawing, shared by the first load and by broadcast updates. It clears the row
		// and rebuilds it from the whole list, so callers redraw the full album after each change.
		// A null or empty list hides both the row and its scroll view.
		if (contents != null && contents.size() > 0) {

			// show view
			linearLayout.setVisibility(View.VISIBLE);
			horizontalScrollView.setVisibility(View.VISIBLE);

			// draw content
			linearLayout.removeAllViews();
			linearLayout.invalidate();

			for (Content content : contents) {
				ImageView imageViewAlbum = getImageViewForAlbum(content, contentType);
				int size = getSizePxForImageView();
				if (imageViewAlbum != null) {
					// The loader is called with the URL from the tag, the thumbnail size and -1;
					// nothing is loaded when no view was created.
					pictureProfileLoader.displayImage((String) imageViewAlbum.getTag(), imageViewAlbum, size, -1);
				}
				linearLayout.addView(imageViewAlbum);
				if (contentType == 1) {
					// Video rows get a play icon right after each thumbnail, so the icon's
					// negative margin overlaps that thumbnail.
					linearLayout.addView(getImageViewPlayForAlbum());
				}
				// Each thumbnail gets the whole list plus its status and type, so one handler can
				// serve both the long-press and the short-press action.
				imageViewTouchEvent(imageViewAlbum, contents, size, contentStatus, contentType);
			}
		}
		else {
			linearLayout.setVisibility(View.GONE);
			horizontalScrollView.setVisibility(View.GONE);
		}
	}

	// Image view touch event: long press opens the content dialog, short press the album
	private void imageViewTouchEvent(ImageView imageView, ArrayList<Content> contents, int size, int contentStatus, int contentType) {
		// Long versus short press is decided by the time from ACTION_DOWN to ACTION_UP. For
		// example, 700 ms is more than 500 and opens the content dialog for that item, while 300
		// ms opens the album viewer at that item's position.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					then = System.currentTimeMillis();
				} 
				
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (System.currentTimeMillis() - then > longClickDuration) {
						// The position is found by rebuilding each item's URL the way
						// getImageViewForAlbum built it and comparing it case-insensitively with
						// the tag. When nothing matches, position 0 is used.
						int selectedPosition = 0;
						for (int i = 0; i < contents.size(); i++) {
							String localPath = contents.get(i).getExternalUrl();
							localPath = localPath.concat("&h=" + size);
							if (!TextUtils.isEmpty(localPath)) {
								if (contentType == 1) 
									localPath = localPath.concat("&f=jpg&masterVideo=True");
								if (localPath.equalsIgnoreCase((String) imageView.getTag())) {
									selectedPosition = i;
									break;
								}
							}
						}
						if (getActivity() != null) {
							FragmentManager fManager = getActivity().getSupportFragmentManager();
							
							try {
								// The content dialog receives the chosen item and the album
								// status, so it knows which album the item is in.
								ContentAlbumDialogFragment.newInstance(contents.get(selectedPosition), contentStatus).show(fManager, "fragment_contentalbum");
							}
							catch (Exception exception) {
							}
						}
						return false;
					} else {
						// Full img display
						int selectedPosition = 0;
						for (int i = 0; i < contents.size(); i++) {
							String localPath = contents.get(i).getExternalUrl();
							localPath = localPath.concat("&h=" + size);
							if (!TextUtils.isEmpty(localPath)) {
								if (contentType == 1) 
									localPath = localPath.concat("&f=jpg&masterVideo=True");
								if (localPath.equalsIgnoreCase((String) imageView.getTag())) {
									selectedPosition = i;
									break;
								}
							}
						}
						if (getActivity() != null) {
							FragmentManager fManager = getActivity().getSupportFragmentManager();
							try {
								AlbumDialogFragment.newInstance(selectedUser, contents, selectedPosition, 2).show(fManager, "fragment_album");
							}
							catch (Exception exception) {
							}
						}
						return true;
					}
				}
				// Returning true for ACTION_DOWN keeps the gesture with this view, so the matching
				// ACTION_UP is delivered here.
				return true;
			}
		});
	}

	// Image view click event
	private void imageViewClickEvent(ImageView imageView, ArrayList<Content> contents, int size) {
		// Read-mode click. It uses the same URL matching as the touch handler, but chooses the
		// video suffix from each item's own type rather than from a type given for the whole row.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedPosition = 0;
				for (int i = 0; i < contents.size(); i++) {
					int type = contents.get(i).getType();
					String localPath = contents.get(i).getExternalUrl();
					localPath = localPath.concat("&h=" + size);
					if (!TextUtils.isEmpty(localPath)) {
						if (type == 1) 
							localPath = localPath.concat("&f=jpg&masterVideo=True");
						if (localPath.equalsIgnoreCase((String) imageView.getTag())) {
							selectedPosition = i;
							break;
						}
					}
				}
				if (getActivity() != null) {
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					try {
						AlbumDialogFragment.newInstance(selectedUser, contents, selectedPosition, 2).show(fManager, "fragment_album");
					}
					catch (Exception exception) {
					}
				}
			}
		});
	}

	// init google map
	private void initMap() {
		// Runs once per map fragment. It creates the map fragment in frameLayoutMap through the
		// child fragment manager, commits while allowing state loss so a delayed call made after
		// state was saved does not throw, then asks for the map asynchronously. Every exception is
		// ignored, so a failure just leaves the map area empty.
		try {
			if (mMapFragment == null) {
				// Disable map Fragment for ChatFragment
				if (getParentFragment() != null && getParentFragment() instanceof ChatFragment) {
					((ChatFragment) getParentFragment()).setMapLoaded(false);
				}
				mMapFragment = Objects.requireNonNull(SupportMapFragment.newInstance());

				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				if (!mMapFragment.isAdded()) {
					try {
						fragmentTransaction.add(R.id.frameLayoutMap, mMapFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
					catch (Exception exception) {
					}
				}
				if (googleMap == null) {
					mMapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap gMap) {
							// Stored before the null check, so a later initMap call does not
							// request the map again once it is set.
							googleMap = gMap;

							// check if map is created successfully or not
							if (googleMap == null) {
								ViewUtils.alert("Sorry! unable to create maps");
							}
							else {
								// Enable map 
								if (getParentFragment() instanceof ChatFragment) {
									((ChatFragment) getParentFragment()).setMapLoaded(true);
								}

								// set on maps loaded
								googleMap.getUiSettings().setZoomControlsEnabled(false); // zoom + -
								// Zoom, scroll and toolbar are turned off, so the user cannot pan
								// or zoom; the compass and my-location button stay enabled.
								googleMap.getUiSettings().setCompassEnabled(true);
								googleMap.getUiSettings().setMyLocationButtonEnabled(true);

								googleMap.getUiSettings().setMapToolbarEnabled(false);
								googleMap.getUiSettings().setZoomGesturesEnabled(false);
								googleMap.getUiSettings().setScrollGesturesEnabled(false);

								// add marker
								if (selectedUser != null && selectedUser.getLatitude() != null && selectedUser.getLongitude() != null) {
									try {
										// Coordinates are strings and are parsed to doubles. The
										// marker is titled with the nickname and the camera
										// centres on it at zoom 8. If parsing fails, both the
										// marker and the camera move are skipped.
										googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(selectedUser.getLatitude()), Double.parseDouble(selectedUser.getLongitude()))).title(selectedUser.getNickname()));
										googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(selectedUser.getLatitude()), Double.parseDouble(selectedUser.getLongitude())), 8));
									}
									catch (Exception exception) {
									}
								}

								// Animate map
								googleMap.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, new GoogleMap.CancelableCallback() {
									@Override
									public void onFinish() {
										ViewUtils.activeProgressBar(progressBarLocation, false);
									}

									@Override
									public void onCancel() {

									}
								});

								googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
									@Override
									public void onMapLoaded() {
										ViewUtils.activeProgressBar(progressBarLocation, false);
									}
								});
							}
						}
					});
				}
			}
		}
		catch (Exception exception) {
		}
	}

	// load map
	public void loadMap() {
		// Lets a host start the map at once instead of after the one-second delay. It does nothing
		// without coordinates, and initMap does nothing when the map fragment already exists.
		if (mustInitMap) {
			initMap();
		}
	}

	// Update Description
	private void updateDescription() {
		// The button stays disabled and the progress bar stays visible until updateView handles a
		// message and enables the button again. The network call runs on a new thread, and its
		// result comes back through the handler on the main thread.
		buttonValidateDescription.setEnabled(false);

		// show progressbar
		ViewUtils.activeProgressBar(progressBarUpdate, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String message = "";

					// Sends the editor's current text. Result codes: 0 means success; 1001 and
					// 3001 reconnect the user; 2017 means the comment is invalid; any other code
					// gives the generic failure text.
					int ret = manager.updateDescriptionProfile(editTextDescription.getText().toString());
					switch (ret) {

					case 0: {
						// The stored comment is copied back from manager.getUser(), so the next
						// validation compares against it. VIP users get their own success message.
						selectedUser.setComment(manager.getUser().getComment());
						if (manager.isVIPUser(manager.getUser())) {
							message = getString(R.string.descriptionValidateVIP);
						}
						else {
							message = getString(R.string.descriptionValidate);
						}
						break;
					}

					case 1001: {

						// Reconnect user
						manager.reconnectUser(getActivity(), pictureProfileLoader);

						break;
					}

					case 2017: {
						// error description invalid
						errorUpdateDescriptionTextViewDescription = getString(R.string.commentInvalid);
						break;
					}

					case 3001: {
						// Reconnect user
						manager.reconnectUser(getActivity(), pictureProfileLoader);
						break;
					}

					default: {
						errorUpdateDescriptionTextViewDescription = getString(R.string.httpFailure);
						break;
					}
					}
					
					// display message: succes or error
					if (!TextUtils.isEmpty(message)) {
						// arg1 selects the toast branch in updateView, and obj carries the text to
						// show.
						Message msg = new Message();
						msg.arg1 = MSG_TYPE_TOAST;
						msg.obj = message;
						if (getHandler() != null) {
							getHandler().sendMessage(msg);
						}
					}

					// display error
					if (!TextUtils.isEmpty(errorUpdateDescriptionTextViewDescription)) {
						// For errors, updateView shows the text stored in the field, not msg.obj.
						Message msg = new Message();
						msg.arg1 = MSG_TYPE_ERROR;
						msg.obj = message;
						if (getHandler() != null) {
							getHandler().sendMessage(msg);
						}
					}
				}

				// exception
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}).start();
	}
	
	// reset Display error
	private void resetDisplayError() {
		// Clears both the stored error text and the inline error view, so an earlier error does
		// not carry over to this attempt.
		errorUpdateDescriptionTextViewDescription = null;
		errorUpdateDescriptionTextView.setVisibility(View.GONE);
	}
	
	// delete Description
	private void deleteDescription() {
		// Same thread and handler pattern as updateDescription. Codes 1001 and 3001 share the
		// reconnect branch, and any other code shows the failure text as a toast instead of
		// inline.
		buttonValidateDescription.setEnabled(false);

		// show progressbar
		ViewUtils.activeProgressBar(progressBarUpdate, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String message = "";

					int ret = manager.deleteDescription();
					switch (ret) {

					case 0: {
						// The local comment is cleared, so a second empty validation no longer
						// triggers a deletion.
						selectedUser.setComment(null);
						message = getString(R.string.descriptionValidate);
						break;
					}

					case 1001:
						
					case 3001: {
						// Reconnect user
						manager.reconnectUser(getActivity(), pictureProfileLoader);
						break;
					}
						
					default: {
						message = getString(R.string.httpFailure);
						break;
					}
					}
					
					// display message: success or error
					if (!TextUtils.isEmpty(message)) {
						Message msg = new Message();
						msg.arg1 = MSG_TYPE_TOAST;
						msg.obj = message;
						if (getHandler() != null) {
							getHandler().sendMessage(msg);
						}
					}
				}

				// exception
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}).start();
	}

	// init handler
	private void initHandler() {
		// On a later onCreateView of this same fragment, the existing handler is kept and pointed
		// at this instance again instead of being replaced.
		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(this);
		}
		else {
			weakRefHandler.setTarget(this);
		}
	}
	
	// update view
	private void updateView(Message msg) {
		// Runs on the main thread through the handler. Both branches enable the validate button
		// again and stop the update progress bar. A toast shows msg.obj, while an error makes the
		// inline view visible with the text stored by the worker thread.
		if (msg != null) {
			switch (msg.arg1) {
			case MSG_TYPE_TOAST: {
				buttonValidateDescription.setEnabled(true);
				// hide progressbar
				ViewUtils.activeProgressBar(progressBarUpdate, true);
				ViewUtils.activeProgressBar(progressBarUpdate, false);
				progressBarUpdate.setVisibility(View.GONE);
				ViewUtils.alert((String) msg.obj);
				break;
			}

			case MSG_TYPE_ERROR: {
				buttonValidateDescription.setEnabled(true);
				// hide progressbar
				ViewUtils.activeProgressBar(progressBarUpdate, true);
				ViewUtils.activeProgressBar(progressBarUpdate, false);

				// show textview
				errorUpdateDescriptionTextView.setVisibility(View.VISIBLE);
				errorUpdateDescriptionTextView.setText(errorUpdateDescriptionTextViewDescription);
			}
			break;
			}
		}
	}

	// get handler
	private Handler getHandler() {
		// May return null before initHandler has run; the worker threads check for null before
		// sending.
		return weakRefHandler;
	}

	// remove album
	private void removeContentAlbum(final Content content, ArrayList<Content> listData, 
			LinearLayout linearLayout, HorizontalScrollView horizontalScrollView, int status) {
		// Removes the first item whose id equals the content's id, in place, then redraws the
		// whole row, using the removed content's type as the row type.
		if (listData != null && listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).getId().equals(content.getId())) {
					listData.remove(i);
					break;
				}
			}
		}

		// draw content
		displayContentList(listData, linearLayout, horizontalScrollView, content.getType(), status);
	}

	// add album
	private void addContentAlbum(final Content content, ArrayList<Content> listData, int status, 
			LinearLayout linearLayout, HorizontalScrollView horizontalScrollView) {

		if (listData == null)
			listData = new ArrayList<>();

		// Appends at the end, so a moved or added item shows last in its album, then redraws the
		// row.
		listData.add(content);

		// draw content
		displayContentList(listData, linearLayout, horizontalScrollView, content.getType(), status);
	}

	// set visibility
	private void setVisibility(ArrayList<Content> contentAlbumPhotos, ArrayList<Content> contentAlbumVideos, TextView textView) {
		// check empty album
		if ((contentAlbumPhotos == null || contentAlbumPhotos.size() == 0) 
				&& (contentAlbumVideos == null || contentAlbumVideos.size() == 0)) {
			
			// show view 
			textView.setVisibility(View.VISIBLE);
		}
		else {
			// At least one photo or video in this album hides its empty placeholder.
			textView.setVisibility(View.GONE);
		}
	}

	// display preferences 
	private void displayPreferences() {
		// Preferences
		if (selectedUser.getServiceType() != null && selectedUser.getServiceType() > 0) {
			String datingType = getDatingType();
			String datingGender = getDatingGender();
			if (TextUtils.isEmpty(datingGender) || TextUtils.isEmpty(datingType)) {
				// No
				textViewSettingNr.setVisibility(View.VISIBLE);
				textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profilePreferenceLabel));
			}
			else {
				if (!TextUtils.isEmpty(datingType)) {
					textViewSettingNr.setVisibility(View.GONE);
					if (manager.isAppOnlyForMan()) {
						textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profileDatingSearchType) + " " + datingType);
					}
					else {
						textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profileDatingSearchGender) + " " + datingGender + "\n" + 
								getString(R.string.profileDatingSearchType) + " " + datingType);
					}
				}
			}
		}
		else {
			// No
			textViewSettingNr.setVisibility(View.VISIBLE);
			textViewSettingLabel.setText(ChatApplication.getInstance().getString(R.string.profilePreferenceLabel));
		}
		buttonEditSetting.setVisibility(View.VISIBLE);
	}
	
	// display Personal Informations
	private void displayPersonalInformations() {
		// personal datas
		String size = "";
		String weight = "";

		// Same height and weight formatting as in read mode; for example, 165 and 60 give "1.65
		// ... - 60 ..." through the two templates. It also shows the edit button and runs again on
		// personal-info events.
		if (selectedUser.getHeight() != null && selectedUser.getHeight() > 0) {
			float m = selectedUser.getHeight() / (float)100;
			DecimalFormat formatter = new DecimalFormat("0.00");
			size = String.format(ChatApplication.getInstance().getString(R.string.profileSize), formatter.format(m));
		}

		if (selectedUser.getWeight() != null && selectedUser.getWeight() > 0) {
			weight = String.format(ChatApplication.getInstance().getString(R.string.profileWeight), Integer.toString(selectedUser.getWeight()));
		}

		if (size.length() <= 0 && weight.length() <= 0) {
			textViewPersonalDataLabel.setText(ChatApplication.getInstance().getString(R.string.profileInfosLabel));
			textViewPersonalDataNr.setVisibility(View.VISIBLE);
		}
		else {
			if (size.length() > 0 && weight.length() > 0) {
				String personalDatas = size + " - " + weight;
				textViewPersonalDataLabel.setText(personalDatas);
			}
			else 
				textViewPersonalDataLabel.setText(size.length() > 0 ? size : weight);
			textViewPersonalDataNr.setVisibility(View.GONE);
		}
		buttonEditPersonalData.setVisibility(View.VISIBLE);
	}

	/**
	 *
	 * Alert dialog
	 *
	 */
	// Dialog alert help album (2 = public, otherwise private)
	private void showDialogAlertHelpAlbum(int albumStatus) {
		String title;
		String message;
		// Status 2 picks the public title and message; any other value picks the private ones.
		if (albumStatus == 2) {
			title = getString(R.string.dialogHelpAlbumPublicTitle);
			message = getString(R.string.dialogHelpAlbumPublicMsg);
		}
		else {
			title = getString(R.string.dialogHelpAlbumPrivateTitle);
			message = getString(R.string.dialogHelpAlbumPrivateMsg);
		}

		String positiveLabel = getString(R.string.dialogHelpAlbumPositiveButton);
		DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The only button just cancels the dialog.
				dialog.cancel();
			}
		};
		if (getActivity() != null) {
			// Kept in a field so the help buttons can check isShowing and avoid stacking dialogs;
			// nothing is shown when DialogUtils returns null.
			dialogHelpAlbum = DialogUtils.createStandardAlertDialog(getActivity(), title, message, positiveLabel, positiveButtonClickListener, false);
			if (dialogHelpAlbum != null)
				dialogHelpAlbum.show();
		}
	}

	// get dating gender
	private String getDatingGender() {
		// Maps sex 1 to man, 2 to woman and 3 to woman / man. Any other value, or missing dating
		// information, gives an empty string, which makes the preference section show its
		// placeholder.
		String gender = "";
		if (selectedUser.getDatingInformations() != null && selectedUser.getDatingInformations().getSex() != null) {
			if (selectedUser.getDatingInformations().getSex() == 1) {
				gender = getString(R.string.man);
			}
			else if (selectedUser.getDatingInformations().getSex() == 2) {
				gender = getString(R.string.woman);
			}
			else if (selectedUser.getDatingInformations().getSex() == 3) {
				gender = getString(R.string.woman) + " / " + getString(R.string.man);
			}
		}
		return gender;
	}

	// get dating type
	private String getDatingType() {
		// Service type 1 or 3 adds friendship. Service type 2 or 3 with dating type 2, 1 or 3 adds
		// serious, fun, or serious / fun, joined with " / ". For example, service 3 with dating
		// type 3 gives friend / serious / fun, and service 2 with no dating information gives an
		// empty string.
		String datingType;

		// default
		datingType = "";

		// amitié
		if (Objects.equals(selectedUser.getServiceType(), 1) || Objects.equals(selectedUser.getServiceType(), 3)) {
			datingType = getString(R.string.searchTypeFriend);
		}

		// Rencontre sérieuses, Fun
		if ((Objects.equals(selectedUser.getServiceType(), 2) || Objects.equals(selectedUser.getServiceType(), 3))
				&& selectedUser.getDatingInformations() != null && selectedUser.getDatingInformations().getType() != null) {

			// type serious meetings
			if (Objects.equals(selectedUser.getDatingInformations().getType(), 2)) {
				if (!TextUtils.isEmpty(datingType)) {
					datingType = datingType + " / " + getString(R.string.searchTypeSerious);
				} else {
					datingType = getString(R.string.searchTypeSerious);
				}
			}
			// type fun meetings
			else if (Objects.equals(selectedUser.getDatingInformations().getType(), 1)) {
				if (!TextUtils.isEmpty(datingType)) {
					datingType = datingType + " / " + getString(R.string.searchTypeFun);
				} else {
					datingType = getString(R.string.searchTypeFun);
				}
			}

			// both
			else if (Objects.equals(selectedUser.getDatingInformations().getType(), 3)) {
				if (!TextUtils.isEmpty(datingType)) {
					datingType = datingType + " / " + getString(R.string.searchTypeSerious) + " / " + getString(R.string.searchTypeFun);
				}
				else {
					datingType = getString(R.string.searchTypeSerious) + " / " + getString(R.string.searchTypeFun);
				}
			}
		}
		return datingType;
	}

	// Handler to UI thread
	private static class WeakRefHandler extends Handler {
		/**
		 * A static nested class that holds the fragment only through a weak reference, so pending
		 * messages do not keep a destroyed fragment in memory; messages arriving after it is
		 * collected are dropped.
		 */
		private WeakReference<ProfileDetailFragment> weakReference;

		private WeakRefHandler(ProfileDetailFragment fragment) {
			// Bound to the main looper, so handleMessage and updateView run on the UI thread
			// whichever thread sends the message.
			super(Looper.getMainLooper());
			this.weakReference = new WeakReference<>(fragment);
		}

		private void setTarget(ProfileDetailFragment fragment) {
			// Drops the old reference before pointing at the given fragment.
			this.weakReference.clear();
			this.weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(final Message msg) {
			// The reference may already be cleared, in which case the message is dropped without
			// any view update.
			ProfileDetailFragment fragment = this.weakReference.get();
			if (fragment != null) {
				fragment.updateView(msg);
			}
		}
	}

	/**
	 *
	 * Broadcast Receiver
	 *
	 */
	public class ReceiverMessage extends BroadcastReceiver {
		/**
		 * An inner, non-static class, so it can change this fragment's album lists and views
		 * directly; it is only registered for profile action 1.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				switch (intent.getAction()) {
				case "com.m123.chat.android.library.ContentAlbumDeleteEvent": {
					// Ignores events while the fragment is not attached, because the row redraw
					// needs an activity to build thumbnails.
					if (isAdded()) {
						Content content = null;
						Bundle extras = intent.getExtras();
						int status = 0;
						if (extras != null) {
							// The content and its status come from extras. The status defaults to
							// 0 when missing; 2 targets the public lists and any other value the
							// private ones.
							content = (Content) extras.get("BUNDLE_DATA_ALBUM_CONTENT");
							status = extras.getInt("BUNDLE_DATA_ALBUM_CONTENT_STATUS");
						}
						if (content != null) {
							// Type 0 goes to the photo lists and any other type to the video
							// lists.
							if (content.getType() == 0) {
								if (status == 2) {
									removeContentAlbum(content, contentPublicAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPublicContent, horizontalScrollViewAlbumPhotoPublicContent, status);

								}
								else {
									removeContentAlbum(content, contentPrivateAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPrivateContent, horizontalScrollViewAlbumPhotoPrivateContent, status);
								}
							}
							else {
								if (status == 2) {
									removeContentAlbum(content, contentPublicAlbumVideosDataWriteMode, linearLayoutAlbumVideoPublicContent, horizontalScrollViewAlbumVideoPublicContent, status);
								}
								else {
									removeContentAlbum(content, contentPrivateAlbumVideosDataWriteMode, linearLayoutAlbumVideoPrivateContent, horizontalScrollViewAlbumVideoPrivateContent, status);
								}
							}
							// Both placeholders are refreshed, since the removal may have emptied
							// either album.
							setVisibility(contentPublicAlbumPhotosDataWriteMode, contentPublicAlbumVideosDataWriteMode, textViewAlbumPublicNr);
							setVisibility(contentPrivateAlbumPhotosDataWriteMode, contentPrivateAlbumVideosDataWriteMode, textViewAlbumPrivateNr);						
						}
					}
					break;
				}

				// Content album move 
				case "com.m123.chat.android.library.ContentAlbumMoveEvent": {
					if (isAdded()) {
						Content content = null;
						Bundle extras = intent.getExtras();
						int status = 0;
						if (extras != null) {
							content = (Content) extras.get("BUNDLE_DATA_ALBUM_CONTENT");
							status = extras.getInt("BUNDLE_DATA_ALBUM_CONTENT_STATUS");
						}
						if (content != null) {
							// A move removes the item from the album given by its status and
							// appends it to the other album. Status 2 means it was public and now
							// goes to private (status 1); any other value moves it from private to
							// public.
							if (content.getType() == 0) {
								// Remove from
								if (status == 2) {
									removeContentAlbum(content, contentPublicAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPublicContent, horizontalScrollViewAlbumPhotoPublicContent, 2);

									// Add content to
									addContentAlbum(content, contentPrivateAlbumPhotosDataWriteMode, 1, linearLayoutAlbumPhotoPrivateContent, horizontalScrollViewAlbumPhotoPrivateContent);
								}
								else {
									removeContentAlbum(content, contentPrivateAlbumPhotosDataWriteMode, linearLayoutAlbumPhotoPrivateContent, horizontalScrollViewAlbumPhotoPrivateContent, 1);

									// Add content to
									addContentAlbum(content, contentPublicAlbumPhotosDataWriteMode, 2, linearLayoutAlbumPhotoPublicContent, horizontalScrollViewAlbumPhotoPublicContent);
								}
							}
							else {
								if (status == 2) {
									removeContentAlbum(content, contentPublicAlbumVideosDataWriteMode, linearLayoutAlbumVideoPublicContent, horizontalScrollViewAlbumVideoPublicContent, 2);

									// Add content to
									addContentAlbum(content, contentPrivateAlbumVideosDataWriteMode, 1, linearLayoutAlbumVideoPrivateContent, horizontalScrollViewAlbumVideoPrivateContent);
								}
								else {
									removeContentAlbum(content, contentPrivateAlbumVideosDataWriteMode, linearLayoutAlbumVideoPrivateContent, horizontalScrollViewAlbumVideoPrivateContent, 1);

									// Add content to
									addContentAlbum(content, contentPublicAlbumVideosDataWriteMode, 2, linearLayoutAlbumVideoPublicContent, horizontalScrollViewAlbumVideoPublicContent);
								}
							}

							// Show empty album labels
							setVisibility(contentPublicAlbumPhotosDataWriteMode, contentPublicAlbumVideosDataWriteMode, textViewAlbumPublicNr);
							setVisibility(contentPrivateAlbumPhotosDataWriteMode, contentPrivateAlbumVideosDataWriteMode, textViewAlbumPrivateNr);						
						}
					}
					break;
				}

				// Add content
				case "com.m123.chat.android.library.ContentAlbumUploadEvent": {
					// The upload event adds no thumbnails. It only refreshes the empty
					// placeholders from the current lists when the manager has uploaded contents,
					// and it always shows the uploaded alert.
					List<Content> uploadList = manager.getContentsUploaded();
					if (uploadList != null && uploadList.size() > 0) {
						setVisibility(contentPublicAlbumPhotosDataWriteMode, contentPublicAlbumVideosDataWriteMode, textViewAlbumPublicNr);
						setVisibility(contentPrivateAlbumPhotosDataWriteMode, contentPrivateAlbumVideosDataWriteMode, textViewAlbumPrivateNr);
					}
					ViewUtils.alert(ChatApplication.getInstance().getString(R.string.textViewImageCaptureUploaded));
					break;
				}

				// Change dating infos
				case "com.m123.chat.android.library.ChangeUserDatingInfosEvent": {
					if (isAdded()) {
						// Replaces the shown user with the manager's current user before redrawing
						// the preferences, so later redraws of other sections also read the
						// updated data.
						selectedUser = manager.getUser();
						displayPreferences();
					}
					break;
				}

				// update personal informations
				case "com.m123.chat.android.library.ChangeUserPersonalInfosEvent": {
					if (isAdded()) {
						// Same replacement as for dating information, followed by a redraw of
						// height and weight from the manager's user.
						selectedUser = manager.getUser();
						displayPersonalInformations();
					}
					break;
				}
				}
			}
		}
	}
}
