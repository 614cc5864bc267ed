/*
 * Renders navigation drawer entries from a list of DrawerItem, each with a label, an icon and an
 * optional count badge, and highlights the entry at the stored selected position. getView reuses
 * rows through a ViewHolder kept in the view tag and restyles every row on every bind, so a
 * recycled row takes the highlight and badge state of its new position. selectItem only records
 * the position, so the highlight changes on screen only after the list is redrawn. Badge counts
 * come from the items at two fixed positions and from the Manager's new-follower count at a third.
 */
package com.m123.chat.android.library.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

import java.util.List;
import java.util.Locale;

public class DrawerAdapter extends BaseAdapter
{
	private LayoutInflater _inflater;
	private List<DrawerItem> _listDrawerItem;
	/**
	 * This is the index of the highlighted row. It starts at the first entry and is not checked
	 * against the list size.
	 */
	private int _currentPosition;
	private Manager manager;

	public DrawerAdapter(List<DrawerItem> listDrawerItem, Activity activity, Manager manager)
	{
		_inflater = LayoutInflater.from(activity);
		_listDrawerItem = listDrawerItem;
		_currentPosition = 0;
		this.manager = manager;
	}

	@Override
	public int getCount()
	{
		// The list must be non-null, because size() is called on it directly.
		return _listDrawerItem.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _listDrawerItem.get(position);
	}

	@Override
	public long getItemId(int position)
	{
    	return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Typeface fontRobotoMedium = null;
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.drawer_item_list, parent, false);
			holder.linearlayout_drawer_item = (LinearLayout) convertView.findViewById(R.id.linearlayout_drawer_item);
			holder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewLabel);
			holder.layoutViewBadge = (RelativeLayout) convertView.findViewById(R.id.layoutViewBadge);
			holder.textViewBadge = (TextView) convertView.findViewById(R.id.textViewBadge);
			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.textViewLabelNew = (TextView) convertView.findViewById(R.id.textViewLabelNew);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		DrawerItem listItem = _listDrawerItem.get(position);
		holder.textViewLabel.setText(listItem.getLabel());
		holder.imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), listItem.getIconResID(), ChatApplication.getInstance().getTheme()));

		try
		{
			// The typeface is loaded on every bind. If loading throws, it stays null and the label
			// keeps the typeface it already had, which on a recycled row is the one set by an
			// earlier bind.
			fontRobotoMedium = Typeface.createFromAsset(ChatApplication.getInstance().getAssets(), "fonts/font.ttf");
		}
		catch (Exception e)
		{
		}

		// The selected row gets a bold face, the selected text colour and a coloured background.
		// Every other row gets a normal face, the plain drawer text colour and a transparent
		// background.
		if (_currentPosition == position)
		{
			if (fontRobotoMedium != null)
			{
				holder.textViewLabel.setTypeface(fontRobotoMedium, Typeface.BOLD);
			}

			holder.textViewLabel.setTextColor(ChatApplication.getInstance().getResources().getColor(R.color.text_drawer_item_selected));
			holder.linearlayout_drawer_item.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(R.color.linearlayout_drawer_item_selected));
		}
		else
		{
			if (fontRobotoMedium != null)
			{
				holder.textViewLabel.setTypeface(fontRobotoMedium, Typeface.NORMAL);
			}

			holder.textViewLabel.setTextColor(ChatApplication.getInstance().getResources().getColor(R.color.text_drawer_item));
			holder.linearlayout_drawer_item.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(R.color.transparent));
		}

		// The "new" label is hidden on every row.
		holder.textViewLabelNew.setVisibility(View.GONE);

		// Badges are tied to fixed positions, so reordering the drawer list changes which entry
		// gets which badge. INVISIBLE keeps the badge's space, so labels stay aligned.
		if (position == 1)
		{
			holder.layoutViewBadge.setVisibility(View.INVISIBLE);
			holder.textViewBadge.setVisibility(View.INVISIBLE);
		}
		else if (position == 3 || position == 4)
		{
			// A count of 0 or less hides the badge. A count of 5, for example, shows "5",
			// formatted with the default locale.
			if (listItem.getCountBadge() > 0)
			{
				holder.layoutViewBadge.setVisibility(View.VISIBLE);
				holder.textViewBadge.setVisibility(View.VISIBLE);
				holder.textViewBadge.setText(String.format(Locale.getDefault(), "%d", listItem.getCountBadge()));
			}
			else
			{
				holder.layoutViewBadge.setVisibility(View.INVISIBLE);
				holder.textViewBadge.setVisibility(View.INVISIBLE);
			}
		} 
		else if (position == 6)
		{
			// This position takes its count from the Manager rather than from its DrawerItem.
			if (manager.getNbNewFollowers() > 0)
			{
				holder.layoutViewBadge.setVisibility(View.VISIBLE);
				holder.textViewBadge.setVisibility(View.VISIBLE);
				holder.textViewBadge.setText(String.format(Locale.getDefault(), "%d", manager.getNbNewFollowers()));
			}
			else
			{
				holder.layoutViewBadge.setVisibility(View.INVISIBLE);
				holder.textViewBadge.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.layoutViewBadge.setVisibility(View.INVISIBLE);
			holder.textViewBadge.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void selectItem(int position)
	{
		// The caller must refresh the list, for example with notifyDataSetChanged, for the new
		// highlight to appear.
		_currentPosition = position;
	}

	private static class ViewHolder
	{
		public TextView textViewLabel;
		public RelativeLayout layoutViewBadge;
		public TextView textViewBadge;
		public ImageView imageViewIcon;
		public TextView textViewLabelNew;
		public LinearLayout linearlayout_drawer_item;
	}
}
