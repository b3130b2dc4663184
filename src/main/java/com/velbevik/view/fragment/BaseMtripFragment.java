package com.velbevik.view.fragment;

/**
 * Base of the account and profile fragments.
 */
public class BaseMtripFragment extends BaseFragment {
}
