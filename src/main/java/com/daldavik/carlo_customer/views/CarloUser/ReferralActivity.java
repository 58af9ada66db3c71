package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

/**
 * "Who referred you?": hosts nav_graph_referral. Its fragments read the "from_menu" extra of this
 * activity's intent and finish it.
 */
public class ReferralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_referral_host);
        super.onCreate(savedInstanceState);
        ScreenTracker.forActivity(this, "Who referred you?");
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
