/*
 * Shows map users in list_item_map rows, each with a photo or avatar, status, name, gender and
 * age, and VIP and search icons, and opens a profile pager when a row or its detail icon is
 * tapped. getView reuses rows through a ViewHolder in the view tag and rebinds the content and
 * both click listeners on every call. Each click collects the Manager's dialog for every user in
 * the list and opens a ChatPagerFragment at the tapped position over content_frame, on the back
 * stack. It then asks the CustomMapFragment given at construction to hide its popup window.
 */
package com.m123.chat.android.library.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.ChatPagerFragment;
import com.m123.chat.android.library.fragment.CustomMapFragment;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MapUserAdapter extends ArrayAdapter<User>
{
	private LayoutInflater inflater;
	private ArrayList<User> listUserMap;
	private PictureLoader pictureProfileLoader;
	private Manager manager;
	private Activity activity;
	private CustomMapFragment mapFragment;

    /**
     * The activity must be a FragmentActivity, because the click handlers cast it to reach the
     * support fragment manager.
     */
    public MapUserAdapter(ArrayList<User> listUserMap, Activity activity, Manager manager, PictureLoader pictureProfileLoader, CustomMapFragment mapFragment)
    {
        super(activity, 0, listUserMap);
		inflater = LayoutInflater.from(activity);
		this.listUserMap = listUserMap;
		this.activity = activity;
		this.pictureProfileLoader = pictureProfileLoader;
		this.manager = manager;
		this.mapFragment = mapFragment;
    }

	@Override
	public int getCount()
	{
		// A null list reports zero rows, so getView is not asked for any position.
		return listUserMap != null ? listUserMap.size() : 0;
	}

	@Override
	public User getItem(int position)
	{
		return listUserMap.get(position);
	}

	@Override
	public long getItemId(int position)
	{
    	return position;
	}

    @Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		View vi = view;

        if (view == null)
        {
        	holder = new ViewHolder();

        	// With a null root, the layout_ attributes on the inflated layout's root are not
        	// turned into layout params.
        	vi = inflater.inflate(R.layout.list_item_map, null);
			holder.imageViewPhoto = (RoundedImageView)vi.findViewById(R.id.imageViewPhoto);
			holder.imageViewStatus = (ImageView)vi.findViewById(R.id.imageViewStatus);
			holder.textViewLogin = (TextView)vi.findViewById(R.id.textViewLogin);
			holder.textViewSexAge = (TextView)vi.findViewById(R.id.textViewSexAge);
			holder.imageViewVip = (ImageView)vi.findViewById(R.id.imageViewVip);
			holder.imageViewSearch = (ImageView)vi.findViewById(R.id.imageViewSearch);
			holder.imageViewDetailProfile = (ImageView)vi.findViewById(R.id.imageViewDetailProfile);

			// The font is read from assets once for each newly inflated row, and recycled rows
			// keep it.
			Typeface fontRobotoMedium = Typeface.createFromAsset(ChatApplication.getInstance().getAssets(), "fonts/font.ttf");

			holder.textViewLogin.setTypeface(fontRobotoMedium);
			holder.textViewSexAge.setTypeface(fontRobotoMedium);

			vi.setTag(holder);
        }
		else
		{
			holder = (ViewHolder)vi.getTag();
		}

		// When isAppOnlyForMan is true, the photo's left margin is set to 0 and the other three
		// margins are kept. The change stays on the view when it is recycled.
		if (manager.isAppOnlyForMan())
		{
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.imageViewPhoto.getLayoutParams();
			params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
		}

		final User user = listUserMap.get(position);

		// A user with content gets a loaded picture sized to 90 dp converted to pixels. Any other
		// user gets an avatar.
		if (user.getContent() != null)
		{
			UserUtils.updateProfilePictureImageView(user, PixelUtil.dpToPx(90), pictureProfileLoader, holder.imageViewPhoto);
		}
		else
		{
			UserUtils.updateProfileWithAvatarImageView(user, holder.imageViewPhoto);
		}

		UserUtils.updateStatusImageView(user, holder.imageViewStatus);
		UserUtils.updatePseudoTextView(user, holder.textViewLogin);
		UserUtils.updateGenderAndAgeTextView(manager, user, holder.textViewSexAge);
		UserUtils.updateVipImageView(user, holder.imageViewVip);

		// When isAppOnlyForMan is true the search icon is left untouched, so it keeps what the
		// layout or an earlier bind set.
		if (!manager.isAppOnlyForMan())
		{
			UserUtils.updateDatingSexImageView(user, holder.imageViewSearch);
		}

		// Both listeners are recreated on each bind, so the captured position matches the row
		// being shown.
		holder.imageViewDetailProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ArrayList<Dialog> listPagerDialog = new ArrayList<>();
				Dialog currentDialog;

				// The manager gives every user a dialog (an empty one before any message), so the
				// pager list keeps the positions of listUserMap.
				for (User currentUser : listUserMap)
				{
					currentDialog = manager.getDialog(currentUser);

					if (currentDialog != null)
					{
						listPagerDialog.add(currentDialog);
					}
				}

				// The tapped position indexes into the built dialog list and opens the pager on
				// this user's page. The 9 and "PROFILE" arguments are passed through as they are.
				ChatPagerFragment chatPagerFragment = ChatPagerFragment.newInstance(listPagerDialog, position, 9, "PROFILE");

				FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();

				// commit throws IllegalStateException once the activity has saved its state. The
				// transaction is then rebuilt and committed with commitAllowingStateLoss, which
				// accepts that the change may be lost if the activity is restored.
				try
				{
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
							.add(R.id.content_frame, chatPagerFragment)
							.addToBackStack(null)
							.commit();
				}
				catch (java.lang.IllegalStateException exception)
				{
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
							.add(R.id.content_frame, chatPagerFragment)
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}

				// The popup is hidden only after the fragment transaction has been queued by
				// either commit path.
				mapFragment.hidePopupWindow();
			}
		});

		// Same as the detail icon: build the pager from every user's dialog and open it at this
		// position.
		vi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<Dialog> listPagerDialog = new ArrayList<>();
				Dialog currentDialog;

				for (User currentUser : listUserMap)
				{
					currentDialog = manager.getDialog(currentUser);

					if (currentDialog != null)
					{
						listPagerDialog.add(currentDialog);
					}
				}

				ChatPagerFragment chatPagerFragment = ChatPagerFragment.newInstance(listPagerDialog, position, 9, "PROFILE");

				FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();

				try
				{
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
							.add(R.id.content_frame, chatPagerFragment)
							.addToBackStack(null)
							.commit();
				}
				catch (java.lang.IllegalStateException exception)
				{
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
							.add(R.id.content_frame, chatPagerFragment)
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}

				mapFragment.hidePopupWindow();
			}
		});

    	return vi;
	}

	/**
	 * Caches a row's child views. They are filled when the row is first inflated and reused
	 * through the view tag.
	 */
	private static class ViewHolder
	{
		public RoundedImageView imageViewPhoto;
		public ImageView imageViewStatus;
		public TextView textViewLogin;
		public TextView textViewSexAge;
		public ImageView imageViewVip;
		public ImageView imageViewSearch;
		public ImageView imageViewDetailProfile;
	}
}
