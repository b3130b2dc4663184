package com.velbevik.view;

/**
 * Base of the main (voyage and trip) screens.
 */
public class BaseMainMtripActivity extends BaseMtripActivity {
}
