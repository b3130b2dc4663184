package com.velbevik.view.component;

import com.velbevik.view.fragment.BaseFragment;

/**
 * Place of the city-area selector above the guide list, added when city areas are enabled.
 * Nothing in the app gives it content.
 */
public class CityAreaSelectorFragment extends BaseFragment {
}
