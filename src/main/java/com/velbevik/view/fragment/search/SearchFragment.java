package com.velbevik.view.fragment.search;

import androidx.fragment.app.Fragment;

/**
 * Search panel put into searchContentVG by NavigationHelper.showSearch.
 */
public class SearchFragment extends Fragment {
}
