package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

/**
 * Hosts the PIN navigation graph. Its fragments read the "navigate_to" extra and route or finish
 * this activity themselves.
 */
public class PinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pin);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pin_screen_title));
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void onClick(View v) {

    }
}
