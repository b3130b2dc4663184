package com.velbevik.view.browse;

import android.os.Bundle;

import com.velbevik.tools.AppConfig;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;

/**
 * Coupon list of the current guide; subject and categories are read from the settings keys NavigationHelper.saveSubjectAndOpenCoupons writes:
 * the subject's offers in those categories.
 */
public class GuideBrowserCouponListActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        AppConfig.load(getApplicationContext());
        String name = GuideBrowserCouponListActivity.class.getName();
        int subject = settings.getInt("KY_CURRENT_SUBJECT_" + name + '_' + AppConfig.currentGuide, -1);
        Bundle args = new Bundle();
        args.putInt("list", subject);
        args.putString("filter", settings.getString("current_category_key_" + name + '_' + subject + '_' + AppConfig.currentGuide, ""));
        ListFragmentLauncher.showIn(android.R.id.content, args, this);
    }
}
