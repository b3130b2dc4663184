package com.velbevik.view.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.globaltravel.app.R;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;

/**
 * POI search screen, opened by NavigationHelper.openMoreSearch: the guide's places whose names hold the text typed.
 */
public class MoreSearchPoiListActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.more_search_poi_list_activity);
        Bundle args = new Bundle();
        args.putString("query", "");
        final ListFragmentLauncher list = ListFragmentLauncher.showIn(R.id.content, args, this);
        ((EditText) findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                list.requireArguments().putString("query", s.toString());
                list.load();
            }
        });
    }
}
