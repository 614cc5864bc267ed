package com.mngads.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mngads.views.MAdvertiseNativeContainer;

/**
 * Stand-in for the Bluestack (mngads) SDK's hook through which a bidder-built native object
 * registers its views (MNGNativeObject.registerViewForInteraction hands over to it).
 */
public interface MNGNativeObjectListener {
	void registerViewForInteraction(MAdvertiseNativeContainer adContainer, ViewGroup cover, ImageView icon, View adChoice);
}
