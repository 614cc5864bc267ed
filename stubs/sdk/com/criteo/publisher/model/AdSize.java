package com.criteo.publisher.model;

/** Stand-in for the Criteo publisher SDK's ad size, in dp. */
public class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
