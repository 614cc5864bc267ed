/*
 * Shows the signed-in user's own profile screen, refreshing it with two worker threads and
 * applying the results on the main thread. onCreateView binds the views, gets the picture loader
 * and message handler, then starts one thread that reloads the user's data and one that asks
 * whether the profile picture is censored. Each thread posts a Message whose arg1 carries a code
 * to WeakRefHandler, which calls updateView. updateView either fills the picture and login views
 * and embeds ProfileDetailFragment, or shows the censored-picture dialog. A broadcast receiver
 * registered in onResume and removed in onPause reacts to picture upload and delete events; the
 * host activity is always cast to MenuActivity.
 */
package com.m123.chat.android.library.fragment;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.ContentDialogFragment;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile fragment.
 */
public class MyProfileFragment extends Fragment {

	/**
	 * Codes carried in Message.arg1 and dispatched by updateView; any other arg1 value is ignored
	 * there.
	 */
	private static final int MSG_LOAD_DATA_USER = 1;
    private static final int MSG_PROFILE_PICTURE_CENSORED = 2;

	/**
	 * The root fragment value goes into the arguments bundle, so the framework hands it back if it
	 * recreates the fragment.
	 */
	public static MyProfileFragment newInstance(int rootFragment) {
		MyProfileFragment fragment = new MyProfileFragment();
		Bundle args = new Bundle();
		args.putInt("ROOT_FRAGMENT", rootFragment);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Selected user.
	 */
	private User selectedUser;

	/**
	 * Manager instance.
	 */
	private Manager manager;

	/**
	 * Application preferences instance
	 */
	private AppPreferences appPreferences;

	/**
	 * View user login.
	 */
	private TextView textViewLogin;


	/**
	 * View profile picture.
	 */
	private RoundedImageView imageViewProfil;

	/**
	 * View profile background picture.
	 */
	private ImageView backgroundProfileImageView;

	/**
	 * Edit icon beside the profile picture; loadUserData gives it the same click action as the
	 * picture itself.
	 */
	private ImageView imageViewProfilPictureEdit;

	/**
	 * View of wait progressBar.
	 */
	private ProgressBar progressBarWait;

	/**
	 * Handler instance.
	 */
	private WeakRefHandler weakRefHandler;

	/**
	 * Picture loader for picture account.
	 */
	private PictureLoader pictureProfileLoader;

	/**
	 * Broadcast Receiver
	 */
	private ReceiverMessage receiverMessage;

	/**
	 * Set once both filters are registered in onResume, and cleared only after unregisterReceiver
	 * succeeds.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * Every handled intent first resets the activity title, here without the bold upper-case
	 * markup that onCreateView uses. An upload event only shows an alert. A delete event clears
	 * the picture, resets the background colour, draws the avatar and sends the
	 * PictureProfileMenuUpdate broadcast.
	 */
	public class ReceiverMessage extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (getActivity() != null) {
				if (intent != null && intent.getAction() != null) {
					getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.settingsMyProfileLabel)));
					switch (intent.getAction()) {

						case "com.m123.chat.android.library.PictureProfileUploadEvent":
							ViewUtils.alert(ChatApplication.getInstance().getString(R.string.textViewImageCaptureUploaded));
							break;

						case "com.m123.chat.android.library.PictureProfileDeleteEvent":
							// Clears the content on the manager's user object, while the avatar
							// below is drawn from selectedUser.
							manager.getUser().setContent(null);
							backgroundProfileImageView.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(R.color.general_view));
							UserUtils.updateProfileWithAvatarImageView(selectedUser, imageViewProfil);
							Intent localIntent = new Intent("com.m123.chat.android.library.PictureProfileMenuUpdate");
							getActivity().sendBroadcast(localIntent);
							break;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no manager, selectedUser stays null and loadUserData later draws nothing.
		manager = ChatApplication.getInstance().getManager();
		if(manager!=null) {
			selectedUser = manager.getUser();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null)
			AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Profile Settings", getClass().getSimpleName());

