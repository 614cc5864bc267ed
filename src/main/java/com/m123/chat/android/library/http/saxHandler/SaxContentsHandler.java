/*
 * Collects each top-level content bean from SaxBeansHandler into a list, in reply order; contents
 * nested in users or messages go to those beans instead.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of &lt;content&gt;.
 */
public class SaxContentsHandler extends SaxBeansHandler {

	private ArrayList<Content> contents = new ArrayList<Content>();

	public List<Content> getContents() {
		return contents;
	}

	@Override
	protected void onContent(Content content) {
		contents.add(content);
	}
}
