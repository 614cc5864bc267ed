package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Criteo publisher SDK's native renderer, implemented by the publisher. */
public interface CriteoNativeRenderer {
	View createNativeView(Context context, ViewGroup parent);

	void renderNativeView(RendererHelper helper, View nativeView, CriteoNativeAd nativeAd);
}
