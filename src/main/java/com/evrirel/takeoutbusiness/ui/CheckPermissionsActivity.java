package com.evrirel.takeoutbusiness.ui;

/**
 * Base of the location screens: asks for the location and storage permissions they need. Safe
 * before or after the subclass sets its layout.
 */
public class CheckPermissionsActivity extends BaseActivity {

    @Override
    protected void initViews() {
        getPersimmions();
    }
}
