/*
 * Shows a full-screen, swipeable viewer over contents passed in the arguments, opening at a given
 * page. onCreate restores the owner, contents and start position. onCreateView installs a pager
 * adapter that builds one AlbumFragment per content, and a page listener keeps the title in step
 * with the selected page. updateTitle reads the user and contents fields and writes
 * textViewAlbumTitle, so it needs onCreateView to have assigned that view first.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.fragment.AlbumFragment;

import java.util.ArrayList;

/**
 * Album viewer: one AlbumFragment page (picture or video) per content, opened at a position; the
 * title shows the owner's nickname and the page number.
 */
public class AlbumDialogFragment extends DialogFragment {

	private User user;
	/**
	 * Never null after onCreate: it starts empty and is replaced only by a non-null argument list,
	 * so the adapter and the title read its size without a null check.
	 */
	private ArrayList<Content> contents;
	/**
	 * Zero-based index of the first page shown; 0 when the argument is absent.
	 */
	private int position;

	private TextView textViewAlbumTitle;

	/**
	 * The framework re-creates fragments through this empty constructor, so values go through the
	 * arguments set in newInstance.
	 */
	public AlbumDialogFragment() {
	}

	/**
	 * @param user the owner of the contents
	 * @param contents the pages
	 * @param position the page shown first
	 * @param albumStatus album of the contents (callers pass 2, public); not used by the viewer
	 */
	public static AlbumDialogFragment newInstance(User user, ArrayList<Content> contents, int position, int albumStatus) {
		AlbumDialogFragment fragment = new AlbumDialogFragment();
		Bundle args = new Bundle();
		// User and contents travel as Parcelables in the arguments so the viewer can be rebuilt
		// after re-creation.
		args.putParcelable("USER", user);
		args.putParcelableArrayList("ALBUM_CONTENTS", contents);
		args.putInt("ALBUM_POSITION", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		contents = new ArrayList<>();
		if (getArguments() != null) {
			user = getArguments().getParcelable("USER");
			if (getArguments().getParcelableArrayList("ALBUM_CONTENTS") != null) {
				contents = getArguments().getParcelableArrayList("ALBUM_CONTENTS");
			}
			position = getArguments().getInt("ALBUM_POSITION");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_album, container, false);
		textViewAlbumTitle = (TextView) v.findViewById(R.id.textViewAlbumTitle);
		ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewPagerAlbum);
		Button buttonAlbumClose = (Button) v.findViewById(R.id.buttonAlbumClose);

		// With resume-only-current behaviour, only the AlbumFragment of the visible page reaches
		// the resumed state; neighbouring pages are created but stay paused.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int i) {
				return AlbumFragment.create(contents.get(i));
			}

			@Override
			public int getCount() {
				return contents.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				updateTitle(page);
			}
		});
		// When position is 0 the pager is already on that page and onPageSelected is not called,
		// so the title is set explicitly on the next line.
		viewPager.setCurrentItem(position, false);
		updateTitle(viewPager.getCurrentItem());

		buttonAlbumClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return v;
	}

	private void updateTitle(int page) {
		String nickname = user != null && user.getNickname() != null ? user.getNickname() + "  " : "";
		// Page numbers are one-based: nickname "Kim", page index 2 of 5 contents gives "Kim  3/5";
		// without a nickname it gives "3/5".
		textViewAlbumTitle.setText(nickname + (page + 1) + "/" + contents.size());
	}
}
