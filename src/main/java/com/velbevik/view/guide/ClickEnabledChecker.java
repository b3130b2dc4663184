package com.velbevik.view.guide;

import com.velbevik.view.component.OnClickWhenDisableButton;

/**
 * Check if the button should initiate click.
 */
final class ClickEnabledChecker implements OnClickWhenDisableButton.EnabledStateProvider {

	private final GuideActivityFragment fragment;

	/**
	 * Instantiates the checker.
	 * 
	 * @param fragment
	 *            fragment on which we will check for click eligibility.
	 */
	public ClickEnabledChecker(GuideActivityFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @see com.velbevik.view.component.OnClickWhenDisableButton.EnabledStateProvider#isEnabled()
	 */
	@Override
	public final boolean isEnabled() {
		// Asked on every query, never cached, so the button always follows the fragment's current
		// state.
		return fragment.onAugmentedRealityEnabledClick();
	}

}
