package com.velbevik.view.browse;

import android.os.Bundle;

import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppState;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;

/**
 * Guide browser list; subject and tag are read from the settings keys NavigationHelper.openBrowserList writes:
 * the tag's places, else the subject's (or the favourites).
 */
public class GuideBrowserListActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        AppConfig.load(getApplicationContext());
        String scope = GuideBrowserListActivity.class.getName() + '_' + AppConfig.currentGuide;
        Bundle args = new Bundle();
        args.putInt("list", settings.getInt("KY_CURRENT_SUBJECT_" + AppState.getInstance().tripAction + '_' + scope, -1));
        args.putInt("tag", settings.getInt("KY_KEY_TAG_" + scope, -1));
        ListFragmentLauncher.showIn(android.R.id.content, args, this);
    }
}
