package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.ChatMessagesAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of ChatPagerFragment: the dialog with another user (its messages, a text field and a
 * send button) and that user's profile, a ProfileDetailFragment loaded the first time it is shown on
 * the visible page.
 */
public class ChatFragment extends Fragment {

	private Manager manager;
	private User otherUser;
	/** This page's position in the pager, and the position of the page shown. */
	private int position;
	private int visiblePosition;
	private boolean profileShown;
	private boolean profileLoaded;

	private ChatMessagesAdapter chatMessagesAdapter;
	private EditText editTextMessage;
	private Button buttonChatProfile;
	private View frameLayoutChatProfile;
	private View linearLayoutChatMessages;
	private ProgressBar progressBarChat;

	/** Main-thread handler: replies of the messages sent from this page (999008: sent). */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 999008) {
				manager.addMessageSent(msg.getData());
				addPromoCard();
				chatMessagesAdapter.notifyDataSetChanged();
			}
			else {
				ViewUtils.alert(ChatApplication.getInstance().getString(R.string.chatSendError));
			}
		}
	};

	/**
	 * @param profileFirst true: the page shows the other user's profile first, else the messages
	 */
	public static ChatFragment newInstance(User otherUser, int position, int visiblePosition, boolean profileFirst) {
		Bundle args = new Bundle();
		args.putParcelable("USER", otherUser);
		args.putInt("POSITION", position);
		args.putInt("VISIBLE_POSITION", visiblePosition);
		args.putBoolean("PROFILE_FIRST", profileFirst);
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ChatApplication.getInstance().getManager();
		otherUser = getArguments().getParcelable("USER");
		position = getArguments().getInt("POSITION");
		visiblePosition = getArguments().getInt("VISIBLE_POSITION");
		profileShown = getArguments().getBoolean("PROFILE_FIRST");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		editTextMessage = (EditText) rootView.findViewById(R.id.editTextMessage);
		buttonChatProfile = (Button) rootView.findViewById(R.id.buttonChatProfile);
		frameLayoutChatProfile = rootView.findViewById(R.id.frameLayoutChatProfile);
		linearLayoutChatMessages = rootView.findViewById(R.id.linearLayoutChatMessages);
		progressBarChat = (ProgressBar) rootView.findViewById(R.id.progressBarChat);
		UserUtils.updatePseudoTextView(otherUser, (TextView) rootView.findViewById(R.id.textViewChatPseudo));

		// the Manager gives each user one dialog object, so the messages it adds show here
		chatMessagesAdapter = new ChatMessagesAdapter(getActivity(), manager.getDialog(otherUser), manager, position, visiblePosition, PictureLoader.getInstance(getActivity()));
		((ListView) rootView.findViewById(R.id.listViewMessages)).setAdapter(chatMessagesAdapter);

		rootView.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMessage();
			}
		});
		buttonChatProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProfile(!profileShown);
			}
		});
		showProfile(profileShown);
		loadMessages();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getChildFragmentManager().findFragmentById(R.id.frameLayoutChatProfile) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.frameLayoutChatProfile, ProfileDetailFragment.newInstance(otherUser, 0, true)).commit();
		}
	}

	/**
	 * Resumed as the visible page: the menu offers a voice call to the other user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MenuActivity) getActivity()).showHideMenu(R.id.menu_dial_voice, true);
		loadProfile();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MenuActivity) getActivity()).showHideMenu(R.id.menu_dial_voice, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_dial_voice) {
			((MenuActivity) getActivity()).showOutgoingCall(otherUser);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by the pager when the page shown changes: only the visible page marks its received
	 * messages read and loads its profile.
	 */
	public void updateVisiblePosition(int visiblePosition) {
		this.visiblePosition = visiblePosition;
		if (chatMessagesAdapter != null) {
			chatMessagesAdapter.updateVisibleDialogPosition(visiblePosition);
			chatMessagesAdapter.notifyDataSetChanged();
			loadProfile();
		}
	}

	/**
	 * Called by the profile while it places its map: a spinner shows until the map is loaded.
	 */
	public void setMapLoaded(boolean mapLoaded) {
		ViewUtils.activeProgressBar(progressBarChat, !mapLoaded);
	}

	/**
	 * Shows the profile (true) or the messages.
	 */
	private void showProfile(boolean show) {
		profileShown = show;
		frameLayoutChatProfile.setVisibility(show ? View.VISIBLE : View.GONE);
		linearLayoutChatMessages.setVisibility(show ? View.GONE : View.VISIBLE);
		buttonChatProfile.setText(show ? R.string.chatShowMessages : R.string.chatShowProfile);
		loadProfile();
	}

	/**
	 * Reads the dialogs from the server in the background, then shows this one's messages (only
	 * this page's list is told of the change).
	 */
	private void loadMessages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Dialog> dialogs = manager.readDialogs();
				if (dialogs != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							List<Message> messages = manager.getDialog(otherUser).getMessages();
							messages.clear();
							for (Dialog dialog : dialogs) {
								if (otherUser.equals(dialog.getOtherUser())) {
									messages.addAll(dialog.getMessages());
								}
							}
							chatMessagesAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The first time the profile is shown on the visible page: reads the whole profile of the
	 * other user (the one given may hold only a list's facts) and loads it into ProfileDetailFragment.
	 */
	private void loadProfile() {
		final ProfileDetailFragment profileDetailFragment = (ProfileDetailFragment) getChildFragmentManager().findFragmentById(R.id.frameLayoutChatProfile);
		if (!profileShown || profileLoaded || position != visiblePosition || profileDetailFragment == null || profileDetailFragment.getView() == null) {
			return;
		}
		profileLoaded = true;
		ViewUtils.activeProgressBar(progressBarChat, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user;
				try {
					user = manager.getUserData(otherUser);
				} catch (Exception e) {
					user = otherUser;
				}
				final User profile = user;
				handler.post(new Runnable() {
					@Override
					public void run() {
						ViewUtils.activeProgressBar(progressBarChat, false);
						if (profileDetailFragment.isAdded()) {
							profileDetailFragment.lazyLoadUserData(profile);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Once a message is sent, a card (a local message without id) offers the priority of
	 * messages to a user who does not have it; a tap on it opens the offer.
	 */
	private void addPromoCard() {
		if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID))) {
			return;
		}
		List<Message> messages = manager.getDialog(otherUser).getMessages();
		for (Message message : messages) {
			if (message.getId() == null) {
				return;
			}
		}
		Content card = new Content();
		card.setId(Integer.toString("fr".equals(MobileUtils.getLanguage()) ? R.drawable.tm_priority_promo_msg_fr : R.drawable.tm_priority_promo_msg_en));
		Message promo = new Message();
		promo.setSenderPersistentIdentification(manager.getUser().getPersistentId());
		promo.setText(ChatApplication.getInstance().getString(R.string.chatPromoPriority));
		promo.getContents().add(card);
		messages.add(promo);
	}

	/**
	 * Sends the text typed to the other user; the reply (handler) adds it to the messages.
	 */
	private void sendMessage() {
		String text = editTextMessage.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			manager.sendMessage(handler, text, otherUser);
			editTextMessage.setText("");
			KeyboardUtils.close(editTextMessage);
		}
	}
}
