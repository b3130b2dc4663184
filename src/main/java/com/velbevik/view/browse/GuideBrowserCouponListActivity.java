package com.velbevik.view.browse;

import com.velbevik.view.BaseMtripActivity;

/**
 * Coupon list of the current guide; subject and categories are read from the settings keys NavigationHelper.saveSubjectAndOpenCoupons writes.
 */
public class GuideBrowserCouponListActivity extends BaseMtripActivity {
}
