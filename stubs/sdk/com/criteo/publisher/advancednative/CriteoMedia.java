package com.criteo.publisher.advancednative;

/** Stand-in for the Criteo publisher SDK's native media: an image URL. */
public class CriteoMedia {
	private final String imageUrl;

	CriteoMedia(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String toString() {
		return "CriteoMedia(" + imageUrl + ")";
	}
}
