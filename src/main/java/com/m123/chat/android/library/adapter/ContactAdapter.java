/*
 * Binds a list of User contacts to rows of list_item_contact, each showing a photo or avatar,
 * status, name, age and location, last connection, VIP mark and a delete mode. getView inflates a
 * row once, caches its child views in a ViewHolder through createViewHolder, and calls updateView
 * on every bind. Two deletion flags on each contact, set elsewhere, pick one of three looks:
 * selected by long click, swiped open with Cancel and Delete buttons, or normal. Cancel clears the
 * swipe flag itself and animates the row back. Delete hands the row position to the
 * OnCustomItemClickListener given at construction.
 */
package com.m123.chat.android.library.adapter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.listener.CustomItemOnClickListener;
import com.m123.chat.android.library.listener.OnCustomItemClickListener;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<User>
{
	/**
	 * This is the same list object handed to the ArrayAdapter superclass. It may be null, in which
	 * case getCount reports zero rows.
	 */
	private List<User> listContact;

	private LayoutInflater inflater;
	private PictureLoader pictureProfileLoader;
	private Manager manager;
	private Activity activity;
	private OnCustomItemClickListener callback;

	public ContactAdapter(List<User> listContact, Activity activity, Manager manager, PictureLoader pictureProfileLoader, OnCustomItemClickListener callback)
	{
		super(activity, 0, listContact);
		inflater = LayoutInflater.from(activity);
		this.listContact = listContact;
		this.activity = activity;
		this.pictureProfileLoader = pictureProfileLoader;
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public int getCount()
	{
		return listContact != null ? listContact.size() : 0;
	}

	@Override
	public User getItem(int position)
	{
		// There is no null or bounds check here, so the list must be non-null and the position
		// must be in range.
		return listContact.get(position);
	}

	@Override
	public long getItemId(int position)
	{
    	// Ids are plain positions, so they change when the list is reordered and give no stable
    	// identity to a contact.
    	return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		User contact = null;

		// The size check covers the empty list, and contact stays null when the list is null or
		// empty.
		if (listContact != null && listContact.size() > 0)
		{
			contact = listContact.get(position);
		}

		// A new row is inflated, given a holder and bound once. The holder rides on the view's tag
		// so later binds of the recycled view skip the findViewById lookups.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item_contact, parent, false);
			holder = createViewHolder(convertView);
			updateView(holder, position);
			convertView.setTag(holder);
		}
		else if (contact != null && contact.getNickname() != null)
		{
			// A recycled row is rebound only when its contact exists and has a nickname. Otherwise
			// the view is returned as it was last drawn.
			holder = (ViewHolder)convertView.getTag();
			updateView(holder, position);
		}
		return convertView;
	}

	private ViewHolder createViewHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();

		holder.imageViewPhoto = (RoundedImageView) convertView.findViewById(R.id.imageViewPhoto);
		holder.imageViewStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
		holder.textViewLogin = (TextView) convertView.findViewById(R.id.textViewLogin);
		holder.textViewAgeCountry = (TextView) convertView.findViewById(R.id.textViewAgeCountry);
		holder.imageViewVip = (ImageView) convertView.findViewById(R.id.imageViewVip);
		holder.imageViewSearch = (ImageView) convertView.findViewById(R.id.imageViewSearch);
		holder.linearLayoutItem = (LinearLayout) convertView.findViewById(R.id.linearLayoutItem);
		holder.buttonCancel = (Button) convertView.findViewById(R.id.buttonCancel);
		holder.buttonDelete = (Button) convertView.findViewById(R.id.buttonDelete);
		holder.textViewLastCnxDate = (TextView) convertView.findViewById(R.id.textViewLastCnxDate);

		// The font is read from assets for each newly inflated row. The date line then gets the
		// italic style of that same face through the two-argument setTypeface.
		Typeface fontRobotoMedium = Typeface.createFromAsset(ChatApplication.getInstance().getAssets(), "fonts/font.ttf");

		holder.textViewLogin.setTypeface(fontRobotoMedium);
		holder.textViewAgeCountry.setTypeface(fontRobotoMedium);
		holder.textViewLastCnxDate.setTypeface(fontRobotoMedium);
		holder.textViewLastCnxDate.setTypeface(holder.textViewLastCnxDate.getTypeface(), Typeface.ITALIC);

		return holder;
	}

	private void updateView(ViewHolder holder, final int position)
	{
		// Nothing is bound when the list is null or empty, and nothing is bound when the contact
		// at this position is null.
		if (listContact != null && listContact.size() > 0)
		{
			final User contact = listContact.get(position);

			if (contact != null)
			{
				// Cancel undoes a swipe. Both margins animate together from their current values
				// to 0 over 300 ms, the swipe flag is cleared so the next bind draws the normal
				// look, and both buttons fade out and are hidden. The listener is replaced on
				// every bind, so the captured contact and holder match the row's latest binding.
				holder.buttonCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.linearLayoutItem.getLayoutParams();

						ValueAnimator valueAnimatorRight = ValueAnimator.ofInt(params.rightMargin, 0);
						valueAnimatorRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animator)
							{
								// Each frame writes the interpolated value into the shared params
								// object. The layout request is needed because changing the params
								// fields alone does not move the view.
								params.rightMargin = (Integer)animator.getAnimatedValue();
								holder.linearLayoutItem.requestLayout();
							}
						});
						valueAnimatorRight.setDuration(300);

						ValueAnimator valueAnimatorLeft = ValueAnimator.ofInt(params.leftMargin, 0);
						valueAnimatorLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animator)
							{
								params.leftMargin = (Integer) animator.getAnimatedValue();
								holder.linearLayoutItem.requestLayout();
							}
						});
						valueAnimatorLeft.setDuration(300);

						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.play(valueAnimatorRight).with(valueAnimatorLeft);
						animatorSet.start();

						// The flag is cleared at once, before the animation ends, so a rebind
						// during the animation already takes the normal branch and resets the
						// margins to 0.
						contact.setSelectedForDeletionBySwipe(false);

						Animation animate = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
						holder.buttonCancel.setAnimation(animate);
						holder.buttonDelete.setAnimation(animate);
						holder.buttonCancel.setVisibility(View.GONE);
						holder.buttonDelete.setVisibility(View.GONE);
					}
				});

				// A new listener is made on each bind and carries the current position, so a
				// recycled row reports the position it now shows.
				holder.buttonDelete.setOnClickListener(new CustomItemOnClickListener(callback, position));

				// Long-click selection wins when both flags are set, because it is tested first.
				if (contact.isSelectedForDeletionByLongClick() || contact.isSelectedForDeletionBySwipe())
				{
					if (contact.isSelectedForDeletionByLongClick())
					{
						holder.imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.imageViewPhoto.setImageResource(R.drawable.delete_profil_selected);
						holder.linearLayoutItem.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(R.color.delete_longclick_background));

						// The margins are reset because a recycled row may still carry a swipe
						// offset from another contact.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.linearLayoutItem.getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						holder.linearLayoutItem.setLayoutParams(params);

						holder.buttonCancel.setVisibility(View.GONE);
						holder.buttonDelete.setVisibility(View.GONE);
					}
					else if (contact.isSelectedForDeletionBySwipe())
					{
						if (contact.getContent() != null)
						{
							UserUtils.updateProfilePictureImageView(contact, PixelUtil.dpToPx(90), pictureProfileLoader, holder.imageViewPhoto);
						}
						else
						{
							UserUtils.updateProfileWithAvatarImageView(contact, holder.imageViewPhoto);
						}
						holder.linearLayoutItem.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(android.R.color.white));

						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.linearLayoutItem.getLayoutParams();
						// The row is pushed out only from rest. Margins of (0, 0) become a left
						// margin of -800 and a right margin of 800 pixels, sliding the content 800
						// pixels to the left. A row that is already offset, for example in the
						// middle of an animation, keeps its margins.
						if (params.leftMargin == 0 && params.rightMargin == 0)
						{
							params.setMargins(-800, 0, 800, 0);
							holder.linearLayoutItem.setLayoutParams(params);
						}

						holder.buttonCancel.setVisibility(View.VISIBLE);
						holder.buttonDelete.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (contact.getContent() != null)
					{
						UserUtils.updateProfilePictureImageView(contact, PixelUtil.dpToPx(90), pictureProfileLoader, holder.imageViewPhoto);
					}
					else
					{
						UserUtils.updateProfileWithAvatarImageView(contact, holder.imageViewPhoto);
					}

					holder.linearLayoutItem.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(android.R.color.white));

					// The margins are zeroed for the same reason as in the long-click branch:
					// recycled views can arrive still shifted by a swipe.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.linearLayoutItem.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					holder.linearLayoutItem.setLayoutParams(params);

					holder.buttonCancel.setVisibility(View.GONE);
					holder.buttonDelete.setVisibility(View.GONE);
				}

				UserUtils.updateStatusImageView(contact, holder.imageViewStatus);
				UserUtils.updatePseudoTextView(contact, holder.textViewLogin);
				UserUtils.updateLocationAndAgeTextView(contact, holder.textViewAgeCountry);
				UserUtils.updateLastConnectionDateTextView(contact, holder.textViewLastCnxDate);
				UserUtils.updateVipImageView(contact, holder.imageViewVip);

				// When isAppOnlyForMan is true the search icon is not updated, so it keeps
				// whatever the layout or a previous bind set.
				if (!manager.isAppOnlyForMan())
				{
					UserUtils.updateDatingSexImageView(contact, holder.imageViewSearch);
				}
			}
		}
	}

	/**
	 * Caches a row's child views so binding does not repeat findViewById. createViewHolder fills
	 * every field.
	 */
	private static class ViewHolder
	{
		public RoundedImageView imageViewPhoto;
		public ImageView imageViewStatus;
		public TextView textViewLogin;
		public TextView textViewAgeCountry;
		public ImageView imageViewVip;
		public ImageView imageViewSearch;
		public LinearLayout linearLayoutItem;
		public Button buttonCancel;
		public Button buttonDelete;
		public TextView textViewLastCnxDate;
	}
}
