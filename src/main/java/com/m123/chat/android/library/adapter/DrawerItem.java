package com.m123.chat.android.library.adapter;

/**
 * One row of the drawer menu: a label, an icon and a count shown as a badge at the positions
 * DrawerAdapter gives one.
 */
public class DrawerItem
{
	private String label;
	private int iconResID;
	private int countBadge;

	public DrawerItem(String label, int iconResID)
	{
		this.label = label;
		this.iconResID = iconResID;
	}

	public String getLabel()
	{
		return label;
	}

	public int getIconResID()
	{
		return iconResID;
	}

	public int getCountBadge()
	{
		return countBadge;
	}

	public void setCountBadge(int countBadge)
	{
		this.countBadge = countBadge;
	}
}
