package com.velbevik.view.postcard;

import com.velbevik.view.BaseMtripActivity;

/**
 * Postcard screen (extras ID_POI_KEY, is_picture, file_name_key, KY_PARENT_INTENT).
 */
public class PostCardActivity extends BaseMtripActivity {
}
