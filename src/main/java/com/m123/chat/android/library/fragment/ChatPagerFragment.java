package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Chats in pages, one ChatFragment per dialog, opened at the one tapped. Only the visible page
 * marks its received messages read and loads its profile.
 */
public class ChatPagerFragment extends Fragment {

	/** Other users of the dialogs, in page order (each page takes its dialog from the Manager). */
	private ArrayList<User> users;
	private int origin;
	private String firstView;
	/** The page shown. */
	private int visiblePosition;

	/**
	 * @param dialogs one page each
	 * @param position the page shown first
	 * @param origin the screen that opens the chats: 10 contacts, 9 map (for the analytics)
	 * @param firstView "PROFILE": the pages show the other user's profile first, else the messages
	 */
	public static ChatPagerFragment newInstance(ArrayList<Dialog> dialogs, int position, int origin, String firstView) {
		ArrayList<User> users = new ArrayList<User>();
		for (Dialog dialog : dialogs) {
			users.add(dialog.getOtherUser());
		}
		Bundle args = new Bundle();
		args.putParcelableArrayList("USERS", users);
		args.putInt("POSITION", position);
		args.putInt("ORIGIN", origin);
		args.putString("FIRST_VIEW", firstView);
		ChatPagerFragment fragment = new ChatPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		users = getArguments().getParcelableArrayList("USERS");
		origin = getArguments().getInt("ORIGIN");
		firstView = getArguments().getString("FIRST_VIEW");
		visiblePosition = getArguments().getInt("POSITION");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_chat_pager, container, false);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return ChatFragment.newInstance(users.get(position), position, visiblePosition, "PROFILE".equals(firstView));
			}

			@Override
			public int getCount() {
				return users.size();
			}
		});
		viewPager.setCurrentItem(visiblePosition);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				visiblePosition = position;
				for (Fragment page : getChildFragmentManager().getFragments()) {
					if (page instanceof ChatFragment) {
						((ChatFragment) page).updateVisiblePosition(position);
					}
				}
			}
		});
		return viewPager;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), origin == 9 ? "Map chat" : (origin == 10 ? "Contact chat" : "Chat"), getClass().getSimpleName());
		}
	}
}
