package com.mngads.util;

/** Stand-in for the Bluestack (mngads) SDK's ad frame: a size in dp (width -1 = full width). */
public class MNGFrame {
	private final int width;
	private final int height;

	public MNGFrame(int width, int height) {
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
