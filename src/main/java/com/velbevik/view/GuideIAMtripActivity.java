package com.velbevik.view;

/**
 * Guide store (in-app purchases), opened with the extra "restore_previous_p" to restore purchased
 * guides. There is no store here: every purchase is unpaid, so nothing is restored.
 */
public class GuideIAMtripActivity extends BaseMtripActivity {
}
