package com.m123.chat.android.library.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round profile picture used by the app's own layouts. The drawing (corner radius, oval, border, set
 * with the riv_* attributes) comes from the served com.makeramen RoundedImageView.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	/** The constructor layout inflation calls. */
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
