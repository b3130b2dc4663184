package com.velbevik.view.guide;

import android.view.View;

/**
 * Forwards click events to the guide fragment.
 */
final class ForwardingClickListener implements android.view.View.OnClickListener {

	private final GuideActivityFragment fragment;

	/**
	 * Instantiates the listener.
	 * 
	 * @param fragment
	 *            fragment on which we will call handle click method.
	 */
	public ForwardingClickListener(GuideActivityFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(
	 *      android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Keeps no state of its own; every click goes to the fragment, which decides what to do
		// with it.
		fragment.handleClick();
	}

}