		// appPreferences is created only here, and the censored dialog and both picture click
		// listeners read it.
		manager = ChatApplication.getInstance().getManager();
		appPreferences = new AppPreferences(ChatApplication.getContext());
		if (getActivity() != null) {
			((MenuActivity) getActivity()).isRatingDialogReady();
			((MenuActivity) getActivity()).manageBannerAdVisibility();
			((MenuActivity) getActivity()).displayInterstitial();
		}

		receiverMessage = new ReceiverMessage();
		// One receiver instance is registered for two actions, so the single unregisterReceiver
		// call in onPause removes both registrations.
		if (getActivity() != null && !isReceiverRegistered) {
			getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.PictureProfileUploadEvent"));
			getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.PictureProfileDeleteEvent"));
			isReceiverRegistered = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no events are handled while the fragment is
		// paused.
		unregisterReceiver();
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * that case is only logged.
	 */
	private void unregisterReceiver() {
		try
		{
			if(receiverMessage != null) {
				if (isReceiverRegistered && getActivity() != null) {
					getActivity().unregisterReceiver(receiverMessage);
					isReceiverRegistered = false;
				}
			}
		}
		catch(IllegalArgumentException exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup viewContent = (ViewGroup) inflater.inflate(R.layout.fragment_my_profile, container, false);
		setHasOptionsMenu(true);

		// The views and handler must exist before the two worker threads start below, because both
		// threads post to getHandler() and their results touch these views.
		initComponents(viewContent);
		initPictureLoader();
		initHandler();

		updateSelectedUser();

		if(getActivity()!=null) {
			String title = getString(R.string.settingsMyProfileLabel).toUpperCase();
			// Html.fromHtml turns the tag markup into a bold styled title.
			getActivity().setTitle(Html.fromHtml("<b>" + title + "<b>"));
		}

		// Runs at the same time as the user-data thread, and each thread shows the progress bar.
		// Whichever result arrives first hides it, so the bar can disappear while the other
		// request is still running.
		getProfilePictureCensored();

		return viewContent;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The overflow menu item is disabled whenever this screen prepares the options menu.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after every user-data load with the freshly fetched selectedUser. Using replace keeps
	 * one detail fragment in detail_frame instead of stacking them.
	 */
	private void addFragmentDetail() {
		ProfileDetailFragment profileDetailFragment = ProfileDetailFragment.newInstance(selectedUser, 1, false);
		FragmentManager fragmentManager = null;

		// getChildFragmentManager throws when the fragment is not attached; the manager then stays
		// null and no detail is added.
		try {
			fragmentManager = getChildFragmentManager();
		} catch (Exception e) {
		}

		if(fragmentManager!=null) {
			try {
				// commit throws IllegalStateException once the activity state is saved. The retry
				// uses commitAllowingStateLoss, which can lose the change if the activity is
				// recreated. Any other failure is swallowed by the outer catch.
				try {
					fragmentManager.beginTransaction().replace(R.id.detail_frame, profileDetailFragment).commit();
				} catch (IllegalStateException e) {
					fragmentManager.beginTransaction().replace(R.id.detail_frame, profileDetailFragment).commitAllowingStateLoss();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Initialize the fragment components.
	 * @param container layout instance.
	 */
	private void initComponents(ViewGroup container) {
		backgroundProfileImageView = (ImageView) container.findViewById(R.id.backgroundProfileImageView);
		imageViewProfil = (RoundedImageView) container.findViewById(R.id.imageViewProfil);
		imageViewProfilPictureEdit = (ImageView) container.findViewById(R.id.imageViewProfilPictureEdit);
		textViewLogin = (TextView) container.findViewById(R.id.textViewLogin);


		progressBarWait = (ProgressBar) container.findViewById(R.id.progressBarWait);
		// The bar starts hidden and is shown only while a worker thread runs.
		ViewUtils.activeProgressBar(progressBarWait, false);

		// The list exists only to pass the login view to updateTypeFace.
		ArrayList<TextView> textViewList = new ArrayList<>();
		textViewList.add(textViewLogin);
		ViewUtils.updateTypeFace(textViewList);
		textViewList.clear();
	}

	/**
	 * Initialize the picture loader.
	 */
	private void initPictureLoader() {
		if (getActivity()!=null) {
			// Without an activity the loader stays null and is still passed to the picture update
			// calls in loadUserData.
			pictureProfileLoader = PictureLoader.getInstance(getActivity());
		}
	}

	/**
	 * Initialize the handler.
	 */
	private void initHandler() {
		// Reuses the existing handler when the view is recreated and points it at this fragment
		// again.
		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(this);
		} else {
			weakRefHandler.setTarget(this);
		}
	}

	/**
	 * Weak reference handler.
	 */
	private static class WeakRefHandler extends Handler {

		/**
		 * Weak reference instance.
		 */
		private WeakReference<MyProfileFragment> weakReference;

		/**
		 * Constructor.
		 * @param fragment the profile fragment.
		 */
		private WeakRefHandler(MyProfileFragment fragment) {
			// The main looper makes handleMessage run on the UI thread whatever thread posts.
			// Holding the fragment weakly means queued messages do not keep it alive; a message
			// arriving after the fragment is collected is dropped.
			super(Looper.getMainLooper());
			weakReference = new WeakReference<>(fragment);
		}

		/**
		 * Update the reference fragment.
		 * @param fragment the profile fragment.
		 */
		private void setTarget(MyProfileFragment fragment) {
			// The old reference is cleared before being replaced.
			weakReference.clear();
			weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MyProfileFragment fragment = weakReference.get();
			if (fragment != null) {
				fragment.updateView(msg);
			}
		}
	}

    /**
     * Update the view.
     *
     * @param msg message notification.
     */
    private void updateView(Message msg) {

        if (msg != null) {
            switch (msg.arg1) {

                case MSG_LOAD_DATA_USER:
                    ViewUtils.activeProgressBar(progressBarWait, false);
                    Intent intent = new Intent("com.m123.chat.android.library.PictureProfileMenuUpdate");
				if (getActivity() != null) {
					getActivity().sendBroadcast(intent);
				}
                    // The profile views are filled before the detail fragment is embedded, and
                    // both use the selectedUser just fetched by the worker thread.
                    loadUserData();
                    addFragmentDetail();
                    break;

                case MSG_PROFILE_PICTURE_CENSORED:
				if(getActivity()!=null) {
					// The "user_with_photo" property is set to false whenever this message
					// arrives, whatever the censor value is.
					AnalyticsUtils.updateUserProperty(((MenuActivity) getActivity()).getFirebaseAnalytics(), "user_with_photo", Boolean.FALSE.toString());
				}
                    ViewUtils.activeProgressBar(progressBarWait, false);
                    // obj holds the Boolean boxed by the worker thread, and the cast unboxes it.
                    boolean isProfileCensored = (boolean) msg.obj;
                    if (isProfileCensored) {
                        displayProfilePictureCensoredDialog();
                    }
                    break;
            }
        }
    }

	/**
	 * Get user datas.
	 */
	private void updateSelectedUser() {
		// Runs only while the fragment is attached. If getUserData throws, or manager is null, the
		// exception is logged and no message is posted.
		if (isAdded()) {
			ViewUtils.activeProgressBar(progressBarWait, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// selectedUser is replaced on this worker thread and read on the main
						// thread once the message is handled.
						selectedUser = manager.getUserData(selectedUser);
						Message message = new Message();
						message.arg1 = MSG_LOAD_DATA_USER;
						getHandler().sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

    /**
     * Get user profile picture censor value.
     */
    private void getProfilePictureCensored() {
		if (isAdded()) {
			ViewUtils.activeProgressBar(progressBarWait, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The boolean is boxed into message.obj so that updateView can read it
						// back.
						boolean isProfilePictureCensored = manager.isProfilePictureCensored();
						Message message = new Message();
						message.arg1 = MSG_PROFILE_PICTURE_CENSORED;
						message.obj = isProfilePictureCensored;
						getHandler().sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
    }

    /**
     * Load datas on views.
     */
    private void loadUserData() {
        // A null user leaves every view untouched and installs no click listeners.
        if (selectedUser != null) {

			if (selectedUser.getContent() != null) {
				// One size, 90 dp converted to pixels, is used for both the round picture and the
				// background picture.
				int pictureSize = PixelUtil.dpToPx(90);
				// Display user picture.
				UserUtils.updateProfilePictureImageView(selectedUser, pictureSize, pictureProfileLoader, imageViewProfil);
				UserUtils.updateProfilePictureImageView(selectedUser, pictureSize, pictureProfileLoader, backgroundProfileImageView);

			} else {
				// Without picture content only the round view gets the avatar; the background
				// image view is not changed here.
				UserUtils.updateProfileWithAvatarImageView(selectedUser, imageViewProfil);
			}

			imageViewProfil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the picture dialog resets the "do not show" choice, so the next
					// censored result shows the dialog again.
					appPreferences.setBooleanPrefs("PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW", false);
					if (getActivity()!=null) {
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						try {
							// show throws once the activity state is saved; in that case the
							// dialog is silently not shown.
							ContentDialogFragment.newInstance().show(fragmentManager, "fragment_picture_profile");
						} catch (Exception e) {
						}
					}
				}
			});

			// Same action as tapping the profile picture.
			imageViewProfilPictureEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appPreferences.setBooleanPrefs("PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW", false);
					if (getActivity() != null) {
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						try {
							ContentDialogFragment.newInstance().show(fragmentManager, "fragment_picture_profile");
						} catch (Exception e) {
						}
					}
				}
			});

            // Display account username.
            UserUtils.updatePseudoTextView(selectedUser, textViewLogin);

        }
    }

	/**
	 * Display the profile picture censored dialog.
	 */
	private void displayProfilePictureCensoredDialog() {
		// Shown only while the fragment is attached and the user has not asked to hide it; either
		// button stores the checkbox state as the new choice.
		if (isAdded() && !appPreferences.getBooleanPrefs("PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW")) {
			// The root is null because the alert dialog becomes the layout's parent.
			View tipsLayout = getLayoutInflater().inflate(R.layout.alertdialog_tips, null);
			TextView textViewMessage = (TextView) tipsLayout.findViewById(R.id.textViewMessage);
			textViewMessage.setText(ChatApplication.getInstance().getString(R.string.dialogMyProfilePictureProfileCensoredDescription));
			final CheckBox checkBoxNotShow = (CheckBox) tipsLayout.findViewById(R.id.checkBoxNotShow);
			TextView textViewNotShow = (TextView) tipsLayout.findViewById(R.id.textViewNotShow);
			textViewNotShow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the label toggles the checkbox, so the label works as part of the
					// checkbox.
					checkBoxNotShow.setChecked(!checkBoxNotShow.isChecked());
				}
			});

			ArrayList<TextView> textViewList = new ArrayList<>(Arrays.asList(textViewMessage, textViewNotShow));
			ViewUtils.updateTypeFace(textViewList);
			textViewList.clear();

			String titleDialog = getString(R.string.dialogMyProfilePictureProfileCensoredTitle);
			String negativeText = getString(R.string.cancel);
			String positiveText = getString(R.string.dialogMyProfilePictureProfileCensoredLink);

			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Either button stores the current checkbox state as the new "do not show"
					// value.
					appPreferences.setBooleanPrefs("PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW", checkBoxNotShow.isChecked());
					dialog.cancel();
				}
			};

			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					appPreferences.setBooleanPrefs("PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW", checkBoxNotShow.isChecked());
					// Opens the cgu_link string with ACTION_VIEW, so an app that handles the link,
					// such as a browser, displays it.
					Intent cgvIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)));
					startActivity(cgvIntent);
				}
			};

			// A null result from DialogUtils means no dialog is shown.
			AlertDialog alertDialog = DialogUtils.createCustomMapAlertDialog(getActivity(), titleDialog, tipsLayout, positiveText, positiveListener, negativeText, negativeListener);
			if (alertDialog != null) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Get the handler instance.
	 * @return the custom handler instance.
	 */
	private Handler getHandler() {
		// Returns null until initHandler has run in onCreateView.
		return weakRefHandler;
	}
}
